package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's media message: a webpage with title, description and thumbnail. */
public class WXMediaMessage {
  public WXWebpageObject mediaObject;
  public String title;
  public String description;
  public byte[] thumbData;

  public WXMediaMessage(WXWebpageObject mediaObject) {
    this.mediaObject = mediaObject;
  }
}
