/*
 * Creates a PlayerView that fills the frame, plus a ControllerView, and wires them together. The
 * controller sends playback commands straight to the PlayerView. Rate choices and key actions come
 * to this view, which passes them on to the PlayerView. setRates is where a room's streams enter.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.vhuya.model.RateInfo.RateItem;

import java.util.List;

/**
 * Joins a PlayerView and its ControllerView: the controller drives the player view, and the
 * player view's keys and play requests come back here.
 */
public class VhuyaPlayerView extends FrameLayout implements PlaybackCallback {
    private final PlayerView playerView;
    private final ControllerView controllerView;

    public VhuyaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerView = new PlayerView(context);
        addView(playerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Not inline: attachTo puts the controller over the player's video view.
        controllerView = new ControllerView(context);
        // Commands from the controller go to the PlayerView directly, while the PlaybackCallback
        // calls come through this class.
        controllerView.setControllerListener(playerView);
        controllerView.setPlaybackCallback(this);
        playerView.setPlayerControl(this);
        playerView.setControllerView(controllerView);
    }

    /**
     * Shows the rates; the first one plays.
     */
    public void setRates(List<RateItem> rates) {
        controllerView.setRates(rates);
    }

    @Override
    public void notifyPlay() {
        // A new source waits at its start: mark it seeking so that onPlay starts it and, once it
        // plays, it goes on from lastPosition.
        playerView.playState = playerView.stateSeeking;
        playerView.onPlay();
    }

    @Override
    public void notifyPause() {
        controllerView.updatePlayState();
    }

    /**
     * The stream's own buffering, not the loading view that also shows while a rate loads.
     */
    @Override
    public boolean isBuffering() {
        return playerView.buffering;
    }

    @Override
    public boolean isPlaying() {
        return playerView.isPlaying();
    }

    /**
     * play, pause and stop pass straight through, unlike notifyPlay, which sets the play state
     * first.
     */
    @Override
    public void play() {
        playerView.onPlay();
    }

    @Override
    public void pause() {
        playerView.onPause();
    }

    @Override
    public void stop() {
        playerView.stop();
    }

    @Override
    public void setRate(RateItem rate) {
        // Only the rate's url is used; a null rate throws NullPointerException here.
        playerView.switchVideo(rate.getUrl());
    }
}
