/*
 * Base screen that passes the share SDKs' replies on to ShareHelper. New intents go to the Weibo
 * response handler, and activity results are sent to the QQ or Weibo result handler according to
 * their request code.
 */
package duowan.com.sharesdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseShareActivity extends FragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  /**
   * Nothing is written to outState here, not even the superclass's default state.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The Weibo client hands its reply back to the open sheet.
    ShareHelper.handleWeiboResponse(intent, new ShareHelper.WeiboResponseListener());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Codes 10104 and 10103 go to the QQ handler. Every other code goes to the Weibo handler,
    // which ignores it when no authorization is pending.
    if(10104 == requestCode) {
      ShareHelper.handleQqResult(requestCode, resultCode, data);
    } else if(10103 == requestCode) {
      ShareHelper.handleQqResult(requestCode, resultCode, data);
    } else {
      ShareHelper.handleWeiboResult(requestCode, resultCode, data);
    }
  }
}
