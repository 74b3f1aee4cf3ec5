package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's text object: a link (a) and the text (g). */
public class TextObject {
  public String a;
  public String g;
}
