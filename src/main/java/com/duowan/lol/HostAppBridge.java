/*
 * Turns a page's refresh request into a UrlEvent posted on the default EventBus, where every
 * subscriber registered for UrlEvent receives the url.
 */
package com.duowan.lol;

import android.webkit.WebView;

import de.greenrobot.event.EventBus;

/**
 * Methods a page may call on the injected "HostApp" object (see WebViewFragment.JsChromeClient).
 */
public class HostAppBridge {

    /** Asks every open page whose url matches {@code url} to refresh. */
    public static void refreshPage(WebView webView, String url) {
        EventBus.getDefault().post(new UrlEvent(url));
    }

    public static class UrlEvent {
        /**
         * The url from the request, passed on unchanged.
         */
        public String url;

        public UrlEvent(String url) {
            this.url = url;
        }
    }
}
