/*
 * Checks the launcher screen's first-run flow with Choreographer frames paused: a splash, then a
 * four-page guide, then the video section, and a second start that skips the guide. The idle
 * helper moves the main looper in 16 ms slices so that paused frames run one at a time, and
 * showsVideo reports which fragment fills the container. The first start must run before the
 * second, because it writes the first-start flag into the "app" preferences that the second start
 * reads.
 */
package com.duowan.lol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.duowan.lol.activity.MainActivity;
import com.duowan.lol.activity.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Moves the clock frame by frame, so animations advance as on a device. */
    static void idle(long millis) {
        // Each 16 ms step is about one frame at 60 Hz. The total is rounded up to whole steps, so
        // 2800 gives 175 steps and 700 gives 44 steps (704 ms); zero or a negative value runs
        // nothing.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static boolean showsVideo(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment;
    }

    @Test
    public void firstStartShowsGuideThenVideoAndSecondStartSkipsGuide() {
        // Frames run only as the test moves the clock, so each fade can be watched.
        ShadowChoreographer.setPaused(true);
        // setup runs create, start and resume, so the splash animation is already scheduled before
        // the clock moves.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager guide = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(View.GONE, guide.getVisibility());

        // Splash fades in for 3 s, then the guide fades in over the splash for 1 s.
        idle(2800);
        // At 2.8 s the 3 s splash has not ended, so the guide is still hidden; by 3.5 s it is
        // visible and the splash is still under it.
        assertEquals(View.GONE, guide.getVisibility());
        idle(700);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_view).getVisibility());
        // By 4.8 s the guide's 1 s fade is over, so the splash is expected to be gone.
        idle(1300);
        assertEquals(View.GONE, activity.findViewById(R.id.splash_view).getVisibility());
        assertEquals(4, guide.getAdapter().getCount());

        // Only the last page ends the guide on tap.
        guide.setCurrentItem(3, false);
        // Lets the pager lay out the last page as a child before the test looks for its click
        // listener.
        idle(100);
        View lastPage = null;
        // Pages are found by their listener, not by index, because the pager's child order need
        // not follow adapter positions; the last match is kept, and if none matches, performClick
        // throws on null.
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) {
                lastPage = guide.getChildAt(i);
            }
        }
        lastPage.performClick();
        idle(1300);
        assertTrue(showsVideo(activity));
        // The splash is expected to be removed from the hierarchy, not just hidden.
        assertNull(activity.findViewById(R.id.splash_view));
        // With a default of true, this passes only if the flag was written as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)
                .getBoolean("is_first_start_app", true));
        // Tears down the first instance so that only the second activity reacts to the later clock
        // moves.
        controller.pause().stop().destroy();

        // Second start: after the splash straight to the video section.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At 3.2 s the splash is over but the 1 s handoff is not, so the video fragment is not
        // shown yet; 1.3 s more brings it in.
        idle(3200);
        assertEquals(View.GONE, second.findViewById(R.id.viewpager).getVisibility());
        assertFalse(showsVideo(second));
        idle(1300);
        assertTrue(showsVideo(second));
    }
}
