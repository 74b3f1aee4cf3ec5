package com.tencent.tauth;

/** Stand-in for the QQ SDK's error: its message (b). */
public class d {
  public String b;

  public d(String message) {
    b = message;
  }
}
