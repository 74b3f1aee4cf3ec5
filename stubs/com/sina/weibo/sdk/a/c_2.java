package com.sina.weibo.sdk.a;

/** Stand-in for the Weibo SDK's auth listener: a(Bundle) done, a() cancelled, a(c_2) error. */
public interface c_2 {
  void a(android.os.Bundle values);

  void a();

  void a(com.sina.weibo.sdk.c.c_2 e);
}
