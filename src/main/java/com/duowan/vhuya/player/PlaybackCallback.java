/*
 * VhuyaPlayerView implements this, mostly by passing each call on to its PlayerView.
 */
package com.duowan.vhuya.player;

import com.duowan.vhuya.model.RateInfo.RateItem;

/**
 * The host of a player view: keys and the controller's rate choice act through it, and the
 * player view reports play and pause to it.
 */
public interface PlaybackCallback {
    /**
     * The player view asks to play its current source.
     */
    void notifyPlay();

    /**
     * The implementation answers by refreshing the controller's play state.
     */
    void notifyPause();

    boolean isBuffering();

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void setRate(RateItem rate);
}
