/*
 * Hosts a VideoEngine view inside the base player view and turns its events into base-class
 * callbacks and controller updates. onInit must run first: it creates the engine, adds its view
 * and registers the event listener. onAttached then binds the controller to that view, and onBack
 * releases the engine and clears the field. The shared lastPosition is saved by stop() and
 * switchVideo() and sought to again when the engine reports READY.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.duowan.vhuya.util.DebugLogger;

public class MediaPlayerView extends BasePlayerView implements ControllerListener {

    /**
     * Set in onInit and nulled in onBack, so members that use it without a null check rely on
     * onInit having run and onBack not yet.
     */
    private VideoEngine player;

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPlayerView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInit() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        player = new VideoEngine(getContext());
        addView(player.getView(), layoutParams);
        player.setEventListener(new PlayerEvents.EventListener() {
            @Override
            public void onEvent(PlayerEvents.PlayerEvent event) {
                // Each engine event maps to one base-class hook or controller update; types not
                // listed are ignored.
                switch (event.type) {
                case PlayerEvents.STARTED:
                    play();
                    break;
                case PlayerEvents.PREPARED:
                    if (controllerView != null) {
                        controllerView.setLoadingViewVisibility(false);
                        controllerView.setErrorViewVisibility(false, null);
                        controllerView.setControllerEnabled(true);
                        controllerView.setDuration(player.getDuration());
                    }
                    break;
                case PlayerEvents.READY:
                    // The state is read before pause() so the check below sees the state from
                    // before this event.
                    int prevPlayState = playState;
                    pause();
                    // Returns to the position remembered by stop() or switchVideo(), unless the
                    // earlier state was playing.
                    if (prevPlayState != statePlaying) {
                        seekTo(lastPosition);
                    }
                    if (controllerView != null) {
                        controllerView.setThumbnailViewVisibility(false);
                        controllerView.setControllerViewVisibility(true);
                    }
                    break;
                case PlayerEvents.PROGRESS:
                    onProgressUpdate(event.arg1, event.arg2);
                    break;
                case PlayerEvents.STOPPED:
                    onStopped();
                    break;
                case PlayerEvents.SEEK_COMPLETED:
                    showSeek(player.getDuration());
                    break;
                case PlayerEvents.COMPLETED:
                    onCompletion();
                    break;
                case PlayerEvents.ERROR:
                    onError();
                    break;
                case PlayerEvents.BUFFERING:
                    onBufferingUpdate(event.arg1);
                    break;
                case PlayerEvents.VIDEO_SIZE:
                    // The reported dimensions are stored before fitting, because adjustVideoSize
                    // reads videoWidth and videoHeight rather than its arguments.
                    videoWidth = event.arg1;
                    videoHeight = event.arg2;
                    adjustVideoSize(getWidth(), getHeight());
                    break;
                }
            }
        });
    }

    @Override
    public void onAttached() {
        controllerView.attachTo(player.getView());
        controllerView.setControllerEnabled(isReady());
    }

    // Shrinks the given area to the video's aspect ratio
    private void adjustVideoSize(int width, int height) {
        // Compares the two aspect ratios by cross-multiplying. For a 1000x1000 view and 1920x1080
        // video, 1920000 > 1080000, so the height becomes 1000*1080/1920 = 562 after integer
        // division. Equal ratios leave the area unchanged.
        if (videoWidth * height < width * videoHeight) {
            width = height * videoWidth / videoHeight;
        } else if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth;
        }
        player.setDisplaySize(width, height, videoWidth, videoHeight);
        DebugLogger.log("adjust video size: " + width + "x" + height);
    }

    @Override
    public void onBack() {
        // The state is marked completed before the engine is released, and the nulled field then
        // makes the guarded methods do nothing.
        playState = stateCompleted;
        player.release();
        removeView(player.getView());
        player = null;
    }

    @Override
    public void loadVideo(String newDataSource) {
        player.setDataSource(newDataSource, true);
    }

    @Override
    public void onPlay() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        // 停止播放时，记住当前的播放位置
        if (player != null) {
            lastPosition = getCurrentPosition();
            player.stop();
        }
    }

    @Override
    public void seekTo(int position) {
        if (player != null) {
            // The listener hears about the seek only after it is passed to the engine, and nothing
            // happens when the engine is gone.
            player.seekTo(position);
            if (playerListener != null) {
                playerListener.onSeek(position);
            }
        }
    }

    @Override
    public void switchVideo(String dataSource) {
        // 记住当前的播放位置，再切换视频
        lastPosition = getCurrentPosition();
        // The position is read before the new source is set, so READY for the new video can seek
        // back to it.
        player.setDataSource(dataSource, true);
    }

    @Override
    public void setFullscreen(boolean value) {
        setFullscreenMode(value);
        player.setFullscreen(value);

    }

    @Override
    public boolean isPlaying() {
        // Gives false rather than failing once onBack has cleared the engine.
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isReady() {
        // Readiness comes from the engine's prepared flag, not from playState.
        return player != null && player.isPrepared();
    }

    /**
     * Unlike isPlaying and isReady, this reads the engine without a null check.
     */
    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

}
