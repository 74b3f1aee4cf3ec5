package com.duowan.vhuya.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.duowan.vhuya.util.DebugLogger;
import com.media.stream.StreamEvents;
import com.media.stream.StreamPlayer;

public class PlayerView extends BasePlayerView implements ControllerListener {

    private StreamPlayer player;
    // total size of the data chunks reported by the player
    private int receivedBytes = 0;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onInit() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        player = new StreamPlayer(getContext(), null);
        // Autoplay is off, so loadVideo and switchVideo call play() themselves when the state is
        // completed or error.
        player.setAutoPlay(false);
        addView(player.getView(), layoutParams);
        player.setEventListener(new StreamEvents.Listener() {
            @Override
            public void onEvent(StreamEvents.Event event) {
                switch (event.type) {
                case 1:
                    // The state is read before start() so the check below sees the state from
                    // before this event.
                    int prevPlayState = playState;
                    start();
                    // Resumes only from a position strictly between 0 and the duration, and only
                    // if the earlier state was seeking, completed or error. This skips seeking to
                    // the start or past the end.
                    if (lastPosition > 0 && lastPosition < player.getDuration()
                            && (prevPlayState == stateCompleted
                            || prevPlayState == stateError
                            || prevPlayState == stateSeeking)) {
                        seekTo(lastPosition);
                    }
                    if (controllerView != null) {
                        controllerView.setLoadingViewVisibility(false);
                        controllerView.setThumbnailViewVisibility(false);
                        controllerView.setErrorViewVisibility(false, null);
                        controllerView.setControllerEnabled(true);
                        controllerView.setControllerViewVisibility(true);
                        controllerView.setDuration(player.getDuration());
                    }
                    break;
                case 3:
                    // Progress events keep lastPosition current, so a later load event can resume
                    // from there.
                    lastPosition = (int) event.arg1;
                    onProgressUpdate((int) event.arg1, (int) event.arg2);
                    break;
                case 4:
                    onStopped();
                    break;
                case 6:
                    showSeek((int) player.getDuration());
                    break;
                case 2:
                    onCompletion();
                    break;
                case 7:
                // Both event types are handled as errors.
                case 8:
                    onError();
                    break;
                case 5:
                    onBufferingUpdate((int) event.arg1);
                    break;
                case 9:
                    videoWidth = (int) event.arg1;
                    videoHeight = (int) event.arg2;
                    adjustVideoSize(getWidth(), getHeight());
                    break;
                case 10:
                    event.extras.getLong("pos");
                    byte[] data = event.extras.getByteArray("data");
                    // This is an int sum, so it wraps once the total passes Integer.MAX_VALUE
                    // bytes.
                    receivedBytes += data.length;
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
        // For a 4x3 video in a 1600x900 area, 4*900 < 1600*3, so width becomes 900*4/3 = 1200.
        if (videoWidth * height < width * videoHeight) {
            width = height * videoWidth / videoHeight;
        } else if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth;
        }
        player.resetDisplay();
        player.setDisplaySize(width, height, videoWidth, videoHeight);
        DebugLogger.log("adjust video size: " + width + "x" + height);
    }

    @Override
    public void onBack() {
        playState = stateCompleted;
        player.release();
        removeView(player.getView());
        player = null;
    }

    @Override
    public void loadVideo(String newDataSource) {
        // The source is remembered so that onPlay can reload it from the error state.
        dataSource = newDataSource;
        player.setDataSource(newDataSource);
        if (playState == stateCompleted || playState == stateError) {
            play();
        }
    }

    @Override
    public void onPlay() {
        if (player != null) {
            // Paused and seeking resume the current source. Error reloads the remembered
            // dataSource. Other states do nothing.
            if (playState == statePaused || playState == stateSeeking) {
                player.start();
            } else if (playState == stateError && !TextUtils.isEmpty(dataSource)){
                loadVideo(dataSource);
            }
        }
    }

    @Override
    public void onPause() {
        if (playState == statePlaying && player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void stop() {
        if ((playState == statePlaying || playState == statePaused)
                && player != null) {
            player.stop();
        }
    }

    @Override
    public void seekTo(int position) {
        // The seek is ignored, and the listener is not told, unless the state is playing and the
        // stream reports it can seek.
        if (playState == statePlaying && player != null
                && player.isSeekable()) {
            player.seekTo(position);
            if (playerListener != null) {
                playerListener.onSeek(position);
            }
        }
    }

    @Override
    public void switchVideo(String dataSource) {
        this.dataSource = dataSource;
        // The source is stored even without a player.
        if (player == null) {
            return;
        }
        player.setDataSource(dataSource);
        if (playState == stateCompleted || playState == stateError) {
            play();
        }
    }

    @Override
    public void setFullscreen(boolean value) {
        setFullscreenMode(value);
        player.setFullscreen(value);
    }

    @Override
    public boolean isPlaying() {
        return (playState == statePlaying)
                && player != null && player.isPlaying();
    }

    @Override
    public boolean isReady() {
        // Readiness depends only on playState and on whether a player exists.
        return (player != null)
                && (playState != stateCompleted && playState != stateError);
    }

    public int getDuration() {
        // Returns 0 once the player is released, and narrows the long duration to int.
        return player != null ? (int)player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return (player != null)
                ? (int) player.getCurrentPosition() : 0;
    }

}
