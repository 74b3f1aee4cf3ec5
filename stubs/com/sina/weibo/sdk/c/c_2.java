package com.sina.weibo.sdk.c;

/** Stand-in for the Weibo SDK's exception. */
public class c_2 extends RuntimeException {

  public c_2(String message) {
    super(message);
  }
}
