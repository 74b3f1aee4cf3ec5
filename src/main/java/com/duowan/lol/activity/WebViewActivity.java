/*
 * Opens a single WebViewFragment full-screen, configured entirely by intent extras. createIntent
 * packs a URL, an optional title and four flags into a Bundle, and start launches that intent. On
 * a fresh start onCreate hands the extras to the fragment. On re-creation it reuses the fragment
 * the manager restored. The back key goes to the fragment first.
 */
package com.duowan.lol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.duowan.lol.R;

public class WebViewActivity extends BaseFragmentActivity {

    public static void start(Context context, String url, String title, boolean showTitleBar,
                             boolean showMoreMenu, boolean openInNewWindow, boolean noRefresh) {
        context.startActivity(createIntent(context,url,title,showTitleBar,showMoreMenu,openInNewWindow,noRefresh));
    }

    public static Intent createIntent(Context context, String url, String title, boolean showTitleBar,
                             boolean showMoreMenu, boolean openInNewWindow, boolean noRefresh) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle args = new Bundle();
        args.putString("url", url);
        // An empty or null title is left out, so the receiver sees no "title" key rather than an
        // empty string.
        if (!TextUtils.isEmpty(title))
            args.putString("title", title);
        args.putBoolean("show_toolbar", showTitleBar);
        args.putBoolean("show_more_menu", showMoreMenu);
        args.putBoolean("open_in_new_window", openInNewWindow);
        args.putBoolean("no_refresh", noRefresh);
        intent.putExtras(args);
        return intent;
    }

    private WebViewFragment webViewFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes for the keyboard and keeps it hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.lol_activity_webview);
        // After re-creation the manager has already restored the fragment, so it is looked up
        // rather than added a second time.
        if(savedInstanceState != null){
            webViewFragment = (WebViewFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }else{
            // Without extras there is nothing to load, so the activity closes; the return skips
            // adding a fragment.
            if(getIntent() == null || getIntent().getExtras() == null){
                finish();
                return;
            }
            webViewFragment = WebViewFragment.createWithArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,webViewFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // A false result from handleBackPressed falls back to the default back behaviour.
        if(webViewFragment != null && webViewFragment.isAdded()){
            if(!webViewFragment.handleBackPressed()){
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
}
