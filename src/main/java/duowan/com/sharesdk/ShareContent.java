/*
 * A plain holder passed to the share calls. All fields are public and mutable, and the constructor
 * leaves appId, appSecret and redirectUrl null for the caller to fill in.
 */
package duowan.com.sharesdk;

import java.util.ArrayList;

/**
 * What is shared: page title, description, url and image (a local path or an http url), plus the
 * platform's app id, secret and redirect url set just before each share call.
 */
public class ShareContent {
  public String title;
  public String description;
  public String targetUrl;
  public String imagePath;
  public ArrayList<String> imageUrls;
  public String appId;
  public String appSecret;
  public String redirectUrl;

  public ShareContent(String title, String description, String targetUrl, String imagePath,
      ArrayList<String> imageUrls) {
    this.title = title;
    this.description = description;
    this.targetUrl = targetUrl;
    this.imagePath = imagePath;
    // The list is stored as passed, not copied.
    this.imageUrls = imageUrls;
  }
}
