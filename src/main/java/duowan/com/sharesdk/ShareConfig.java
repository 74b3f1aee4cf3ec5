/*
 * Holds the app ids, keys and Weibo redirect URL that ShareActivity copies into ShareContent on
 * each channel tap. They are mutable statics, so set them before sharing.
 */
package duowan.com.sharesdk;

public class ShareConfig {
   
    public static String wechatAppId = "YOUR_WECHAT_APP_ID";
    
    public static String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    public static String weiboAppSecret = "";
    public static String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    
    public static String qqAppId = "YOUR_QQ_APP_ID";
}
