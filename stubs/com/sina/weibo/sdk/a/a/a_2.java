package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.a.c_2;

/**
 * Stand-in for the Weibo SDK's SSO handler: authorising starts the Weibo client for a result;
 * the result (RESULT_OK done, RESULT_CANCELED cancelled, else error) goes to the listener.
 */
public class a_2 {
  public static final int REQUEST_CODE = 32973;

  private final Activity activity;
  private final com.sina.weibo.sdk.a.a_2 authInfo;
  private c_2 listener;

  public a_2(Activity activity, com.sina.weibo.sdk.a.a_2 authInfo) {
    this.activity = activity;
    this.authInfo = authInfo;
  }

  /** Authorises through the client. */
  public void a(c_2 listener) {
    this.listener = listener;
    activity.startActivityForResult(new Intent("com.sina.weibo.action.AUTHORIZE")
        .setPackage(com.sina.weibo.sdk.api.share.f.PACKAGE)
        .putExtra("appKey", authInfo.appKey)
        .putExtra("redirectUri", authInfo.redirectUrl)
        .putExtra("scope", authInfo.scope), REQUEST_CODE);
  }

  public void a(int requestCode, int resultCode, Intent data) {
    if(requestCode != REQUEST_CODE || listener == null) {
      return;
    }
    if(resultCode == Activity.RESULT_OK) {
      listener.a(data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
    } else if(resultCode == Activity.RESULT_CANCELED) {
      listener.a();
    } else {
      String error = data != null ? data.getStringExtra("error") : null;
      listener.a(new com.sina.weibo.sdk.c.c_2(error != null ? error : "result " + resultCode));
    }
  }
}
