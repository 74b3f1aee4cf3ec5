package com.tencent.open.d;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the QQ SDK's system utility: a(context) tells whether the QQ client is installed. */
public class i {
  public static final String PACKAGE = "com.tencent.mobileqq";

  public static boolean a(Context context) {
    try {
      context.getPackageManager().getPackageInfo(PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
