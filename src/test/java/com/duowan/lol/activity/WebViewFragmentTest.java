/*
 * Checks a single web screen in WebViewActivity: the loading overlay through its states, the title
 * from the page or the caller, pull-to-refresh, the 30 s load timeout and retry, the back key
 * leaving fullscreen video, and the more button that shares once a title is known. The static
 * helpers start, idle, webView, title and URL are also used by the bridge and link tests, so
 * changing them changes those tests too. Page callbacks are invoked directly on the shadow's
 * WebViewClient and WebChromeClient instead of loading real pages. The overlay states seen are 1
 * while loading, 2 after a retried load and 4 on error.
 */
package com.duowan.lol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.duowan.lol.HostAppBridge;
import com.duowan.lol.R;
import com.duowan.lol.view.LoadDataStateView;

import de.greenrobot.event.EventBus;
import duowan.com.sharesdk.ShareActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {
    static final String URL = "http://127.0.0.1/page.html";

    static WebViewActivity start(String url, String title, boolean openInNewWindow) {
        // Builds the intent through the activity's own factory, so the extra keys match what the
        // activity reads; only the URL, title and new-window flag vary between tests.
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, title,
                true, true, openInNewWindow, false);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs tasks one by one, 1 ms apart, so that PtrFrameLayout's scroll animation (post(this) until done) ends. */
    private static void step(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        // getNextScheduledTaskTime is zero when nothing is queued, which ends the loop, and tasks
        // due after end stay pending. The 1 ms advance after each task lets a self-reposting
        // animation see time pass, so 2000 ms allows about 2000 tasks.
        for (long next; (next = looper.getNextScheduledTaskTime().toMillis()) != 0 && next <= end; ) {
            looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    static WebView webView(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    static String title(WebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void pull(View view, float distance) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at y 10 and moves straight down in ten even steps: a distance of 600
        // gives 60 px per move and ends at y 610.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    @Test
    public void pageLoadsShowsTitleRefreshesAndLeavesFullscreenVideo() {
        WebViewActivity activity = start(URL, null, false);
        WebView webView = webView(activity);
        LoadDataStateView stateView = (LoadDataStateView) activity.findViewById(R.id.load_data_state_view);
        PtrFrameLayout ptr = (PtrFrameLayout) activity.findViewById(R.id.ptr_frame_layout);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The activity loads its URL during setup, before any callback is run.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        client.onPageStarted(webView, URL, null);
        // onPageStarted alone puts the overlay into state 1 with its loading view visible.
        assertEquals(1, stateView.getLoadDataState());
        assertEquals(View.VISIBLE, stateView.findViewById(R.id.ll_loading_view).getVisibility());
        chrome.onReceivedTitle(webView, "Page title");
        assertEquals("Page title", title(activity));
        client.onPageFinished(webView, URL);
        // After onPageFinished the overlay is hidden and the page is shown.
        assertEquals(View.GONE, stateView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // pull-to-refresh reloads; the page finishes loading and the header closes
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // The callbacks set just before make the refresh's reload report success, so the header
        // can close.
        pull(ptr, 600);
        assertTrue(ptr.isRefreshing());
        // A refresh keeps the loading overlay hidden, unlike the first load.
        assertEquals(View.GONE, stateView.getVisibility());
        // step is used rather than idle so the header's scroll-back animation gets its own clock
        // ticks.
        step(2000);
        assertFalse(ptr.isRefreshing());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // the back key first leaves the page's fullscreen video
        final boolean[] hidden = {false};
        View video = new View(activity);
        // Showing a custom view hides the page, and the callback records whether the activity
        // later releases it.
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertEquals(View.GONE, webView.getVisibility());
        // The first back press only leaves fullscreen: it calls the callback, detaches the view
        // and shows the page again, without finishing.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(activity.isFinishing());
        // The toolbar's back button still finishes the activity.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorOverlayTimeoutAndRetry() {
        WebViewActivity activity = start(URL, null, false);
        WebView webView = webView(activity);
        LoadDataStateView stateView = (LoadDataStateView) activity.findViewById(R.id.load_data_state_view);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        View errorView = stateView.findViewById(R.id.ll_error_view);

        // no answer within 30 s
        client.onPageStarted(webView, URL, null);
        // The state is still loading at 29 s. At 30 s the timeout sets the error state and makes
        // the page invisible rather than gone.
        idle(29000);
        assertEquals(1, stateView.getLoadDataState());
        idle(1000);
        assertEquals(4, stateView.getLoadDataState());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // a tap retries: loading overlay, the page loads again
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Successful callbacks are set before the tap, so the retry's reload reaches state 2
        // within 100 ms and shows the page again.
        errorView.performClick();
        assertEquals(1, stateView.getLoadDataState());
        idle(100);
        assertEquals(2, stateView.getLoadDataState());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // A reported load error sets the error state at once, without waiting for the timeout.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", URL);
        assertEquals(4, stateView.getLoadDataState());

        // without a url the error stays, retry or not
        activity = start(null, null, false);
        // A null URL shows the error state at once; a retry tap keeps it, and nothing is ever
        // loaded.
        stateView = (LoadDataStateView) activity.findViewById(R.id.load_data_state_view);
        assertEquals(4, stateView.getLoadDataState());
        stateView.findViewById(R.id.ll_error_view).performClick();
        assertEquals(4, stateView.getLoadDataState());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        // An empty log under EventBus's tag means posting a URL event here raised nothing that
        // EventBus logs, such as a subscriber exception.
        EventBus.getDefault().post(new HostAppBridge.UrlEvent("http://127.0.0.1/other.html"));
        assertTrue(ShadowLog.getLogsForTag(EventBus.TAG).isEmpty());

        // made in code, the overlay works as well
        stateView = new LoadDataStateView(activity);
        // A view built from just a context must still find its error child and show it in state 4.
        stateView.setLoadDataState(4);
        assertEquals(View.VISIBLE, stateView.findViewById(R.id.ll_error_view).getVisibility());
    }

    @Test
    public void moreButtonToastsUntilTitledThenShares() {
        WebViewActivity activity = start(URL, null, false);
        View more = activity.findViewById(R.id.iv_more);
        more.performClick();
        // Before a title arrives, the more button only shows a toast and starts nothing.
        assertEquals("内容加载中，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(webView(activity)).getWebChromeClient().onReceivedTitle(webView(activity), "Page title");
        more.performClick();
        // Once a title is known, the share screen gets the title and the page URL as extras.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Page title", share.getStringExtra("title"));
        assertEquals(URL, share.getStringExtra("url"));

        // a given title is kept over the page's
        activity = start(URL, "Given", false);
        // A title passed in at start wins over the page's title, both on screen and when sharing.
        shadowOf(webView(activity)).getWebChromeClient().onReceivedTitle(webView(activity), "Page title");
        assertEquals("Given", title(activity));
        activity.findViewById(R.id.iv_more).performClick();
        assertEquals("Given", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
    }
}
