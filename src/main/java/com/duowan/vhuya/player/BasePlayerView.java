/*
 * Hosts a video player as a full-size FrameLayout. It keeps a playback state code and reports
 * play, pause, seek and completion events to a PlaybackListener, a PlaybackCallback and a
 * ControllerContract, each set after construction and each optional for most calls. It also
 * switches the hosting Activity into and out of landscape fullscreen: on entry it saves window
 * flags and layout sizes and hides leaf views outside the player classes, and on exit it restores
 * them. Touches go first to a GestureDetector, whose vertical scrolls on the right or left third
 * adjust music volume or window brightness through one shared overlay. Taps the detector does not
 * claim toggle the controls, or toggle fullscreen when a second tap follows within 300 ms.
 * Hardware media keys and the back key are mapped onto the playback callback.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.duowan.vhuya.R;
import com.duowan.vhuya.listener.PlaybackListener;

import java.util.ArrayList;
import java.util.List;

public class BasePlayerView extends FrameLayout {
    /**
     * 暂停
     */
    public final int statePaused = 2;
    /**
     * 播放
     */
    public final int statePlaying = 1;
    /**
     * 拖动进度条
     */
    public final int stateSeeking = 3;
    /**
     * 播放完毕
     */
    public final int stateCompleted = 4;
    /**
     * 播放错误
     */
    public final int stateError = 5;

    /**
     * 当前状态
     */
    public int playState = stateCompleted;

    /**
     * 播放状态监听器
     */
    public PlaybackListener playerListener;
    /**
     * 播放状态控制器
     */
    public PlaybackCallback playerControl;

    /**
     * 控制器
     */
    public ControllerContract controllerView;

    public String dataSource;

    /**
     * 是否是全屏状态
     */
    public boolean fullscreen;

    public int videoWidth, videoHeight, displayMode, lastPosition;
    /**
     * 码流缓冲不足 100%
     */
    public boolean buffering;
    /**
     * On entering fullscreen this view's pixel size, the parent's requested width and height, and
     * the window flag word are captured here, and they are written back on exit. savedLayoutParams
     * is the parent's own LayoutParams object, and it is non-null only after fullscreen has been
     * entered at least once.
     */
    private int savedWidth, savedHeight, savedParentWidth, savedParentHeight, savedWindowFlags;
    private ViewGroup.LayoutParams savedLayoutParams;
    /**
     * Records the leaf views that hideViews set GONE, split by the visibility they had before.
     * GONE views are never recorded, so every entry in hiddenViews was INVISIBLE and showViews can
     * restore each list to its old state.
     */
    private List<View> visibleViews = new ArrayList<View>();
    private List<View> hiddenViews = new ArrayList<View>();
    /**
     * The music stream's maximum index, read once in the constructor. It scales the volume
     * gesture.
     */
    private int maxVolume;
    private AudioManager audioManager;
    /**
     * These hold the volume and brightness baselines for the current drag, and -1 means no drag is
     * in progress. The first scroll event reads the current value, and later events offset from
     * that fixed baseline instead of adding up step by step.
     */
    private int volumeStart = -1;
    private float brightnessStart = -1;
    private ProgressBar volumeProgress;
    private ImageView volumeIcon;
    private View volumeView;
    private GestureDetector gestureDetector;

    /**
     * Tap timing for onTouchEvent: the time of the first tap, the time of the follow-up tap, and
     * the number of taps counted in the current 300 ms window.
     */
    private long lastClickTime, secondClickTime;
    private int clickCount;

    public BasePlayerView(Context context) {
        this(context, null, 0);
    }

    public BasePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * onInit runs inside the constructor, so a subclass override sees its own field initializers
     * not yet applied, and audioManager is still null at that point. It runs before
     * initVolumeView, so children added in onInit sit below the overlay in child order.
     * gestureListener is a field initializer, so it is already assigned when the detector is
     * built.
     */
    public BasePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        onInit();
        initVolumeView();
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setPlayerListener(PlaybackListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setPlayerControl(PlaybackCallback playerControl) {
        this.playerControl = playerControl;
    }

    public void setControllerView(ControllerContract controllerView) {
        this.controllerView = controllerView;
    }

    /**
     * The onAttached hook runs only if a controller was set before attachment. Setting a
     * controller later does not trigger it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controllerView != null) {
            onAttached();
        }
    }

    /**
     * 构造时调用，子类可重写
     */
    public void onInit() {
    }

    /**
     * 附加到窗口且已设置控制器时调用，子类可重写
     */
    public void onAttached() {
    }

    /**
     * Passes the position and buffer percent on to the controller. ControllerView drops these
     * updates while the user is dragging its seek bar.
     */
    public void onProgressUpdate(int current, int bufferPercent) {
        if (controllerView != null) controllerView.setProgress(current, bufferPercent);
    }

    /** 缓冲不足 100% 时显示加载 */
    public void onBufferingUpdate(int percent) {
        // Any percent below 100, including 0, counts as buffering and shows the loading view. A
        // value of 100 or more clears the flag and hides the loading view.
        buffering = percent < 100;
        if (controllerView != null) controllerView.setLoadingViewVisibility(percent < 100);
    }

    /** 停止后可从停止处继续播放 */
    public void onStopped() {
        // Stop is treated as a pause, so playState becomes statePaused and a later play can
        // continue from the same point.
        pause();
    }

    /**
     * 播放
     */
    public void play() {
        // Only notifies the callback and leaves playState unchanged. The state becomes
        // statePlaying only when start() is called.
        if (playerControl != null) playerControl.notifyPlay();
    }

    /**
     * 播放到指定位置
     */
    public void seekTo(int msec) {
        // Reports the requested position to the listener only. Neither playState nor the
        // controller changes here.
        if (playerListener != null) playerListener.onSeek(msec);
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // The state is set before either callback runs, so both see statePaused. Unlike start(),
        // this does not refresh the controller's play button.
        playState = statePaused;
        if (playerControl != null) playerControl.notifyPause();
        if (playerListener != null) playerListener.onPause();
    }

    /**
     * 开始播放
     */
    public void start() {
        // Sets statePlaying first, then refreshes the controller's play button, then tells the
        // listener.
        playState = statePlaying;
        if (controllerView != null) controllerView.updatePlayState();
        if (playerListener != null) playerListener.onStart();
    }

    /**
     * 显示控制器并进入拖动状态
     */
    public void showSeek(int msec) {
        // Shows the controls with their normal auto-hide timeout and draws msec as the position
        // with zero buffer. The state stays stateSeeking until start, pause, completion or an
        // error replaces it.
        if (controllerView != null) {
            controllerView.setControllerViewVisibility(true);

            controllerView.updatePlayState();
            controllerView.setProgress(msec, 0);
        }
        playState = stateSeeking;
    }

    /**
     * 播放完成回调事件
     */
    public void onCompletion() {
        playState = stateCompleted;
        if (playerListener != null) playerListener.onComplete();
    }

    /**
     * 播放错误事件
     */
    public void onError() {
        playState = stateError;
        // If the callback reports it is still buffering, the error is shown as the loading view
        // instead of an error. Otherwise the unknown-error text goes to the controller's error
        // view, or appears as a short toast when no controller is set.
        if (playerControl != null && playerControl.isBuffering()) {
            if (controllerView != null) controllerView.setLoadingViewVisibility(true);
        } else {
            if (controllerView != null) {
                controllerView.setErrorViewVisibility(true,
                        getContext().getString(R.string.player_error_text_unknown));
            } else
                Toast.makeText(getContext(), R.string.player_error_text_unknown, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts back the views that hideViews recorded: formerly invisible ones to INVISIBLE and
     * visible ones to VISIBLE. The lists are not cleared here; hideOtherViews clears them on the
     * next fullscreen entry.
     */
    public void showViews() {
        for (View view : hiddenViews) {
            view.setVisibility(View.INVISIBLE);
        }
        for (View view : visibleViews) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setFullscreenMode(boolean fullscreen) {
        this.fullscreen = fullscreen;
        if (fullscreen) {
            // getWidth and getHeight are measured pixels, so on exit this view gets these fixed
            // sizes back, whatever its params held before. The context must be an Activity and the
            // parent a ViewGroup, or the casts throw.
            savedWidth = this.getWidth();
            savedHeight = this.getHeight();
            savedLayoutParams = ((ViewGroup) this.getParent()).getLayoutParams();
            // Width and height are copied out because the same params object is overwritten with
            // MATCH_PARENT a few lines below.
            savedParentWidth = savedLayoutParams.width;
            savedParentHeight = savedLayoutParams.height;
            // The full flag word is saved for restoring later. FLAG_FULLSCREEN is cleared and then
            // set, so it ends up on.
            savedWindowFlags = ((Activity) getContext()).getWindow().getAttributes().flags;
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) getContext()).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            // This view and its parent are both stretched to fill their own parents.
            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            this.setLayoutParams(params);

            params = ((ViewGroup) this.getParent()).getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
            ((ViewGroup) this.getParent()).setLayoutParams(params);

            hideOtherViews();
        } else if (savedLayoutParams != null) {
            WindowManager.LayoutParams attrs = ((Activity) getContext()).getWindow().getAttributes();
            // Writing back the whole saved word undoes FLAG_FULLSCREEN and any other flag changed
            // since entry. FLAG_LAYOUT_NO_LIMITS is then cleared even if it was saved as set.
            // Orientation goes to portrait, not to whatever was requested before entry.
            attrs.flags = savedWindowFlags;
            ((Activity) getContext()).getWindow().setAttributes(attrs);
            ((Activity) getContext()).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            ((Activity) getContext()).setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            ViewGroup.LayoutParams params = this.getLayoutParams();
            params.width = savedWidth;
            params.height = savedHeight;
            this.setLayoutParams(params);

            // The parent's saved params object is the one changed at entry, so only its width and
            // height need restoring.
            savedLayoutParams.width = savedParentWidth;
            savedLayoutParams.height = savedParentHeight;
            ((ViewGroup) this.getParent()).setLayoutParams(savedLayoutParams);

            showViews();
        }
        // Reports the new flag even when an exit had no earlier entry to undo.
        if (playerListener != null) playerListener.onFullscreenChanged(this.fullscreen);
    }

    @SuppressWarnings("deprecation")
    private void initVolumeView() {
        volumeView = LayoutInflater.from(getContext()).inflate(R.layout.volume_brightness_view, this, false);
        volumeIcon = (ImageView) volumeView.findViewById(R.id.iv_bg);
        volumeProgress = (ProgressBar) volumeView.findViewById(R.id.progress_bar);
        volumeProgress.setMax(100);
        volumeProgress.setProgress(0);
        FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(volumeView, params);
    }

    /**
     * Drops earlier records, then walks only the subtree under the first child of the Activity's
     * content frame.
     */
    private void hideOtherViews() {
        visibleViews.clear();
        hiddenViews.clear();

        hideViews(((ViewGroup) ((Activity) getContext()).getWindow().
                getDecorView().findViewById(android.R.id.content)).getChildAt(0));
    }

    /**
     * Depth-first walk. Subtrees rooted at any of the four player and controller classes, and
     * views already GONE, are left untouched. Only leaves are recorded and hidden: non-groups and
     * empty groups. Containers keep their own visibility and reappear once their children do.
     * Example: a LinearLayout holding a VISIBLE TextView and an INVISIBLE ImageView puts the first
     * in visibleViews and the second in hiddenViews, and sets both GONE.
     */
    private void hideViews(View view) {
        if (!(view instanceof VhuyaPlayerView) && !(view instanceof PlayerView) &&
                !(view instanceof MediaPlayerView) && !(view instanceof ControllerView) &&
                view.getVisibility() != View.GONE) {
            if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
                int count = ((ViewGroup) view).getChildCount();
                for (int i = 0; i < count; i++) {
                    hideViews(((ViewGroup) view).getChildAt(i));
                }
            } else {
                if (view.getVisibility() == View.VISIBLE) {
                    visibleViews.add(view);
                } else {
                    hiddenViews.add(view);
                }

                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only on the first ACTION_DOWN of a press, where the repeat count is 0. Repeats and
     * key-ups fall through to the default dispatch. playerControl must be set before any play,
     * pause or back key arrives.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        final boolean uniqueDown = (event.getRepeatCount() == 0)
                && (event.getAction() == KeyEvent.ACTION_DOWN);
        if (uniqueDown) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                    keyCode == KeyEvent.KEYCODE_SPACE) {
                // Headset hook, play/pause and space all toggle playback based on the callback's
                // current isPlaying.
                if (playerControl.isPlaying()) {
                    playerControl.pause();
                } else {
                    playerControl.play();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                playerControl.play();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                playerControl.pause();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                    keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                    || keyCode == KeyEvent.KEYCODE_CAMERA) {
                // Volume, mute and camera keys go to the default dispatch, so the system still
                // handles them.
                return super.dispatchKeyEvent(event);
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                // In fullscreen, back leaves fullscreen and is consumed. It goes through the
                // controller when one is set, so the controller's button state follows. Otherwise
                // back stops playback if it is running and finishes the Activity.
                if (fullscreen) {
                    if (controllerView != null) controllerView.setFullscreen(!fullscreen);
                    else setFullscreenMode(!fullscreen);
                } else {
                    if (playerControl.isPlaying()) playerControl.stop();
                    ((Activity) getContext()).finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Toggles the controls but returns false, so the trackball event is not marked consumed.
        if (controllerView != null) controllerView.toggleControls();
        return false;
    }

    /*下面是对滑动事件的处理*/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events the gesture detector does not report as handled reach the tap logic. The
        // method returns true every time so the view keeps getting the rest of the gesture.
        if (!gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The count resets only on a down that arrives more than 300 ms after the
                    // first tap. Example with downs at 0, 200 and 250 ms: the first toggles the
                    // controls, the second toggles fullscreen, and the third does nothing. A down
                    // at 500 ms resets the count and toggles the controls again.
                    if (lastClickTime != 0 && System.currentTimeMillis() - lastClickTime > 300) {
                        clickCount = 0;
                    }
                    clickCount++;
                    if (clickCount == 1) {
                        if (controllerView != null) controllerView.toggleControls();
                        lastClickTime = System.currentTimeMillis();
                    } else if (clickCount == 2) {
                        secondClickTime = System.currentTimeMillis();
                        if (secondClickTime - lastClickTime < 300) {
                            if (controllerView != null) controllerView.setFullscreen(!fullscreen);
                            else setFullscreenMode(!fullscreen);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Finger lift ends any volume or brightness drag and schedules the overlay to
                    // hide.
                    resetGestureState();
                    break;
            }
        }
        return true;
    }

    /**
     * A scroll step counts as vertical only when its |distanceY| is over three times its
     * |distanceX|. Which third is used depends on the down point's x compared with the display
     * width; the middle third does nothing. The value passed is the total travel since the down
     * point divided by half the display height. Example: display height 1080, down at y 800, now
     * at y 530 gives (800-530)/540 = 0.5, which raises the value. Moving down gives a negative
     * value.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float downX = e1.getX(), downY = e1.getY();
            int y = (int) e2.getY();
            // 竖直滑动：右侧三分之一调节音量，左侧三分之一调节亮度
            if (Math.abs(distanceY) > Math.abs(distanceX) * 3) {
                Display disp = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
                int windowWidth = disp.getWidth();
                int windowHeight = disp.getHeight();
                if (downX > windowWidth * 2.0 / 3.0) {
                    adjustVolume((downY - y) / (windowHeight / 2));
                } else if (downX < windowWidth / 3.0) {
                    adjustBrightness((downY - y) / (windowHeight / 2));
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    /**
     * Clears both baselines so the next drag reads fresh values. Any pending hide is replaced by
     * one 500 ms away, so the overlay stays up briefly after the finger lifts.
     */
    private void resetGestureState() {
        volumeStart = -1;
        brightnessStart = -1;
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Uses the no-argument constructor, so it is bound to the Looper of the thread that constructs
     * this view. Message 0 hides the overlay.
     */
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    volumeView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * The target is the baseline plus percent times max, clamped to 0..max and truncated to an int
     * index. Example: max 15, baseline 5, percent 0.5 gives 12.5, so the stream is set to 12 and
     * the bar to 83. No flags are passed, so no system volume UI is requested.
     */
    private void adjustVolume(float percent) {
        if (volumeStart == -1) {
            volumeStart = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volumeStart < 0) volumeStart = 0;
            volumeIcon.setImageResource(R.drawable.video_volumn_bg);
            volumeView.setVisibility(View.VISIBLE);
        }
        float volume = volumeStart + percent * maxVolume;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
        volumeProgress.setProgress((int) (volume / maxVolume * 100));
    }

    /**
     * A window without a brightness override reports a negative screenBrightness, so any baseline
     * of 0 or less is taken as 0.5. The target is the baseline plus percent, clamped to 0.01..1.0.
     * Example: baseline 0.5 and percent -0.6 give -0.1, which clamps to 0.01, and the bar shows 1.
     */
    private void adjustBrightness(float percent) {
        if (brightnessStart < 0) {
            brightnessStart = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            if (brightnessStart <= 0.00f) brightnessStart = 0.50f;
            if (brightnessStart < 0.01f) brightnessStart = 0.01f;
            volumeIcon.setImageResource(R.drawable.video_brightness_bg);
            volumeView.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = ((Activity) getContext()).getWindow().getAttributes();
        lpa.screenBrightness = brightnessStart + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        ((Activity) getContext()).getWindow().setAttributes(lpa);
        // The bar shows the clamped brightness as a percentage.
        volumeProgress.setProgress((int) (lpa.screenBrightness * 100));
    }
}
