package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK's API object: the client counts as installed when its package
 * (com.tencent.mm) is, and a send starts that client with the message as extras.
 */
public class IWXAPI {
  public static final String PACKAGE = "com.tencent.mm";

  private final Context context;
  private String appId;

  IWXAPI(Context context, String appId) {
    this.context = context;
    this.appId = appId;
  }

  public boolean isWXAppInstalled() {
    try {
      context.getPackageManager().getPackageInfo(PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Any installed client takes the messages this stand-in sends. */
  public boolean isWXAppSupportAPI() {
    // The WeChat SDK also checks the client's supported API level here, not only that the client
    // is installed.
    return isWXAppInstalled();
  }

  /**
   * Only stores the id, unlike the WeChat SDK, which also registers the app with the installed
   * client.
   */
  public boolean registerApp(String appId) {
    this.appId = appId;
    return true;
  }

  /**
   * Always returns true without checking the request, unlike the WeChat SDK, which returns false
   * when the request fails its argument checks.
   */
  public boolean sendReq(SendMessageToWX.Req req) {
    Intent intent = new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
        .putExtra("appId", appId)
        .putExtra("transaction", req.transaction)
        .putExtra("scene", req.scene)
        .putExtra("title", req.message.title)
        .putExtra("description", req.message.description)
        .putExtra("webpageUrl", req.message.mediaObject.webpageUrl)
        .putExtra("thumbData", req.message.thumbData);
    if(!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
    return true;
  }
}
