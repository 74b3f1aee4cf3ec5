/*
 * Checks how page links are routed through the WebViewClient's shouldOverrideUrlLoading. Player
 * links launch the fullscreen player, and other links open a new web screen when the page is in
 * new-window mode. Video and news links are rewritten and loaded in place, and match links open
 * the league schedule. The click helper asserts that each link is intercepted, while loaded reads
 * what the view itself last loaded, so an unchanged URL shows that the link went elsewhere. Time
 * is moved by WebViewFragmentTest's shared idle helper.
 */
package com.duowan.lol.activity;

import static com.duowan.lol.activity.WebViewFragmentTest.URL;
import static com.duowan.lol.activity.WebViewFragmentTest.idle;
import static com.duowan.lol.activity.WebViewFragmentTest.start;
import static com.duowan.lol.activity.WebViewFragmentTest.title;
import static com.duowan.lol.activity.WebViewFragmentTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.duowan.vhuya.FullscreenPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlingTest {

    private static void click(WebViewActivity activity, String link) {
        WebView webView = webView(activity);
        // A false return would let the WebView load the link itself, which every case here rules
        // out.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
    }

    private static String loaded(WebViewActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void linksOpenPlayerNewWindowOnceWithinGuard() {
        // The third argument true puts the screen in new-window mode, which the second link relies
        // on.
        WebViewActivity activity = start(URL, null, true);
        click(activity, "http://m.v.huya.com/sdkplay/1234");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenPlayerActivity.class.getName(), intent.getComponent().getClassName());

        String link = "http://127.0.0.1/other.html";
        click(activity, link);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("open_in_new_window", false));
        // The current page stays on URL because the link opened in another activity.
        assertEquals(URL, loaded(activity));

        // the same link within 1.5 s opens once; afterwards again
        idle(1000);
        // Counted from the first open, 1.0 s falls inside a 1.5 s guard, so this repeat is
        // dropped; at 1.6 s the same link opens again.
        click(activity, link);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(600);
        click(activity, link);
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void linksInsideMineHeroOpenWithoutNewWindowFlag() {
        // A bare FragmentActivity hosts the fragments, so only the nesting under MineHeroFragment
        // affects the outcome.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MineHeroFragment hero = new MineHeroFragment();
        activity.getSupportFragmentManager().beginTransaction().add(hero, "hero").commitNow();
        // The page is added as a child of MineHeroFragment, and links opened from there are
        // expected to carry a false new-window extra.
        WebViewFragment page = WebViewFragment.newInstance(URL, null, true, true, true, false);
        hero.getChildFragmentManager().beginTransaction().add(page, "page").commitNow();

        WebView webView = (WebView) page.getView().findViewById(com.duowan.lol.R.id.web_view);
        // The return value is not checked here; only the started intent matters.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/hero.html");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1/hero.html", intent.getStringExtra("url"));
        // With a default of true, this fails if the extra is missing, so it must be present and
        // false.
        assertFalse(intent.getBooleanExtra("open_in_new_window", true));
    }

    @Test
    public void urlRewriting() {
        WebViewActivity activity = start(URL, null, false);
        click(activity, "http://v.huya.com/play/11.html");
        // A bare play page gets two query parameters appended after ?, and a URL that already has
        // a query gets them after &.
        assertEquals("http://v.huya.com/play/11.html?vfrom=dnfboxwap&sdkplayer=1", loaded(activity));
        click(activity, "http://v.huya.com/play/11-2.html?a=1");
        assertEquals("http://v.huya.com/play/11-2.html?a=1&vfrom=dnfboxwap&sdkplayer=1", loaded(activity));
        // A link that already has both parameters is left as is, so they are never doubled.
        click(activity, "http://v.huya.com/play/12.html?vfrom=dnfboxwap&sdkplayer=1");
        assertEquals("http://v.huya.com/play/12.html?vfrom=dnfboxwap&sdkplayer=1", loaded(activity));
        // Article and gallery paths of this shape move to the mirror host with the path kept; the
        // list page further down stays on its own host.
        click(activity, "http://news.portal.example/201501/123.html");
        assertEquals("http://news.portal-mirror.example/201501/123.html", loaded(activity));
        click(activity, "http://gallery.portal.example/lol/gallery/77.html");
        assertEquals("http://gallery.portal-mirror.example/lol/gallery/77.html", loaded(activity));
        click(activity, "http://news.portal.example/lol/list.html");
        assertEquals("http://news.portal.example/lol/list.html", loaded(activity));
        // None of the rewritten links starts another activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void matchLinksOpenTheLeagueSchedule() {
        WebViewActivity activity = start(URL, null, false);
        // match_name is percent-encoded UTF-8, and the title extra is expected in decoded form.
        click(activity, "http://app.portal.example/index.php?r=match/schedule&match_id=42&match_name=LPL%20%E6%98%A5%E5%AD%A3");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchLeagueActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("LPL 春季", intent.getStringExtra("title"));
        assertEquals(URL, loaded(activity));

        // This link has no r= route and no ?, yet its parameters are still picked up, so they are
        // expected to be found anywhere in the string.
        click(activity, "http://app.portal.example/match_id=7&match_name=LCK");
        Intent second = shadowOf(activity).getNextStartedActivity();
        assertEquals("LCK", second.getStringExtra("title"));

        // the schedule screen shows the league's page under its name
        WebViewActivity league = Robolectric.buildActivity(MatchLeagueActivity.class, intent).setup().get();
        assertEquals("LPL 春季", title(league));
        // The captured intent is replayed to build the schedule screen directly; it titles itself
        // with the league name, and its loaded URL keeps the route and match_id but drops
        // match_name.
        assertTrue(loaded(league).endsWith("r=match/schedule&match_id=42"));
    }
}
