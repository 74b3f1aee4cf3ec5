package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Weibo SDK's share API: the client counts as installed when its package
 * (com.sina.weibo) is, and a send starts that client with the message as extras.
 */
public class f {
  public static final String PACKAGE = "com.sina.weibo";

  private final Context context;
  private final String appKey;
  private boolean registered;

  f(Context context, String appKey) {
    this.context = context;
    this.appKey = appKey;
  }

  /** Client installed. */
  public boolean a() {
    try {
      context.getPackageManager().getPackageInfo(PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Any installed client takes the messages this stand-in sends. */
  public boolean b() {
    // The Weibo SDK also checks the client's supported API level here, not only that the client is
    // installed.
    return a();
  }

  /** Registers the app; sends before it are refused. */
  public boolean c() {
    registered = true;
    return true;
  }

  /** Sends the request to the client. */
  public boolean a(Activity activity, h request) {
    if(!registered) {
      return false;
    }
    com.sina.weibo.sdk.api.a_2 message = request.b;
    activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE)
        .putExtra("appKey", appKey)
        .putExtra("transaction", request.a)
        .putExtra("text", message.a.g)
        .putExtra("textUrl", message.a.a)
        .putExtra("identify", message.c.c)
        .putExtra("title", message.c.d_3)
        .putExtra("description", message.c.e)
        .putExtra("url", message.c.a)
        .putExtra("defaultText", message.c.g)
        .putExtra("thumbData", message.c.thumbData));
    return true;
  }

  /** Hands the client's reply in the intent to the listener; false when there is none. */
  public boolean a(Intent intent, e.a_2 listener) {
    if(intent == null || intent.getExtras() == null) {
      return false;
    }
    listener.a(intent.getExtras());
    return true;
  }
}
