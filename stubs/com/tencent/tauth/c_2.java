package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's entry point: a share starts the QQ client (com.tencent.mobileqq) for
 * a result with the params as extras, request code 10103 for QQ and 10104 for QZone; the result
 * (RESULT_OK done, RESULT_CANCELED cancelled, else error) goes to the listener.
 */
public class c_2 {
  public static final int REQUEST_QQ_SHARE = 10103;
  public static final int REQUEST_QZONE_SHARE = 10104;

  private final String appId;

  private c_2(String appId) {
    this.appId = appId;
  }

  public static c_2 a(String appId, Context context) {
    return new c_2(appId);
  }

  /** Nothing to set up before a share in this stand-in. */
  public void a() {
  }

  /** Shares to QQ. */
  public void a(Activity activity, Bundle params, b_2 listener) {
    // The listener is ignored here, so only the one given to the static a(int, int, Intent, b_2)
    // hears the result, unlike the QQ SDK, which keeps it for the request.
    share(activity, params, REQUEST_QQ_SHARE);
  }

  /** Shares to QZone. */
  public void b(Activity activity, Bundle params, b_2 listener) {
    share(activity, params, REQUEST_QZONE_SHARE);
  }

  private void share(Activity activity, Bundle params, int requestCode) {
    activity.startActivityForResult(new Intent(Intent.ACTION_SEND)
        .setPackage(com.tencent.open.d.i.PACKAGE)
        .putExtra("appId", appId)
        .putExtras(params), requestCode);
  }

  /** Delivers a share result to the listener; false when it is not a share result. */
  public static boolean a(int requestCode, int resultCode, Intent data, b_2 listener) {
    if((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || listener == null) {
      return false;
    }
    if(resultCode == Activity.RESULT_OK) {
      listener.a(data);
    } else if(resultCode == Activity.RESULT_CANCELED) {
      listener.a();
    } else {
      String error = data != null ? data.getStringExtra("error") : null;
      listener.a(new d(error != null ? error : "result " + resultCode));
    }
    return true;
  }
}
