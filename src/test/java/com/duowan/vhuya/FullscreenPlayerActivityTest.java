/*
 * End-to-end Robolectric tests of FullscreenPlayerActivity against a real local HTTP server that
 * serves room-info JSON files from stubs/roominfo; the activity's static roomInfoUrl is pointed at
 * it once for the whole class. Each test opens a room through start(), the same way an outside
 * link would, and then polls until the rate label shows or a toast appears. It then drives the
 * player view with clicks, key events, touches and connectivity changes. Time is advanced with
 * idle() on the main looper's fake clock, so the positions checked in these tests move in exact
 * steps.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.model.RateInfo.RateItem;
import com.duowan.vhuya.player.PlayerView;
import com.duowan.vhuya.player.VhuyaPlayerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayerActivityTest {
    /**
     * Shared by every test in the class: it is started once in startServer and destroyed in
     * stopServer.
     */
    private static Process server;
    /**
     * Both fields are replaced on each open(), so a test that opens a second room must read them
     * again.
     */
    private Activity activity;
    private PlayerView player;

    /** The room-info stand-in: stubs/roominfo served on 127.0.0.1. */
    @BeforeClass
    public static void startServer() throws Exception {
        // Binding port 0 lets the OS choose a free port, and the socket is closed so the python
        // process can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        // Requires python3 on the PATH. The merged output is discarded, so the child process never
        // stalls on a full pipe.
        server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                "--directory", new File("stubs/roominfo").getAbsolutePath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Retries the connect up to 102 times, 100 ms apart (about 10 s), until the server
        // accepts; on the last failure the connect exception is rethrown.
        for (int i = 0; ; i++) {
            try {
                new Socket("127.0.0.1", port).close();
                break;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(100);
            }
        }
        // http.server ignores the query string and serves stubs/roominfo/<first argument>.json, so
        // a room without a file (such as "404") gets an HTTP 404.
        FullscreenPlayerActivity.roomInfoUrl = "http://127.0.0.1:" + port + "/%s.json?appid=%s";
    }

    @AfterClass
    public static void stopServer() {
        // Without this the python process would outlive the test JVM.
        server.destroy();
    }

    /** Opens the room as the sdkplay link does and waits for the rates. */
    private void open(String roomId) throws Exception {
        // start() needs a launching activity. Robolectric only records the intent it starts, so
        // the real activity is then built from getNextStartedActivity().
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FullscreenPlayerActivity.start(host, "lolboxandroidapp", roomId);
        activity = Robolectric.buildActivity(FullscreenPlayerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The room info arrives over a real socket in wall-clock time, so each pass both runs the
        // looper and sleeps; 250 passes of 20 ms give it up to 5 s. The loop ends early on success
        // (rate label shown) or failure (a toast).
        for (int i = 0; i < 250 && view(R.id.tv_rate).getVisibility() != View.VISIBLE
                && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The PlayerView is the first child of the vhuya_player_view container, not the container
        // itself.
        player = (PlayerView) ((ViewGroup) activity.findViewById(R.id.vhuya_player_view)).getChildAt(0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Advances the looper's fake clock, running every task that falls due within ms.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A click on the rate label opens a popup. Its content is read back as the app's most recent
     * PopupWindow, and it must be a RadioGroup.
     */
    private RadioGroup showRates() {
        view(R.id.tv_rate).performClick();
        return (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void roomRatesShowAndFirstPlays() throws Exception {
        open("10086");
        RadioGroup rates = showRates();
        // Room 10086 offers three rates. The first one, 超清, is chosen and played, as the next
        // assertions show.
        assertEquals(3, rates.getChildCount());
        assertEquals("高清", ((RadioButton) rates.getChildAt(1)).getText().toString());
        assertEquals("超清", ((TextView) view(R.id.tv_rate)).getText().toString());
        assertTrue(player.isPlaying());
        assertEquals("rtmp://live.example/lol/10086_1200", player.dataSource);
        // The progress bar is found through the error tip's parent because the two are siblings
        // inside the controller.
        assertEquals(View.GONE, ((View) view(R.id.tv_error_tip).getParent()).findViewById(R.id.progress_bar)
                .getVisibility()); // the controller's loading view
        // New rates replace the old ones in the popup.
        ((VhuyaPlayerView) view(R.id.vhuya_player_view)).setRates(
                Collections.singletonList(new RateItem("1", "超清", "rtmp://live.example/lol/10086_1200")));
        // setRates replaces the rates instead of adding to them: the popup drops from 3 items to
        // 1.
        assertEquals(1, showRates().getChildCount());

        // A room the server does not have: a toast, nothing plays.
        open("404");
        // The new activity replaces the old one, and the server's 404 turns into the room-info
        // error toast.
        assertEquals(activity.getString(R.string.vhuya_room_info_error), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isPlaying());
    }

    @Test
    public void playPauseResumesAndBarsHide() throws Exception {
        open("10086");
        // The bars are shown as soon as the room opens.
        assertEquals(View.VISIBLE, view(R.id.rl_bottom_bar).getVisibility());
        idle(2000);
        int position = player.getCurrentPosition();
        view(R.id.btn_play).performClick();
        assertFalse(player.isPlaying());
        assertFalse(view(R.id.btn_play).isSelected());
        idle(3000);
        // While paused the position stays frozen through 3 s of fake time.
        assertEquals(position, player.getCurrentPosition());
        view(R.id.btn_play).performClick();
        assertTrue(player.isPlaying());
        assertTrue(view(R.id.btn_play).isSelected());
        idle(2500);
        // Only 2000 is added after 2500 ms because the position moves in whole-second steps: ticks
        // fall due at 1000 and 2000, and the third would come at 3000.
        assertEquals(position + 2000, player.getCurrentPosition());
        // 5 s after the last show, the bars go.
        idle(2500);
        // The play click was the last thing to show the bars, and 2500 + 2500 ms have passed since
        // it.
        assertEquals(View.GONE, view(R.id.rl_top_bar).getVisibility());
        assertEquals(View.GONE, view(R.id.rl_bottom_bar).getVisibility());
    }

    @Test
    public void seekBarSeeksWhenStreamCan() throws Exception {
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        open("20000"); // recorded, 600 s
        SeekBar bar = (SeekBar) view(R.id.seekbar);
        // A DPAD_RIGHT press on a SeekBar moves it by its key increment, which defaults to max/20:
        // 600000 / 20 = 30000 ms.
        bar.onKeyDown(right.getKeyCode(), right);
        assertEquals(30000, player.getCurrentPosition());
        // Secondary progress is the buffered amount, and here it covers the whole 600 s.
        assertEquals(600000, bar.getSecondaryProgress()); // all buffered
        open("10086"); // live
        idle(1000);
        // The earlier bar belongs to the old activity, so it must be looked up again.
        bar = (SeekBar) view(R.id.seekbar);
        bar.onKeyDown(right.getKeyCode(), right);
        // The live stream can't seek, so the key press leaves the position at the 1000 ms that
        // playback had reached.
        assertEquals(1000, player.getCurrentPosition());
    }

    @Test
    public void rateSwitchErrorRetryAndBack() throws Exception {
        open("10086");
        ((RadioButton) showRates().getChildAt(2)).performClick();
        // The third popup item switches the source to the 500 stream and the label follows it.
        assertEquals("rtmp://live.example/lol/10086_500", player.dataSource);
        assertEquals("流畅", ((TextView) view(R.id.tv_rate)).getText().toString());
        assertTrue(player.isPlaying());

        // No network when playing again: the tip; a tap on it retries.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored for the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The first click pauses playback, so the second click below starts it again while no
        // network is present.
        view(R.id.btn_play).performClick();
        shadowOf(cm).setActiveNetworkInfo(null);
        view(R.id.btn_play).performClick();
        TextView tip = (TextView) view(R.id.tv_error_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Losing the network while starting shows the generic unknown-error text.
        assertEquals(activity.getString(R.string.player_error_text_unknown), tip.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        tip.performClick();
        // The tap hides the tip and plays again because the network was restored first.
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(player.isPlaying());

        view(R.id.btn_back).performClick();
        // Back releases the player (it is no longer ready) as well as finishing the activity.
        assertFalse(player.isReady());
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorWhileRateLoadsShowsTipAndRetryGoesOn() throws Exception {
        open("20000"); // recorded, 600 s
        idle(3000);
        // 3000 ms of fake time put the recorded stream at 3000.
        int position = player.getCurrentPosition();
        assertTrue(position > 0);
        // No network when a rate is picked: the tip instead of the loading view.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ((RadioButton) showRates().getChildAt(1)).performClick();
        TextView tip = (TextView) view(R.id.tv_error_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The error tip takes the place of the loading view, which is hidden even though a rate
        // load is in progress.
        assertEquals(View.GONE, ((View) tip.getParent()).findViewById(R.id.progress_bar).getVisibility());
        // With the network back a tap plays on from where the stream stopped.
        shadowOf(cm).setActiveNetworkInfo(network);
        tip.performClick();
        assertTrue(player.isPlaying());
        // The retry loads the 500-rate replay URL that was picked, and its duration parameter
        // makes it seekable.
        assertEquals("http://replay.example/lol/20000_500.flv?duration=600", player.dataSource);
        // The position after the retry equals the one reached before the switch, not 0 on the new
        // source.
        assertEquals(position, player.getCurrentPosition());
    }

    /**
     * Sends a tap when toY equals y. Otherwise it sends a drag with two moves, through the
     * midpoint to toY, over 100 ms of event time.
     */
    private void touch(float x, float y, float toY) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toY != y) {
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        }
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
        idle(400);
        // The sleep keeps consecutive touch() calls from being taken as one double tap.
        Thread.sleep(350); // taps are told apart by the wall clock
    }

    private boolean key(int keyCode) {
        // Returns whether the activity consumed the key.
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void gesturesAndKeys() throws Exception {
        open("10086");
        // Display.getWidth/getHeight are deprecated, hence the suppression on the test.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        View bar = view(R.id.rl_top_bar);
        touch(width / 2, height / 2, height / 2);
        // A tap on the middle toggles the bars: the first hides them (they were shown on open) and
        // the second shows them again.
        assertEquals(View.GONE, bar.getVisibility());
        touch(width / 2, height / 2, height / 2);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Up a quarter of the height on the right third: volume up by half the range.
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        touch(width * 5 / 6, height / 2, height / 4);
        // A quarter-height drag adds half the range, so a drag across the full height would cover
        // twice the volume range.
        assertEquals(2 + audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Down an eighth on the left third: brightness from 0.5 to 0.25.
        touch(width / 6, height / 2, height * 5 / 8);
        // An eighth of the height takes off 0.25, so a full-height drag spans 2.0 in brightness.
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0.02f);
        touch(width / 2, height / 2, height / 4); // the middle does neither
        // Only brightness is checked for the middle-third drag.
        assertEquals(0.25f, activity.getWindow().getAttributes().screenBrightness, 0.02f);

        // The play/pause key is consumed and toggles playback.
        assertTrue(key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertFalse(player.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        // Back pauses the player and finishes the activity.
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(player.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
