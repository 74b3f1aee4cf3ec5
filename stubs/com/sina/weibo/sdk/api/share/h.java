package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's send request: transaction (a) and message (b). */
public class h {
  public String a;
  public com.sina.weibo.sdk.api.a_2 b;
}
