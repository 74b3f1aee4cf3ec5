/*
 * Checks the video section's five tabs. Each page is a web fragment built from one entry of the
 * videos_menus array, and the current page is marked by a bold, larger title in the title bar. The
 * first-start flag is written as false beforehand so the guide is skipped and the video fragment
 * follows the splash. assertSelected ties the pager's current item to the tab styling, and drag
 * simulates a horizontal swipe; both rely on main-looper idling to finish page settling. The xhdpi
 * qualifier fixes the density, so dimension resources resolve to stable pixel sizes.
 */
package com.duowan.lol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.lol.R;
import com.duowan.lol.view.ScrollableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class VideoFragmentTest {

    private static void idle(long millis) {
        // Moves the main looper clock forward by the given time and runs every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertSelected(LinearLayout titleBar, ScrollableViewPager pager, int index) {
        assertEquals(index, pager.getCurrentItem());
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            TextView tab = (TextView) titleBar.getChildAt(i);
            // The check compares by identity, so a tab counts as selected only when its typeface
            // is the shared DEFAULT_BOLD instance.
            assertEquals("tab " + i, i == index, tab.getTypeface() == Typeface.DEFAULT_BOLD);
            // A delta of 0 demands exact pixels; getTextSize returns pixels, as
            // getDimensionPixelSize does.
            assertEquals(tab.getResources().getDimensionPixelSize(i == index
                    ? R.dimen.second_toolbar_text_focus_size : R.dimen.second_toolbar_text_size), tab.getTextSize(), 0);
        }
    }

    private static void drag(ScrollableViewPager pager, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The pointer stays at mid-height so that only horizontal movement drives the pager.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Ten moves, 10 ms apart, split the distance evenly: from 0.9w to 0.1w each move goes
        // 0.08w left, and the up event lands 10 ms after the last move.
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
        // Gives the settle animation time to end, so getCurrentItem shows the final page.
        idle(1000);
    }

    @Test
    public void fiveWebTabsSelectedByTapOrSwipe() throws Exception {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).edit()
                .putBoolean("is_first_start_app", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 4.2 s covers the splash and the handoff into the video section.
        idle(4200);
        LinearLayout titleBar = (LinearLayout) activity.findViewById(R.id.ll_title_bar);
        ScrollableViewPager pager = (ScrollableViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(5, titleBar.getChildCount());
        assertEquals(5, pager.getAdapter().getCount());
        assertSelected(titleBar, pager, 0);

        // Each page is a toolbar-less web page for its menu, all five kept alive; the windows its
        // links open show the more button.
        Fragment video = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        String[] menus = activity.getResources().getStringArray(R.array.videos_menus);
        Set<String> urls = new HashSet<String>();
        // Every child fragment must be a WebViewFragment, so any other child fragment fails the
        // check.
        for (Fragment page : video.getChildFragmentManager().getFragments()) {
            assertTrue(page instanceof WebViewFragment);
            assertFalse(page.getArguments().getBoolean("show_toolbar"));
            assertTrue(page.getArguments().getBoolean("show_more_menu"));
            urls.add(page.getArguments().getString("url"));
        }
        // Five distinct URLs show that no two pages share a menu.
        assertEquals(5, urls.size());
        for (String menu : menus) {
            // Each menu name is form-encoded as UTF-8 into the menu query parameter.
            assertTrue(menu, urls.contains("http://videos.example/index.php?r=news/video&menu="
                    + URLEncoder.encode(menu, "UTF-8")));
        }

        // A swipe to the left moves on one page and bolds its title.
        drag(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertSelected(titleBar, pager, 1);

        // A tab tap selects the page at that index, and the idle lets the pager's smooth scroll
        // finish.
        titleBar.getChildAt(2).performClick();
        idle(1000);
        assertSelected(titleBar, pager, 2);
    }
}
