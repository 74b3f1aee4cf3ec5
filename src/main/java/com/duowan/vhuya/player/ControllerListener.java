/*
 * Playback commands a controller sends to the view that plays; VhuyaPlayerView hands its
 * PlayerView to the controller in this role.
 */
package com.duowan.vhuya.player;

/**
 * Playback that a controller drives; the player views implement it.
 */
public interface ControllerListener {
    boolean isPlaying();

    boolean isReady();

    void loadVideo(String dataSource);

    /**
     * VhuyaPlayerView.setRate calls this with the chosen rate's url.
     */
    void switchVideo(String dataSource);

    /**
     * 播放或继续播放
     */
    void onPlay();

    void onPause();

    void stop();

    void seekTo(int position);

    void setFullscreen(boolean fullscreen);

    /**
     * Releases the player; the view plays nothing afterwards.
     */
    void onBack();
}
