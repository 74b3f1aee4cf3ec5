/*
 * Callbacks for playback changes; onSeek carries the seek target and onFullscreenChanged the new
 * mode.
 */
package com.duowan.vhuya.listener;

/**
 * Told by a player view what playback did.
 */
public interface PlaybackListener {
    void onStart();

    void onPause();

    void onSeek(int msec);

    void onComplete();

    void onFullscreenChanged(boolean fullscreen);
}
