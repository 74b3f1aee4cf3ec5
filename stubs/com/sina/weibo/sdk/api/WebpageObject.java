package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Weibo SDK's webpage object: url (a), unique id (c), title (d_3),
 * description (e), default text (g) and a thumbnail.
 */
public class WebpageObject {
  public String a;
  public String c;
  public String d_3;
  public String e;
  public String g;
  public byte[] thumbData;

  /** Sets the thumbnail as PNG bytes. */
  public void a(Bitmap bitmap) {
    if(bitmap != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      thumbData = out.toByteArray();
    }
  }
}
