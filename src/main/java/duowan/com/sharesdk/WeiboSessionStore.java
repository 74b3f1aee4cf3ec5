/*
 * Saves and loads a Weibo token's uid, access token and expiry time under fixed keys in a private
 * preferences file.
 */
package duowan.com.sharesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.a.b_2;

/**
 * Keeps the Weibo access token in SharedPreferences. Nothing stored reads as an invalid token.
 */
public class WeiboSessionStore {
  private static final String PREFERENCES_NAME = "share_weibo_session";

  public static void writeAccessToken(Context context, b_2 token) {
    // commit writes to disk before it returns.
    context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
        .putString("uid", token.uid)
        .putString("access_token", token.token)
        .putLong("expires_time", token.expiresTime)
        .commit();
  }

  public static b_2 readAccessToken(Context context) {
    SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    // Reads the same keys that writeAccessToken writes; any key that is missing falls back to the
    // default given here.
    return new b_2(pref.getString("uid", ""), pref.getString("access_token", ""),
        pref.getLong("expires_time", 0));
  }
}
