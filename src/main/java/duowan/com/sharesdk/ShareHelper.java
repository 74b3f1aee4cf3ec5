/*
 * Static coordinator that shares a ShareContent to WeChat, Weibo and QQ through their SDKs. Each
 * channel needs its register method to run first, which stores the calling activity and the SDK
 * handle. Then its shareTo method stores the content and sends it, first downloading an http image
 * to a local file for WeChat and Weibo. SDK replies come back through the activity's result and
 * intent handlers and the listener classes here. Each reply ends in one of three outcome methods
 * that toast, notify the registered callback and finish the stored activity. Each new share
 * overwrites the stored activity, content and listeners.
 */
package duowan.com.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.h;
import com.sina.weibo.sdk.api.share.l;
import com.sina.weibo.sdk.d.k;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.d.i;

import java.util.ArrayList;

public class ShareHelper {
  /**
   * Set by every register method and used for toasts, SDK calls and finishing. The outcome methods
   * assume it is non-null.
   */
  private static Activity currentActivity;
  private static ShareContent shareData;
  private static IWXAPI wxApi;
  private static com.sina.weibo.sdk.api.share.f weiboApi;
  /**
   * startWeiboShare authorizes first when this token's a() check is false. A successful
   * authorization replaces the token.
   */
  private static com.sina.weibo.sdk.a.b_2 weiboAuthToken;
  /**
   * Non-null only between authorizeWeibo and the next handleWeiboResult, which forwards one
   * activity result and then clears it.
   */
  private static com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;
  private static com.tencent.tauth.c_2 tencentApi;
  /**
   * Created for each QQ share, so handleQqResult can hand activity results to the same listener.
   */
  private static com.tencent.tauth.b_2 tencentListener;
  private static ShareCallback shareCallback;

  public interface ShareCallback {
    public void onShareFailed(String error);

    public void onShareSuccess();

    public void onShareCancel();
  }

  public static void setShareCallback(ShareCallback listener) {
    shareCallback = listener;
  }

  public static void onShareSuccess() {
    // All three outcomes follow the same order: toast, then callback, then finishing the stored
    // activity. The callback therefore runs while the screen is still open.
    Toast.makeText(currentActivity, "分享成功", Toast.LENGTH_SHORT).show();
    if(shareCallback != null) {
      shareCallback.onShareSuccess();
    }
    currentActivity.finish();
  }

  public static void onShareFailed(String error) {
    Toast.makeText(currentActivity, "分享失败：" + error, Toast.LENGTH_SHORT).show();
    if(shareCallback != null) {
      shareCallback.onShareFailed(error);
    }
    currentActivity.finish();
  }

  public static void onShareCancel() {
    Toast.makeText(currentActivity, "取消分享", Toast.LENGTH_SHORT).show();
    if(shareCallback != null) {
      shareCallback.onShareCancel();
    }
    currentActivity.finish();
  }

  public static ShareContent getShareData() {
    return shareData;
  }

  public static boolean registerWeChat(Activity activity, String appId) {
    currentActivity = activity;
    wxApi = WXAPIFactory.createWXAPI(currentActivity, appId, true);
    // Both checks must pass before registerApp is called. A false result also shows the install
    // prompt and tells the caller not to share.
    boolean isInstalled = wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
    if(isInstalled) {
      wxApi.registerApp(appId);
    } else {
      Toast.makeText(currentActivity, "请先安装客户端", Toast.LENGTH_SHORT).show();
    }
    return isInstalled;
  }

  public static void shareToWeChat(final ShareContent shareContent, final int option) {
    shareData = shareContent;
    // 当分享图片在服务端时，先把图片下载到本地
    if(!TextUtils.isEmpty(shareContent.imagePath) && shareContent.imagePath.startsWith("http")) {
      new UrlImageTask(new ImageCallback() {
        @Override
        public void onImageReady(String imagePath) {
          shareData.imagePath = imagePath;
          sendWeChatWebpage(option);
        }
      }).execute(shareContent.imagePath);
    } else {
      sendWeChatWebpage(option);
    }
  }

