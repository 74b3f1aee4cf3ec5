/*
 * Robolectric test of MediaPlayerView paired with ControllerView, wired up as in ExampleActivity
 * and driven by ShadowMediaPlayer. The shadow plays a registered 60 s clip with an error scheduled
 * at 30 s. The single test runs in order: autoplay, pause and resume, key seek, double-tap
 * fullscreen and back, then the error tip and its retry. Every step advances the main looper's
 * fake clock, so positions are exact.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.duowan.vhuya.player.ControllerView;
import com.duowan.vhuya.player.MediaPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerViewTest {
    /**
     * Nothing is fetched from this URL: ShadowMediaPlayer plays whatever MediaInfo was registered
     * for this data source.
     */
    private static final String URL = "http://127.0.0.1/clip.mp4";

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The two downs are 100 ms apart in event time (ups at +50 and +150), so the pair falls within
     * the double-tap window.
     */
    private void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) { // two taps within 300 ms
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 100, 100, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
    }

    /** The README example, its layout built in code as the inflater would. */
    public static class ExampleActivity extends Activity {
        /**
         * Package-private so the test can reach the views directly.
         */
        MediaPlayerView video;
        ControllerView controller;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.addView(video = new MediaPlayerView(this, null));
            frame.addView(controller = new ControllerView(this, null));
            // The fixed 220 px height is what the inline layout must return to when fullscreen
            // ends.
            setContentView(frame, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 220));
            // The wiring goes both ways: controller actions go to the video, and the video updates
            // the controller.
            controller.setControllerListener(video);
            video.setControllerView(controller);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // Loading waits until the window is attached, which setup() does, so playback is
            // prepared once the activity is visible.
            video.loadVideo(URL);
        }
    }

    @Test
    public void playsUrlWithInlineController() {
        // 60000 ms long with a preparation delay of 0.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // The error fires when playback reaches 30000 ms.
        info.scheduleErrorAtOffset(30000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        MediaPlayerView video = activity.video;
        ControllerView controller = activity.controller;
        idle(1000);
        assertTrue(video.isPlaying());
        assertEquals(60000, video.getDuration());
        View play = controller.findViewById(R.id.btn_play);
        assertTrue(play.isSelected());

        // Pause holds the position, play goes on from it.
        play.performClick();
        assertFalse(video.isPlaying());
        int position = video.getCurrentPosition();
        idle(2000);
        assertEquals(position, video.getCurrentPosition());
        play.performClick();
        idle(2000);
        assertEquals(position + 2000, video.getCurrentPosition());

        SeekBar bar = (SeekBar) controller.findViewById(R.id.seekbar);
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The seek bar's max is 60000, so the default key increment is 60000 / 20 = 3000.
        int target = bar.getProgress() + 3000;
        bar.onKeyDown(right.getKeyCode(), right);
        // Lets the seek, posted on the looper, finish before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(target, video.getCurrentPosition());

        // Double tap enters fullscreen, back leaves it first.
        doubleTap(video);
        assertTrue(video.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // While fullscreen, back is consumed and returns to the inline layout instead of finishing
        // the activity.
        assertTrue(video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(video.fullscreen);
        assertEquals(220, ((View) video.getParent()).getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        assertTrue(video.isPlaying());

        // An error shows the tip; a tap on it plays again and the tip goes.
        idle(30000 - video.getCurrentPosition());
        View tip = controller.findViewById(R.id.tv_error_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(video.isPlaying());
        tip.performClick();
        // Gives the player time to prepare and start again after the tap.
        idle(500);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, tip.getVisibility());

        video.showSeek(20000);
        // showSeek moves the bar to the given position.
        assertEquals(20000, bar.getProgress());
        video.onBack();
        video.stop();
    }
}
