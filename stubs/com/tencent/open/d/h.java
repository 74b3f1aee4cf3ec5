package com.tencent.open.d;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the QQ SDK's thread utility: a() gives a Handler on the main thread. */
public class h {

  public static Handler a() {
    return new Handler(Looper.getMainLooper());
  }
}