  private static void sendWeChatWebpage(int option) {
    try {
      // 初始化一个WXWebpageObject，填写url
      WXWebpageObject webpage = new WXWebpageObject();
      webpage.webpageUrl = shareData.targetUrl;
      // 用WXWebpageObject对象初始化一个WXMediaMessage对象
      WXMediaMessage msg = new WXMediaMessage(webpage);
      // Timeline messages carry only a title, falling back to the description when the title is
      // empty. Session messages carry both title and description.
      if(option == SendMessageToWX.Req.WXSceneTimeline) {
        if(!TextUtils.isEmpty(shareData.title)) {
          msg.title = shareData.title;
        } else {
          msg.title = shareData.description;
        }
      } else if(option == SendMessageToWX.Req.WXSceneSession) {
        msg.title = shareData.title;
        msg.description = shareData.description;
      }

      byte[] thumbData;
      if (TextUtils.isEmpty(shareData.imagePath)) {
        Bitmap bmp = ShareUtils.getDefaultBitmap(currentActivity);
        Bitmap thumbBmp;
        // Only a default bitmap larger than 150 in both dimensions is scaled, to exactly 150 by
        // 150. A 300 by 100 bitmap, for example, is sent unscaled.
        if (bmp.getWidth() > 150 && bmp.getHeight() > 150) {
          thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        } else {
          thumbBmp = bmp;
        }
        thumbData = ShareUtils.bitmapToBytes(thumbBmp, false);
      } else {
        thumbData = ShareUtils.readImageBytes(shareData.imagePath, 0, -1);
      }

      msg.thumbData = thumbData;

      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = generateTransaction("webpage");
      req.message = msg;
      // Any option other than the session scene is sent as a timeline share.
      req.scene = option == SendMessageToWX.Req.WXSceneSession
          ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
      // 调用api接口发送数据到微信
      wxApi.sendReq(req);
    } catch (Exception exception) {
      // A failure while building or sending is only printed, so no outcome method runs and the
      // screen stays open.
      exception.printStackTrace();
    }
  }

  private static String generateTransaction(String type) {
    // A type of "webpage" yields that word followed by the current millisecond count. A null type
    // yields the count alone.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  public static boolean registerWeibo(Activity activity, String appId) {
    currentActivity = activity;
    // 创建微博API接口类对象
    weiboApi = l.a(currentActivity, appId);
    // Both checks must pass before c() is called. Otherwise the install prompt is shown and the
    // false result stops the caller.
    boolean isInstalled = weiboApi.a() && weiboApi.b();
    if(isInstalled) {
      weiboApi.c();
    } else {
      Toast.makeText(currentActivity, "请先安装客户端", Toast.LENGTH_SHORT).show();
    }
    return isInstalled;
  }

  public static void shareToWeibo(ShareContent shareContent) {
    shareData = shareContent;
    // A token saved by an earlier authorization lets startWeiboShare skip the authorization step.
    weiboAuthToken = WeiboSessionStore.readAccessToken(currentActivity);
    startWeiboShare();
  }

  public static void startWeiboShare() {
    // WeiboAuthListener re-enters here after storing a fresh token. That token then passes this
    // check, and the share moves on to the image step.
    if(!weiboAuthToken.a()) {
      // 尚未授权时先进行授权
      authorizeWeibo();
    } else if(!TextUtils.isEmpty(shareData.imagePath) && shareData.imagePath.startsWith("http")) {
      // 当分享图片在服务端时，先把图片下载到本地
      new UrlImageTask(new ImageCallback() {
        @Override
        public void onImageReady(String imagePath) {
          shareData.imagePath = imagePath;
          sendWeiboMessage(shareData);
        }
      }).execute(shareData.imagePath);
    } else {
      sendWeiboMessage(shareData);
    }
  }

  private static void authorizeWeibo() {
    // Built from the app id, redirect URL and secret that ShareActivity copies into shareData
    // before it calls shareToWeibo.
    com.sina.weibo.sdk.a.a_2 weiboAuth = new com.sina.weibo.sdk.a.a_2(currentActivity, shareData.appId,
        shareData.redirectUrl, shareData.appSecret);
    // Kept in a field so handleWeiboResult can forward the activity result back to it.
    weiboSsoHandler = new com.sina.weibo.sdk.a.a.a_2(currentActivity, weiboAuth);
    WeiboAuthListener listener = new WeiboAuthListener();
    weiboSsoHandler.a(listener);
  }

