/*
 * Shows one web page inside a fragment, with pull-to-refresh, a loading and error state view, an
 * optional toolbar with back and share buttons, and fullscreen playback of a page's custom view.
 * The arguments bundle from newInstance or createWithArguments is read in onCreateView.
 * onViewCreated only marks the first load as pending; reloadOnDemand performs it once the fragment
 * is both resumed and visible to the user. PageWebViewClient callbacks set the shared loading and
 * showError flags, arm or cancel a 30-second timeout, and call updateViewState to choose which
 * views show. shouldOverrideUrlLoading rewrites every navigation, routes some links to native
 * screens, and drops repeats within 1.5 seconds.
 */
package com.duowan.lol.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.c_2;

import com.duowan.lol.HostAppBridge;
import com.duowan.lol.R;
import com.duowan.lol.view.LoadDataStateView;
import com.duowan.lol.view.RefreshHeaderView;
import com.duowan.lol.view.ScrollWebView;
import com.duowan.vhuya.FullscreenPlayerActivity;

import de.greenrobot.event.EventBus;

import duowan.com.sharesdk.ShareActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Chrome client built in onCreateView with the "HostApp" name and the HostAppBridge class;
     * these overrides add the fragment's own view handling around the a_2 behaviour.
     */
    class JsChromeClient extends b.a.a.a_2 {

        public JsChromeClient(String name, Class<?> cls) {
            super(name, cls);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress reaches the superclass only while no error is displayed; updates that
            // arrive during the error state are dropped.
            if (!showError) {
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page title is used only when the toolbar is shown and no title came from the
            // arguments or an earlier page. Once it is set, later pages in this fragment keep that
            // first title.
            if (showToolbar && TextUtils.isEmpty(WebViewFragment.this.title)) {
                WebViewFragment.this.title = title;
                setTitleText(WebViewFragment.this.title);
            }
        }

        @Override
        public void onHideCustomView() {
            // Guarded so that repeated hide calls, from onStop, the back key or the WebView, do
            // nothing once the view is already gone.
            if (customView != null) {
                setFullscreen(false);
                if (showToolbar) {
                    toolbar.setVisibility(View.VISIBLE);
                }
                webView.setVisibility(View.VISIBLE);
                customViewContainer.setVisibility(View.GONE);
                // The view is removed and its callback notified before customView is cleared, so
                // isCustomViewShowing turns false only after teardown.
                customViewContainer.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            // The requested orientation is ignored. Both overloads go through the two-argument
            // version, which always forces landscape through setFullscreen.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // If a second custom view arrives while one is showing, the current one is torn down
            // and the new one is refused by firing its callback at once, so no custom view
            // remains.
            if (customView != null) {
                // Only one custom view at a time
                this.onHideCustomView();
                callback.onCustomViewHidden();
            } else {
                customView = view;
                setFullscreen(true);
                // The toolbar is hidden here regardless of showToolbar; onHideCustomView restores
                // it only when showToolbar is set.
                toolbar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                customViewContainer.setVisibility(View.VISIBLE);
                customViewContainer.addView(view);
                customViewContainer.bringToFront();
                // The callback is kept so that onHideCustomView can notify the page when the view
                // leaves.
                customViewCallback = callback;
            }
        }

    }// end JsChromeClient class

    /**
     * Drives the loading/showError flags and the load timeout from the WebView's page events.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "onPageFinished " + url);
            super.onPageFinished(view, url);
            // Finishing clears loading but leaves showError alone, so a page that errored and then
            // finished still shows the error view.
            loading = false;
            webView.removeCallbacks(loadTimeoutTask);
            updateViewState();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "onPageStarted " + url);
            super.onPageStarted(view, url, favicon);
            // Every page start clears the error flag and the bridges map, then restarts the
            // timeout. Removing the task first keeps back-to-back starts from leaving two timeouts
            // pending.
            loading = true;
            showError = false;
            bridges.clear();
            webView.removeCallbacks(loadTimeoutTask);
            webView.postDelayed(loadTimeoutTask, 30 * 1000);
            updateViewState();
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            Log.v(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
            // The error code is not checked: any error, including the timeout's synthetic one,
            // switches to the error view. loading stays true, but updateViewState tests showError
            // first.
            showError = true;
            webView.removeCallbacks(loadTimeoutTask);
            updateViewState();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.v(TAG, "onReceivedSslError " + error.toString());
            // SSL errors never proceed; the load is cancelled and handled like any other error.
            handler.cancel();
            showError = true;
            webView.removeCallbacks(loadTimeoutTask);
            updateViewState();
        }

        /**
         * Always returns true, so the WebView never navigates by itself. Each link is either
         * handed off elsewhere or loaded again here through loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                // A URL ending in, for example, sdkplay/123 yields roomId "123" and opens the
                // fullscreen player. This path skips the duplicate guard.
                Pattern pattern = Pattern.compile("m\\.v\\.huya\\.com/sdkplay/([0-9]+)");
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    String roomId = matcher.group(1);
                    FullscreenPlayerActivity.start(getActivity(), "lolboxandroidapp", roomId);
                } else {
                    // 添加vfrom参数
                    String newUrl = addVfromParam(url);

                    // 防止短时间内重复打开网页
                    if (!recentUrls.contains(newUrl)) {
                        // The guard is keyed on the rewritten URL, so two quick taps on the same
                        // link open it only once.
                        recentUrls.add(newUrl);
                        // Match schedule links open a native screen and are not loaded as web
                        // pages.
                        if (!handleMatchUrl(newUrl)) {
                            if (openInNewWindow) {
                                // Inside MineHeroFragment the sixth argument to
                                // WebViewActivity.start is false rather than true; every other
                                // argument is the same.
                                if (getParentFragment() instanceof MineHeroFragment) {
                                    WebViewActivity.start(getContext(), newUrl, null, true, showMoreMenu, false, noRefresh);
                                } else {
                                    WebViewActivity.start(getContext(), newUrl, null, true, showMoreMenu, true, noRefresh);
                                }
                            } else {
                                // Loading in place fires onPageStarted again, which resets the
                                // state flags and the timeout.
                                webView.loadUrl(newUrl);
                            }
                        }
                        // Each newly recorded URL starts its own 1.5-second timer. Whichever timer
                        // finishes first clears the whole list, including URLs added after it
                        // started.
                        scheduleRecentUrlsClear();
                    }
                }
            }
            return true;
        }

    }// end PageWebViewClient class

    private static final String TAG = "WebViewFragment";

    /**
     * The caller supplies the keys that onCreateView reads: "url", "title", "show_toolbar",
     * "show_more_menu", "open_in_new_window" and "no_refresh".
     */
    public static WebViewFragment createWithArguments(Bundle arguments) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static WebViewFragment newInstance(String url, String title, boolean showToolbar,
            boolean showMoreMenu, boolean openInNewWindow, boolean noRefresh) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // An empty title is left out, so getString returns null and onReceivedTitle can fill it
        // from the page.
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        bundle.putBoolean("show_toolbar", showToolbar);
        bundle.putBoolean("show_more_menu", showMoreMenu);
        bundle.putBoolean("open_in_new_window", openInNewWindow);
        bundle.putBoolean("no_refresh", noRefresh);
        fragment.setArguments(bundle);
        return fragment;
    }

    private JsChromeClient chromeClient;

    private WebChromeClient.CustomViewCallback customViewCallback;

    private LoadDataStateView stateView;

    private View customView;
    private FrameLayout customViewContainer;
    private boolean loading;
    private View toolbar;
    private PageWebViewClient webViewClient;
    private ImageView backButton, moreButton;
    private TextView titleView;
    private boolean openInNewWindow, showToolbar, showMoreMenu, noRefresh;
    private String url;
    private PtrFrameLayout refreshLayout;
    private ScrollWebView webView;
    private String title;
    /**
     * needsReload is set in onViewCreated and consumed by reloadOnDemand. showError takes priority
     * over loading in updateViewState.
     */
    private boolean needsReload, showError;

    /**
     * Cleared on every page start.
     */
    private HashMap<String, c_2> bridges = new HashMap<String, c_2>();

    /**
     * Runs 30 seconds after onPageStarted unless a finish, error, pause, retry, refresh or
     * on-demand reload removes it first. It stops the load and sends a synthetic ERROR_CONNECT
     * through the normal error path.
     */
    private Runnable loadTimeoutTask = new Runnable() {
        @Override
        public void run() {
            webView.stopLoading();
            webViewClient.onReceivedError(webView, WebViewClient.ERROR_CONNECT,
                    "The connection to the server was unsuccessful.", webView.getUrl());
        }
    };

    /**
     * URLs opened through shouldOverrideUrlLoading since the last clear-timer finished.
     */
    private List<String> recentUrls = new ArrayList<String>();

    @Override
    @TargetApi(19)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.lol_fragment_webview, container, false);

        stateView = (LoadDataStateView) contentView.findViewById(R.id.load_data_state_view);
        stateView.setListener(new LoadDataStateView.RetryListener() {
            @Override
            public void onRetry() {
                // With no URL nothing can load, so retry just keeps the error view.
                if (!TextUtils.isEmpty(url)) {
                    loading = true;
                    showError = false;
                    webView.removeCallbacks(loadTimeoutTask);
                    updateViewState();
                    // The timeout is removed but not re-armed here; onPageStarted arms it again
                    // once the reload begins.
                    reloadPage();
                } else {
                    showError = true;
                    updateViewState();
                }
            }
        });
        refreshLayout = (PtrFrameLayout) contentView.findViewById(R.id.ptr_frame_layout);

        refreshLayout.disableWhenHorizontalMove(true);
        RefreshHeaderView header = new RefreshHeaderView(getActivity());
        refreshLayout.setHeaderView(header);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is always allowed here. Whether refresh is possible is controlled
                // instead by setEnabled from the scroll listener.
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loading = true;
                showError = false;
                webView.removeCallbacks(loadTimeoutTask);
                updateViewState();
                reloadPage();
            }

        });
        webView = (ScrollWebView) contentView.findViewById(R.id.web_view);
        webView.setTag(this);

        if (Build.VERSION.SDK_INT >= 19) {
            // Remote WebView debugging follows the app's debuggable flag on API 19 and up, where
            // this static method exists.
            ScrollWebView.setWebContentsDebuggingEnabled(
                    (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.setListener(new ScrollWebView.ScrollListener() {

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onReachTop(int l, int t, int oldl, int oldt) {
                // Pull-to-refresh is re-enabled only at the top, and never when noRefresh is set.
                // Reaching the bottom disables it, and onScrolled does nothing, so positions in
                // between keep the last state.
                if (!noRefresh) {
                    refreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onReachBottom(int l, int t, int oldl, int oldt) {
                refreshLayout.setEnabled(false);
            }
        });
        customViewContainer = (FrameLayout) contentView.findViewById(R.id.web_custom);
        toolbar = contentView.findViewById(R.id.ll_toolbar);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        backButton = (ImageView) contentView.findViewById(R.id.iv_back);
        moreButton = (ImageView) contentView.findViewById(R.id.iv_more);
        // Arguments are read here, so the fragment must be created with a bundle. Defaults are:
        // toolbar and more menu shown, refresh enabled, and opening in a new window off.
        openInNewWindow = getArguments().getBoolean("open_in_new_window");
        noRefresh = getArguments().getBoolean("no_refresh", false);
        refreshLayout.setEnabled(!noRefresh);
        showToolbar = getArguments().getBoolean("show_toolbar", true);
        showMoreMenu = getArguments().getBoolean("show_more_menu", true);
        if (showToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            if (showMoreMenu) {
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(this);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the toolbar.
                moreButton.setVisibility(View.INVISIBLE);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        url = getArguments().getString("url");
        title = getArguments().getString("title");
        setTitleText(title);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, third-party cookies have to be enabled per WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Runs before any page loads, so pages never see these interface names.
        removeJavascriptInterfaces();
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString() + " dnfbox-android");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webViewClient = new PageWebViewClient();
        webView.setWebViewClient(webViewClient);
        chromeClient = new JsChromeClient("HostApp", HostAppBridge.class);
        webView.setWebChromeClient(chromeClient);

        // Wide viewport and overview mode apply only when the URL is empty or lacks that
        // substring.
        if (TextUtils.isEmpty(url) || url.indexOf("huya") < 0) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_DOWN is considered. It is consumed only while a
                // custom view is showing; otherwise back falls through to the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return handleBackPressed();
                    }
                }
                return false;
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so UrlEvents arrive only while the
        // view exists.
        EventBus.getDefault().register(this);

        // No load starts here. needsReload defers it to reloadOnDemand, which runs from onResume
        // and setUserVisibleHint, so a page that is not yet visible waits until it is shown.
        if (TextUtils.isEmpty(url)) {
            showError = true;
        } else {
            needsReload = true;
            loading = true;
            showError = false;
        }
        updateViewState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        // Starts the header animation and calls onRefreshBegin, which reloads the page.
        refreshLayout.autoRefresh(true);
    }

    public void onEventMainThread(HostAppBridge.UrlEvent event) {
        if (event == null || url == null) {
            return;
        }
        // Also matches when the event URL is a substring; for example, event "a.html" matches a
        // fragment url ending in "a.html?x=1".
        if (url.equals(event.url) || url.contains(event.url)) {
            refresh();
        }
    }

    private void reloadOnDemand() {
        // Both checks are needed because setUserVisibleHint can come before resume and onResume
        // can happen while hidden; whichever comes second performs the load.
        if (this.isResumed() && this.getUserVisibleHint()) {
            if (needsReload) {
                Log.v(TAG, "reloadOnDemand " + webView.getUrl());
                needsReload = false;
                loading = true;
                showError = false;
                webView.removeCallbacks(loadTimeoutTask);
                updateViewState();
                // The first load uses the argument URL; later calls reload whatever page is
                // current.
                if (webView.getUrl() == null) {
                    webView.loadUrl(url);
                } else {
                    reloadPage();
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        reloadOnDemand();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Calls WebView.onResume by reflection. Any exception is swallowed, and the reload
            // check still runs.
            Method method = Class.forName("android.webkit.WebView").getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        reloadOnDemand();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            Method method = Class.forName("android.webkit.WebView").getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
        }
        // The pending timeout is removed so that a paused page does not receive a synthetic error.
        webView.removeCallbacks(loadTimeoutTask);
    }

    @Override
    public void onStop() {
        super.onStop();
        // A fullscreen custom view is closed when the fragment stops, which also requests portrait
        // again.
        if (isCustomViewShowing()) {
            hideCustomView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Window fullscreen follows the requested orientation: portrait clears the flag, and any
        // other orientation sets it.
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.iv_more:
                // While the title is still null this only shows a toast. Once a title exists,
                // ShareActivity opens with the title and URL extras.
                showLoadingToast();
                if (title != null) {
                    startActivity(new Intent(getActivity(), ShareActivity.class)
                            .putExtra("title", title).putExtra("url", url));
                }
                break;
        }
    }

    public void showLoadingToast() {
        if (title == null) {
            Toast.makeText(getContext(), "内容加载中，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when closing a custom view consumed the back press; callers handle back
     * themselves otherwise.
     */
    public boolean handleBackPressed() {
        if (isCustomViewShowing()) {
            hideCustomView();
            return true;
        }
        return false;
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    private void removeJavascriptInterfaces() {
        // These interface names are removed only on API 11 and up.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Error comes first. While loading, the page stays visible when the current page differs from
     * the argument URL (for example, before the first load getUrl is null) or during a pull
     * refresh. A reload of the same URL, such as from retry, hides the page behind state 1.
     */
    private void updateViewState() {
        if (showError) {
            stateView.setLoadDataState(4);
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.refreshComplete();
            webView.setVisibility(View.INVISIBLE);
        } else if (loading) {
            // url is dereferenced here, so this loading branch runs only after onViewCreated set
            // loading for a non-empty URL or a page actually started.
            if (!url.equals(webView.getUrl()) || refreshLayout.isRefreshing()) {
                stateView.setLoadDataState(2);
                refreshLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
            } else {
                stateView.setLoadDataState(1);
                refreshLayout.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.INVISIBLE);
            }
        } else {
            stateView.setLoadDataState(2);
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.refreshComplete();
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the current page instead of the argument URL, so a page reached by in-place
     * navigation survives refresh; before any load it falls back to the argument.
     */
    private void reloadPage() {
        if (webView.getUrl() != null) {
            webView.loadUrl(webView.getUrl());
        } else {
            webView.loadUrl(url);
        }
    }

    private boolean isCustomViewShowing() {
        // customView alone decides whether a custom view is considered showing.
        return (customView != null);
    }

    private void hideCustomView() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    private void setFullscreen(boolean enabled) {
        if (enabled) {
            // Enabling locks landscape, sets fullscreen and keep-screen-on, and dims system bars
            // on API 14 and up. Disabling clears those flags and forces portrait; it does not
            // restore any earlier orientation.
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);

            if (Build.VERSION.SDK_INT >= 14) {
                getActivity().getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

        } else {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= 14) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

    }

    private void scheduleRecentUrlsClear() {
        // Runs for 1.5 seconds with unused 500 ms ticks; only onFinish does anything.
        new CountDownTimer(1500, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (recentUrls != null) {
                    recentUrls.clear();
                }
            }

        }.start();
    }

    private String addVfromParam(String url) {
        // Play URLs get the tracking parameters, for example play/42.html becomes
        // play/42.html?vfrom=dnfboxwap&sdkplayer=1, and "&" is used when a query already exists.
        // URLs that already carry them are left unchanged. Adding the parameters and rewriting the
        // domain never both happen.
        if (isHuyaPlayUrl(url) && !url.contains("vfrom=dnfboxwap&sdkplayer=1")) {
            if (url.indexOf("?") < 0) {
                url += "?vfrom=dnfboxwap&sdkplayer=1";
            } else {
                url += "&vfrom=dnfboxwap&sdkplayer=1";
            }
        } else {
            url = rewriteToCnDomain(url);
        }
        return url;
    }

    /**
     * 将匹配的文章及图集地址替换为另一域名
     */
    private String rewriteToCnDomain(String url) {
        // For example, news.portal.example/123/456.html becomes
        // news.portal-mirror.example/123/456.html. replace swaps every occurrence of the host text
        // in the URL, not just the host.
        Pattern pattern = Pattern.compile("news\\.portal\\.example/([0-9]+)/([0-9]+)\\.html");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            url = url.replace("news.portal.example", "news.portal-mirror.example");
        } else {
            pattern = Pattern.compile("gallery\\.portal\\.example/lol/gallery/([0-9]+)\\.html");
            matcher = pattern.matcher(url);
            if (matcher.find()) {
                url = url.replace("gallery.portal.example", "gallery.portal-mirror.example");
            }
        }
        return url;
    }

    private boolean isHuyaPlayUrl(String url) {
        Pattern pattern = Pattern.compile("v\\.huya\\.com/play/([0-9]+)\\.html");
        // Accepts both play/ID.html and play/ID-ID.html.
        Pattern pattern2 = Pattern.compile("v\\.huya\\.com/play/([0-9]+)-([0-9]+)\\.html");
        return pattern.matcher(url).find() || pattern2.matcher(url).find();
    }

    private boolean handleMatchUrl(String url) {
        boolean needHandle = false;
        int matchId = 0;
        String matchName = null;

        // Two link forms are accepted. matcher is reassigned, so the groups read below come from
        // whichever form matched. Greedy group 2 takes the rest of the URL; for example,
        // match_id=7&match_name=A%20B gives id 7 and name "A B".
        Pattern pattern = Pattern.compile("app\\.portal\\.example/match_id=([0-9]+)&match_name=(.+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            needHandle = true;
        } else {
            pattern = Pattern
                    .compile("app\\.portal\\.example/index.php\\?r=match/schedule&match_id=([0-9]+)&match_name=(.+)");
            matcher = pattern.matcher(url);
            if (matcher.find()) {
                needHandle = true;
            }
        }
        if (needHandle) {
            matchId = Integer.parseInt(matcher.group(1));
            try {
                matchName = URLDecoder.decode(matcher.group(2), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            MatchLeagueActivity.start(getActivity(), matchId, matchName);
        }
        return needHandle;
    }
}
