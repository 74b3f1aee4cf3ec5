/*
 * The view renders nothing and setDisplaySize only changes its layout params. Playback is a
 * main-looper tick that adds 1000 ms each second, so Robolectric idle calls set the position
 * exactly. seekTo clamps to 0..duration, and reaching the end reports progress 100 followed by
 * completion.
 */
package com.media.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the live stream renderer: renders nothing, keeps the data source, play state and
 * position (advancing 1 s a second while playing) and reports StreamEvents. A live stream has no
 * length and can't seek; a recorded one names its length in seconds in a "duration" query
 * parameter. Starting without a network reports an error. A live stream cannot hold still, so
 * pause() stops it (event 4) and start() goes on from the kept position.
 */
public class StreamPlayer {
    private final Context context;
    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StreamEvents.Listener listener;
    private String dataSource;
    private boolean autoPlay, playing;
    private long position, duration;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position += 1000;
            if (duration > 0 && position >= duration) {
                position = duration;
                playing = false;
                report(3, position, 100);
                report(2, 0, 0);
            } else {
                report(3, position, 100);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public StreamPlayer(Context context, AttributeSet attrs) {
        this.context = context;
        view = new View(context, attrs);
    }

    public View getView() {
        return view;
    }

    public void setEventListener(StreamEvents.Listener listener) {
        this.listener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * A new source starts at 0; a playing player goes on playing it.
     */
    public void setDataSource(String url) {
        boolean wasPlaying = playing;
        handler.removeCallbacks(tick);
        playing = false;
        dataSource = url;
        position = 0;
        String seconds = Uri.parse(url).getQueryParameter("duration");
        duration = seconds != null ? Long.parseLong(seconds) * 1000 : 0;
        if (wasPlaying || autoPlay) start();
    }

    @SuppressWarnings("deprecation")
    public void start() {
        if (playing || dataSource == null) return;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            report(7, 0, 0);
            return;
        }
        playing = true;
        report(1, 0, 0);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        stopPlaying();
    }

    public void stop() {
        stopPlaying();
    }

    private void stopPlaying() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        report(4, 0, 0);
    }

    public void release() {
        playing = false;
        handler.removeCallbacks(tick);
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return duration > 0;
    }

    public void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, duration));
        report(3, position, 100);
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void resetDisplay() {
        setDisplaySize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
    }

    public void setDisplaySize(int width, int height, int videoWidth, int videoHeight) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    public void setFullscreen(boolean fullscreen) {
        resetDisplay();
    }

    private void report(int type, long arg1, long arg2) {
        if (listener != null) listener.onEvent(new StreamEvents.Event(type, arg1, arg2));
    }
}