  private static void sendWeiboMessage(ShareContent shareData) {
    com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
    // Text Object
    TextObject textObject = new TextObject();
    String title = shareData.title;
    if(title != null && title.length() > 140) {
      // 文本最多保留140个字符
      title = title.substring(0, 140);
    }
    textObject.a = shareData.targetUrl;
    // Only this text title is shortened; the webpage object below keeps the full title. A
    // 200-character title, for example, is cut to its first 140 characters here but sent whole
    // there.
    textObject.g = title;
    weiboMessage.a = textObject;

    // Web Object
    Bitmap bitmap;
    if (TextUtils.isEmpty(shareData.imagePath)) {
      bitmap = ShareUtils.getDefaultBitmap(currentActivity);
    } else {
      // A local path is decoded from disk, including a path written back by the download step.
      bitmap = BitmapFactory.decodeFile(shareData.imagePath);
    }

    WebpageObject mediaObject = new WebpageObject();
    mediaObject.a(bitmap);
    mediaObject.c = k.a();
    mediaObject.d_3 = shareData.title;
    mediaObject.e = shareData.description;
    mediaObject.a = shareData.targetUrl;
    mediaObject.g = "";
    weiboMessage.c = mediaObject;

    h request = new h();
    // The current millisecond count serves as the request's transaction string.
    request.a = String.valueOf(System.currentTimeMillis());
    request.b = weiboMessage;

    weiboApi.a(currentActivity, request);
  }

  public static void handleWeiboResult(int requestCode, int resultCode, Intent data) {
    if(weiboSsoHandler != null) {
      weiboSsoHandler.a(requestCode, resultCode, data);
      // After this is cleared, later results are ignored until authorizeWeibo creates a new
      // handler.
      weiboSsoHandler = null;
    }
  }

  public static void handleWeiboResponse(Intent intent, com.sina.weibo.sdk.api.share.e.a_2 listener) {
    // Does nothing until registerWeibo has created the API object.
    if(weiboApi != null) {
      weiboApi.a(intent, listener);
    }
  }

  public static boolean registerQq(Activity activity, String appId) {
    currentActivity = activity;
    tencentApi = com.tencent.tauth.c_2.a(appId, currentActivity.getApplicationContext());
    // The i.a check decides whether tencentApi.a() runs or the install prompt is shown.
    boolean isInstalled = i.a(currentActivity);
    if(isInstalled) {
      tencentApi.a();
    } else {
      Toast.makeText(currentActivity, "请先安装客户端", Toast.LENGTH_SHORT).show();
    }
    return isInstalled;
  }

  public static void shareToQq(ShareContent shareContent,
      final int shareTarget) {
    shareData = shareContent;
    tencentListener = new QqShareListener();
    // Empty image fields are filled with the default image path. The single path is used for
    // target 1 and a one-item list for target 0.
    if(TextUtils.isEmpty(shareData.imagePath)) {
      shareData.imagePath = ShareUtils.getDefaultImagePath(currentActivity);
    }
    if(shareData.imageUrls == null || shareData.imageUrls.size() == 0) {
      ArrayList<String> imageUrls = new ArrayList<String>();
      imageUrls.add(ShareUtils.getDefaultImagePath(currentActivity));
      shareData.imageUrls = imageUrls;
    }
    sendQqMessage(shareTarget);
  }

