package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

/** Stand-in for the Weibo SDK's access token: uid, token and expiry time (millis). */
public class b_2 {
  public String uid;
  public String token;
  public long expiresTime;

  public b_2(String uid, String token, long expiresTime) {
    this.uid = uid;
    this.token = token;
    this.expiresTime = expiresTime;
  }

  /** Parses the auth result: uid, access_token, expires_in (seconds). */
  public static b_2 a(Bundle values) {
    String expiresIn = values.getString("expires_in");
    long expiresTime = TextUtils.isEmpty(expiresIn) ? 0
        : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    return new b_2(values.getString("uid"), values.getString("access_token"), expiresTime);
  }

  /** Valid: has a token that has not expired. */
  public boolean a() {
    return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
  }
}
