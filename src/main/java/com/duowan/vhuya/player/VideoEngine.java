/*
 * Wraps one MediaPlayer and its SurfaceView in a small state machine. setDataSource resets the
 * player and prepares it asynchronously; onPrepared marks it prepared and starts it if autoplay
 * was requested. start, pause, stop and seekTo act only in the states that allow them. While the
 * video plays, a main-thread task reports PROGRESS every second, and the player's callbacks become
 * PlayerEvents for one listener.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Plays a url with Android's MediaPlayer on a SurfaceView and reports PlayerEvents. After
 * stop() or an error, start() loads the source again.
 */
public class VideoEngine implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    private final SurfaceView surfaceView;
    /**
     * One player serves every source: setDataSource resets it instead of creating a new one, and
     * only release() frees it.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so the progress task runs on the UI thread whichever thread posted
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerEvents.EventListener listener;
    private String dataSource;
    /**
     * prepared holds from onPrepared until stop, an error, a new source or release. stopped means
     * start() must load the source again, autoPlay tells onPrepared to start, and surfaceReady
     * says whether the holder has a surface.
     */
    private boolean prepared, stopped, autoPlay, surfaceReady;
    /**
     * Share of the source downloaded, in percent.
     */
    private int downloadPercent;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            // Reschedules itself every second until pause, stop, completion, an error or a new
            // source removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public VideoEngine(Context context) {
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    public View getView() {
        return surfaceView;
    }

    public void setEventListener(PlayerEvents.EventListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url, boolean autoPlay) {
        dataSource = url;
        this.autoPlay = autoPlay;
        prepared = false;
        stopped = false;
        downloadPercent = 0;
        handler.removeCallbacks(progressTask);
        // MediaPlayer accepts a data source only when idle, and reset returns it there from any
        // state; the old source's progress task is cancelled just before.
        mediaPlayer.reset();
        try {
            if (surfaceReady) mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            stopped = true;
            report(PlayerEvents.ERROR, MediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    public void start() {
        // Three cases: a prepared player plays now, a stopped one reloads with autoplay, and
        // anything else is still preparing. For example, after stop(), start() calls
        // setDataSource(dataSource, true), and onPrepared then starts the video from the
        // beginning.
        if (prepared) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                report(PlayerEvents.STARTED, 0, 0);
                // Posted rather than run directly, so the first PROGRESS arrives on a later pass
                // of the main loop, after STARTED.
                handler.post(progressTask);
            }
        } else if (stopped) {
            setDataSource(dataSource, true);
        } else {
            // Still preparing: start once prepared.
            autoPlay = true;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
        }
    }

    public void stop() {
        // A stopped MediaPlayer must be prepared again before it can play, which is why stopped is
        // set and start() reloads.
        if (prepared) {
            mediaPlayer.stop();
            prepared = false;
            stopped = true;
            handler.removeCallbacks(progressTask);
            report(PlayerEvents.STOPPED, 0, 0);
        }
    }

    public void seekTo(int msec) {
        if (prepared) mediaPlayer.seekTo(msec);
    }

    public void release() {
        // Removing the surface callback and the listener keeps later surface events away from the
        // freed player, and no event goes out after release.
        surfaceView.getHolder().removeCallback(this);
        handler.removeCallbacks(progressTask);
        listener = null;
        prepared = false;
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Fits the surface to width x height inside the host; the video buffer keeps its own size.
     */
    public void setDisplaySize(int width, int height, int videoWidth, int videoHeight) {
        // The surface must already have a parent, because getLayoutParams() is null until the view
        // is added.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        surfaceView.setLayoutParams(params);
        surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
    }

    /**
     * The host has just changed size, so the surface fills it again.
     */
    public void setFullscreen(boolean fullscreen) {
        setDisplaySize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before the reports, so a listener that calls start, seekTo or getDuration while
        // handling them finds the player ready.
        prepared = true;
        report(PlayerEvents.PREPARED, 0, 0);
        report(PlayerEvents.READY, 0, 0);
        if (autoPlay) start();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Stalls show as an empty buffer until playback goes on.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            report(PlayerEvents.BUFFERING, 0, 0);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            report(PlayerEvents.BUFFERING, 100, 0);
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        downloadPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        // Sends a last PROGRESS with the final position before COMPLETED. prepared stays true, so
        // start() replays without reloading.
        reportProgress();
        report(PlayerEvents.COMPLETED, 0, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        stopped = true;
        handler.removeCallbacks(progressTask);
        report(PlayerEvents.ERROR, what, extra);
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        report(PlayerEvents.SEEK_COMPLETED, 0, 0);
        reportProgress();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width > 0 && height > 0) report(PlayerEvents.VIDEO_SIZE, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Covers a surface that arrives after setDataSource; setDataSource covers the opposite
        // order.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        mediaPlayer.setDisplay(null);
    }

    private void reportProgress() {
        report(PlayerEvents.PROGRESS, getCurrentPosition(), downloadPercent);
    }

    private void report(int type, int arg1, int arg2) {
        if (listener != null) listener.onEvent(new PlayerEvents.PlayerEvent(type, arg1, arg2));
    }
}