  private static void sendQqMessage(final int shareTarget) {
    final Bundle params = new Bundle();
    String appName = ShareUtils.getAppName(currentActivity);
    // The two branches differ only in imageUrl: target 0 sends the image list and any other target
    // sends the single image path. Both use req_type 1.
    if(shareTarget == 0) {
      params.putString("title", shareData.title);
      params.putString("targetUrl", shareData.targetUrl);
      params.putString("summary", shareData.description);
      params.putString("appName", appName);
      params.putStringArrayList("imageUrl", shareData.imageUrls);
      params.putInt("req_type", 1);
    } else {
      params.putString("title", shareData.title);
      params.putString("targetUrl", shareData.targetUrl);
      params.putString("summary", shareData.description);
      params.putString("appName", appName);
      params.putString("imageUrl", shareData.imagePath);
      params.putInt("req_type", 1);
    }
    // 调用接口分享
    com.tencent.open.d.h.a().post(new Runnable() {
      @Override
      public void run() {
        if(shareTarget == 0) {
          tencentApi.b(currentActivity, params, tencentListener);
        } else {
          tencentApi.a(currentActivity, params, tencentListener);
        }
      }
    });
  }

  public static void handleQqResult(int requestCode, int resultCode, Intent data) {
    // Passes the listener stored by the most recent shareToQq.
    com.tencent.tauth.c_2.a(requestCode, resultCode, data, tencentListener);
  }

  private interface ImageCallback {
    public void onImageReady(String imagePath);
  }

  private static class UrlImageTask extends AsyncTask<String, Void, String> {
    private ImageCallback callback;

    public UrlImageTask(ImageCallback callback) {
      this.callback = callback;
    }

    protected String downloadImage(String... params) {
      String url = params[0];
      // Runs on the background thread. The returned local path reaches deliverResult through
      // onPostExecute on the main thread.
      return ShareUtils.downloadImage(currentActivity, url);
    }

    protected void deliverResult(String imagePath) {
      if(callback != null) {
        callback.onImageReady(imagePath);
      }
    }

    @Override
    protected String doInBackground(String... params) {
      return downloadImage(params);
    }

    @Override
    protected void onPostExecute(String result) {
      deliverResult(result);
    }
  }

  static class WeiboAuthListener implements com.sina.weibo.sdk.a.c_2 {
    @Override
    public void a(Bundle values) {
      // When the token's a() check passes, the token is saved for later shares and the share
      // restarts. Otherwise the returned code is shown in a long toast: code X gives X, a newline,
      // then "Obtained the code: X". An empty or missing code is shown as it is.
      weiboAuthToken = com.sina.weibo.sdk.a.b_2.a(values);
      if(weiboAuthToken.a()) {
        WeiboSessionStore.writeAccessToken(currentActivity, weiboAuthToken);
        startWeiboShare();
      } else {
        String code = values.getString("code");
        String message = code;
        if(!TextUtils.isEmpty(code)) {
          message = code + "\nObtained the code: " + code;
        }
        Toast.makeText(currentActivity, message, Toast.LENGTH_LONG).show();
      }
    }

    @Override
    public void a() {
      ShareHelper.onShareCancel();
    }

    @Override
    public void a(com.sina.weibo.sdk.c.c_2 e) {
      // An authorization exception only shows a toast. No outcome method runs, so the screen stays
      // open.
      Toast.makeText(currentActivity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Maps the Weibo client's reply onto a ShareHelper outcome, as the QQ result does.
   */
  static class WeiboResponseListener implements com.sina.weibo.sdk.api.share.e.a_2 {
    @Override
    public void a(Bundle response) {
      // A missing resultCode reads as 0, which equals RESULT_CANCELED, so it is reported as a
      // cancel. RESULT_OK (-1) counts as success, and any other value is a failure carrying the
      // error string.
      int resultCode = response.getInt("resultCode");
      if(resultCode == Activity.RESULT_OK) {
        ShareHelper.onShareSuccess();
      } else if(resultCode == Activity.RESULT_CANCELED) {
        ShareHelper.onShareCancel();
      } else {
        ShareHelper.onShareFailed(response.getString("error"));
      }
    }
  }

  static class QqShareListener implements com.tencent.tauth.b_2 {
    @Override
    public void a(Object response) {
      // Any response object counts as success. For errors, the error's b field becomes the failure
      // message.
      ShareHelper.onShareSuccess();
    }

    @Override
    public void a(com.tencent.tauth.d e) {
      ShareHelper.onShareFailed(e.b);
    }

    @Override
    public void a() {
      ShareHelper.onShareCancel();
    }
  }
}
