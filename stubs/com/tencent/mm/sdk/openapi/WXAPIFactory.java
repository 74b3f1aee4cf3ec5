package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Stand-in for the WeChat SDK's API factory: hands out an {@link IWXAPI} for the app id. */
public class WXAPIFactory {

  /**
   * checkSignature is ignored, unlike the WeChat SDK, which then verifies the client's signing
   * certificate.
   */
  public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
    return new IWXAPI(context, appId);
  }
}
