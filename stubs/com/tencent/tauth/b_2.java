package com.tencent.tauth;

/** Stand-in for the QQ SDK's result listener: a(Object) done, a(d) error, a() cancelled. */
public interface b_2 {
  void a(Object response);

  void a(d error);

  void a();
}
