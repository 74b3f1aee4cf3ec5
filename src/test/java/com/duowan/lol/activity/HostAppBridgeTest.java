/*
 * Checks the JavaScript bridge between two open web screens. The progress callback injects a
 * HostApp object into the page, and a prompt that carries a JSON call is answered natively. A
 * refreshPage call sent from one page starts pull-to-refresh on every open page whose URL matches
 * the argument: here that is the schedule page, not the sender. Both activities stay alive, so the
 * bridge is expected to reach screens other than the caller.
 */
package com.duowan.lol.activity;

import static com.duowan.lol.activity.WebViewFragmentTest.start;
import static com.duowan.lol.activity.WebViewFragmentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.duowan.lol.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostAppBridgeTest {

    private static boolean refreshing(WebViewActivity activity) {
        return ((PtrFrameLayout) activity.findViewById(R.id.ptr_frame_layout)).isRefreshing();
    }

    @Test
    public void pageCallRefreshesMatchingPages() {
        WebViewActivity schedule = start("http://127.0.0.1/match/list.html?day=1", null, false);
        WebViewActivity news = start("http://127.0.0.1/news.html", null, false);
        WebView webView = webView(news);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();

        // A progress of 30 is enough to trigger the injection, and the last evaluated script is
        // expected to be the bridge.
        chrome.onProgressChanged(webView, 30);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window.HostApp=o") && js.contains("o.refreshPage=function(){return prompt("));

        // A one-element array lets the anonymous receiver write back a result that the test can
        // read.
        final boolean[] confirmed = {false};
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = r.getResult();
            }
        });
        // The argument has no scheme and no query, yet the page loaded with a query still matches,
        // so matching is expected to ignore both.
        String call = "{\"method\":\"refreshPage\",\"args\":[\"127.0.0.1/match/list.html\"]}";
        // The prompt must be reported as handled (true) and its result confirmed, which sets
        // confirmed.
        assertTrue(chrome.onJsPrompt(webView, "http://127.0.0.1/news.html", call, "", result));
        assertTrue(confirmed[0]);
        assertTrue(refreshing(schedule));
        // The refresh reloads the page's own URL, query string included.
        assertEquals("http://127.0.0.1/match/list.html?day=1", shadowOf(webView(schedule)).getLastLoadedUrl());
        assertFalse(refreshing(news));
    }
}
