/*
 * Robolectric tests of the share sheet, using a ShareActivity subclass that records the item
 * reported on success. Whether a client is installed is simulated by registering its package in
 * the shadow package manager. Outgoing shares are read back from the shadow activity's
 * started-activity records, and client replies are fed in through receiveResult or onNewIntent. A
 * local com.sun HttpServer serves a page image so the timeline thumbnail download can be checked
 * byte for byte.
 */
package duowan.com.sharesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

  /** Keeps the item a successful share reports. */
  public static class RecordingShareActivity extends ShareActivity {
    /**
     * Stays null when no successful share is reported; the cancel paths assert that.
     */
    ShareItem reported;

    @Override
    public void onShareItemSelected(ShareItem action) {
      reported = action;
    }
  }

  /**
   * A null image means the page has no image; the description is always "Desc" and the URL is
   * always the same local page.
   */
  private static RecordingShareActivity open(String title, String image) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordingShareActivity.class)
        .putExtra("title", title).putExtra("description", "Desc")
        .putExtra("url", "http://127.0.0.1/page").putExtra("image", image);
    RecordingShareActivity activity =
        Robolectric.buildActivity(RecordingShareActivity.class, intent).setup().get();
    // Started activities are recorded app-wide: forget those of earlier sheets.
    shadowOf(activity).clearNextStartedActivities();
    return activity;
  }

  /**
   * Once the package is registered, the sheet treats that client as installed.
   */
  private static void install(String packageName) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /**
   * Idling after the click runs whatever the click posted, such as toasts or started intents.
   */
  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void sheetShowsFivePlatformsAndBackdropOrCancelCloses() {
    RecordingShareActivity activity = open("Title", null);
    GridLayout grid = (GridLayout) activity.findViewById(ShareResources.ViewIds.gridlayout);
    // Three columns, with the five platforms in a fixed order: WeChat, Moments, Weibo, Qzone, QQ.
    assertEquals(3, grid.getColumnCount());
    int[] ids = {ShareResources.ViewIds.wechat, ShareResources.ViewIds.pengyouquan,
        ShareResources.ViewIds.weibo, ShareResources.ViewIds.qzone, ShareResources.ViewIds.qq};
    String[] labels = {"微信", "朋友圈", "微博", "QQ空间", "QQ"};
    assertEquals(5, grid.getChildCount());
    for(int i = 0; i < ids.length; i++) {
      assertEquals(ids[i], grid.getChildAt(i).getId());
      assertEquals(labels[i], ((TextView) grid.getChildAt(i)).getText().toString());
    }
    // A tap on the backdrop outside the grid finishes the sheet, just as cancel does below.
    click(activity, ShareResources.ViewIds.root_view);
    assertTrue(activity.isFinishing());

    activity = open("Title", null);
    click(activity, ShareResources.ViewIds.tv_cancel);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void weChatNeedsClientThenSendsPageToFriendOrTimeline() throws Exception {
    RecordingShareActivity activity = open("Title", null);
    click(activity, ShareResources.ViewIds.wechat);
    assertEquals("请先安装客户端", ShadowToast.getTextOfLatestToast());
    // With the client missing, only the toast appears and no intent is sent.
    assertNull(shadowOf(activity).getNextStartedActivity());

    install("com.tencent.mm");
    click(activity, ShareResources.ViewIds.wechat);
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.tencent.mm", sent.getPackage());
    // Scene 0 sends to a friend, and scene 1 (below) sends to the timeline.
    assertEquals(0, sent.getIntExtra("scene", -1));
    assertEquals("Title", sent.getStringExtra("title"));
    assertEquals("Desc", sent.getStringExtra("description"));
    assertEquals("http://127.0.0.1/page", sent.getStringExtra("webpageUrl"));
    byte[] thumb = sent.getByteArrayExtra("thumbData");
    Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
    // Even with no page image a thumbnail is sent, and it fits within 150 × 150.
    assertTrue(bitmap.getWidth() <= 150 && bitmap.getHeight() <= 150);

    // The timeline takes only a title, the description when there is none; a page image is
    // downloaded and becomes the thumbnail.
    final byte[] png = ShareUtils.bitmapToBytes(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), true);
    // Port 0 takes any free port, and a backlog of 0 uses the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/a.png", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, png.length);
        exchange.getResponseBody().write(png);
        exchange.close();
      }
    });
    server.start();
    String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
    // The empty title makes the timeline fall back to the description as its title.
    activity = open("", image);
    click(activity, ShareResources.ViewIds.pengyouquan);
    // The image download takes real time, so this polls up to 100 × 50 ms = 5 s and runs the
    // looper to deliver the result.
    for(int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    server.stop(0);
    sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(1, sent.getIntExtra("scene", -1));
    assertEquals("Desc", sent.getStringExtra("title"));
    assertNull(sent.getStringExtra("description"));
    // The downloaded image is passed on unchanged as the thumbnail.
    assertArrayEquals(png, sent.getByteArrayExtra("thumbData"));
  }

  @Test
  public void weiboAuthorisesOnceThenSendsTextAndWebpage() {
    install("com.sina.weibo");
    RecordingShareActivity activity = open("Title", null);
    click(activity, ShareResources.ViewIds.weibo);
    // Without a stored token, the first Weibo tap starts an authorisation request for a result in
    // the Weibo package.
    IntentForResult auth = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("com.sina.weibo", auth.intent.getPackage());
    shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
    assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());

    StringBuilder title = new StringBuilder();
    // Builds a 150-character title, 15 blocks of ten digits, so the 140-character cap on the text
    // can be seen.
    while(title.length() < 150) {
      title.append("0123456789");
    }
    activity = open(title.toString(), null);
    click(activity, ShareResources.ViewIds.weibo);
    auth = shadowOf(activity).getNextStartedActivityForResult();
    Intent token = new Intent().putExtra("uid", "1").putExtra("access_token", "token")
        .putExtra("expires_in", "3600");
    // A successful authorisation returns uid, access_token and expires_in (as a string), and then
    // the share goes out.
    shadowOf(activity).receiveResult(auth.intent, Activity.RESULT_OK, token);
    // The token is stored: WeiboSessionStore reads it back and a() returns true.
    assertTrue(WeiboSessionStore.readAccessToken(activity).a());
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.sina.weibo", sent.getPackage());
    // The text is cut to its first 140 characters, while the title extra keeps all 150.
    assertEquals(title.substring(0, 140), sent.getStringExtra("text"));
    assertEquals(title.toString(), sent.getStringExtra("title"));
    assertEquals("http://127.0.0.1/page", sent.getStringExtra("url"));
    assertTrue(sent.getByteArrayExtra("thumbData").length > 0);

    // The stored token skips authorising.
    activity = open("Title", null);
    click(activity, ShareResources.ViewIds.weibo);
    sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("Title", sent.getStringExtra("text"));
    // Only the share intent is started; no second authorisation follows.
    assertNull(shadowOf(activity).getNextStartedActivity());

    // The client's reply comes back to the open sheet and ends the share.
    activity.onNewIntent(new Intent().putExtra("resultCode", Activity.RESULT_OK));
    assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    assertEquals(ShareResources.ViewIds.weibo, activity.reported.id);
    assertTrue(activity.isFinishing());
    activity = open("Title", null);
    click(activity, ShareResources.ViewIds.weibo);
    // A cancelled reply gives the cancel toast and reports nothing.
    activity.onNewIntent(new Intent().putExtra("resultCode", Activity.RESULT_CANCELED));
    assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    assertNull(activity.reported);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void qqAndQzoneSendParamsAndResultToastsReportsAndCloses() {
    install("com.tencent.mobileqq");
    RecordingShareActivity activity = open("Title", null);
    click(activity, ShareResources.ViewIds.qq);
    IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
    // QQ and Qzone each use their own request code, and the result for it comes back through
    // receiveResult.
    assertEquals(10103, sent.requestCode);
    assertEquals("com.tencent.mobileqq", sent.intent.getPackage());
    assertEquals("Title", sent.intent.getStringExtra("title"));
    assertEquals("Desc", sent.intent.getStringExtra("summary"));
    assertEquals("http://127.0.0.1/page", sent.intent.getStringExtra("targetUrl"));
    String image = sent.intent.getStringExtra("imageUrl");
    // imageUrl is a local file path that the sheet has written, not a web URL.
    assertTrue(new File(image).length() > 0);
    shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent());
    assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    assertEquals(ShareResources.ViewIds.qq, activity.reported.id);
    assertTrue(activity.isFinishing());

    activity = open("Title", null);
    click(activity, ShareResources.ViewIds.qzone);
    sent = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(10104, sent.requestCode);
    // Qzone takes the same image path, but inside a string list.
    assertEquals(image, sent.intent.getStringArrayListExtra("imageUrl").get(0));
    shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
    assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    assertNull(activity.reported);
    assertTrue(activity.isFinishing());
  }
}
