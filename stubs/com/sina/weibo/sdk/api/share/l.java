package com.sina.weibo.sdk.api.share;

import android.content.Context;

/** Stand-in for the Weibo SDK's factory of the share API. */
public class l {

  public static f a(Context context, String appKey) {
    return new f(context, appKey);
  }
}
