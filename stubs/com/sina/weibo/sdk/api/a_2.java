package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's multi message: text (a) and webpage (c). */
public class a_2 {
  public TextObject a;
  public WebpageObject c;
}
