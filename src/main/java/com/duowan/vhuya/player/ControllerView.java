/*
 * Implements ControllerContract as an overlay with a top bar, a bottom bar holding the seek bar
 * and buttons, a loading spinner, a thumbnail, error text and a rate dropdown. All of it is
 * inflated by attachTo, which must run before the setters that touch those views. The bars hide
 * themselves through a message handler five seconds after being shown, unless they were shown with
 * a zero timeout. The same handler also applies thumbnails. User actions go out through
 * ControllerListener (play, pause, seek, back and fullscreen) and rate choices through
 * PlaybackCallback. Incoming progress is ignored while the user drags. In inline mode, set by the
 * XML constructor, the layout is inflated straight into this view; otherwise it is added as a
 * child and this view adds itself beside the parent passed to attachTo.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.vhuya.R;
import com.duowan.vhuya.model.RateInfo.RateItem;
import com.duowan.vhuya.util.DensityUtil;
import com.duowan.vhuya.util.TimeFormat;

import java.util.List;

/**
 * 播放器控制条组件，由顶部标题栏和底部控制条构成，播放操作通过 ControllerListener 回调。
 */
public class ControllerView extends FrameLayout implements ControllerContract {
    /**
     * Receives user actions. togglePlay, updatePlayState and seek dragging call it without a null
     * check, so it must be set before any of those run.
     */
    private ControllerListener controllerListener;
    /**
     * Used only when the user picks a rate. If it is null, the label still changes but no rate is
     * applied.
     */
    private PlaybackCallback playbackCallback;

    /**
     * The root returned by inflation. In inline mode inflate attaches to this view and returns
     * this view itself, so the null check in updatePlayState only tells whether attachTo has run.
     */
    private View controllerLayout;
    private View topBar, bottomBar, rateDropdownView, loadingView;
    private TextView errorTipText, titleText, currentTimeText, durationText, rateText;
    private ImageButton fullscreenButton, playButton, backButton, shareButton;
    private ImageView thumbnailView;
    private SeekBar progressSeekBar;

    /**
     * True from the start to the end of a seek-bar touch. While true, setProgress skips updates so
     * external progress does not fight the finger.
     */
    private boolean userSeeking;
    private boolean inlineMode;
    /**
     * Tracks whether the bars are up, so repeated show or hide calls skip the visibility and focus
     * work.
     */
    private boolean controlsShowing;

    /**
     * Built lazily by showRatePopup around rateDropdownView. setRates discards it so the next show
     * rebuilds it around the new list.
     */
    private PopupWindow ratePopup;

    /**
     * The code-only constructor leaves inlineMode false, so attachTo adds the layout as a child
     * and inserts this view next to the given parent.
     */
    public ControllerView(Context context) {
        super(context);
    }

    public ControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inlineMode = true;
    }

    /**
     * Makes this view focusable, even in touch mode, while descendants get first claim on focus.
     * This lets key input reach the controls.
     */
    private void requestControlFocus() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.requestFocus();
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.playbackCallback = playbackCallback;
    }

    /**
     * With attachToRoot true, the layout's views go into this view and the returned root is this
     * view. With false, the tree comes back detached, and attachTo adds it.
     */
    private View inflateLayout(boolean inlineMode) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        controllerLayout = inflater.inflate(R.layout.vhuya_controller_view, this, inlineMode);
        bindViews(controllerLayout);
        return controllerLayout;
    }

    /**
     * Looks up the children, wires their click, seek and rate listeners, and starts both bars
     * GONE. The bars, the error text and the rate text are used without null checks, so the layout
     * must define them; the other lookups are checked.
     */
    private void bindViews(View root) {
        topBar = root.findViewById(R.id.rl_top_bar);
        topBar.setVisibility(View.GONE);
        bottomBar = root.findViewById(R.id.rl_bottom_bar);
        bottomBar.setVisibility(View.GONE);
        errorTipText = (TextView) root.findViewById(R.id.tv_error_tip);
        thumbnailView = (ImageView) root.findViewById(R.id.iv_thumbnail);
        loadingView = root.findViewById(R.id.progress_bar);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        rateText = (TextView) root.findViewById(R.id.tv_rate);
        rateText.setOnClickListener(rateClickListener);
        errorTipText.setOnClickListener(retryClickListener);
        playButton = (ImageButton) root.findViewById(R.id.btn_play);
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }
        backButton = (ImageButton) root.findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        shareButton = (ImageButton) root.findViewById(R.id.btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(shareClickListener);
        }
        fullscreenButton = (ImageButton) root.findViewById(R.id.btn_full_screen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(fullscreenClickListener);
        }
        progressSeekBar = (SeekBar) root.findViewById(R.id.seekbar);
        if (progressSeekBar != null) {
            progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
            // The range starts at 100 until setDuration replaces it with the duration.
            progressSeekBar.setMax(100);
        }
        durationText = (TextView) root.findViewById(R.id.tv_duration);
        currentTimeText = (TextView) root.findViewById(R.id.tv_play_time);
        // The context must be an Activity. When landscape is already requested, the fullscreen
        // button is hidden.
        if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            fullscreenButton.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only in non-inline mode, when this view has no parent yet and a parent view is given.
     * It adds itself at full size to that view's own parent, so it becomes a sibling overlaying
     * it.
     */
    private void attachToParent(View parent) {
        if (!inlineMode && getParent() == null && parent != null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (layoutParams == null) {
                ((ViewGroup) parent.getParent()).addView(this);
            } else {
                ((ViewGroup) parent.getParent()).addView(this, layoutParams);
            }
        }
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 5 seconds of inactivity.
     */
    private void showControls() {
        // The default five-second timeout is the one used by taps, the play button and the end of
        // a seek.
        showControlsFor(5000);
    }

    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout The timeout in milliseconds. Use 0 to show
     *                the controller until hideControls() is called.
     */
    @SuppressWarnings("deprecation")
    private void showControlsFor(int timeout) {
        // Focus moves and the bars appear only when going from hidden to shown. The hide timer is
        // re-armed on every call, so each interaction pushes the hide back. Example: calls at 0 s
        // and at 3 s hide the bars at 8 s.
        if (!controlsShowing) {
            if (playButton != null) playButton.requestFocus();
            showBars();
            controlsShowing = true;
        }
        messageHandler.removeMessages(CONTROLLER_HIDE_MESSAGE);
        // A timeout of 0 leaves no hide pending, so the bars stay until hideControls runs.
        if (timeout != 0) {
            Message msg = messageHandler.obtainMessage(CONTROLLER_HIDE_MESSAGE);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    private void hideControls() {
        if (controlsShowing) {
            hideBars();
            controlsShowing = false;
        }
    }

    /**
     * The spinner replaces the bars.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        hideControls();
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * The thumbnail and the error text are not shown together.
     */
    private void showThumbnail() {
        hideError();
        thumbnailView.setVisibility(View.VISIBLE);
    }

    private void hideThumbnail() {
        thumbnailView.setVisibility(View.GONE);
    }

    /**
     * The error replaces the spinner, thumbnail and bars. Tapping the error text calls
     * retryClickListener.
     */
    private void showError(String tip) {
        errorTipText.setText(tip);
        errorTipText.setVisibility(View.VISIBLE);
        hideLoading();
        hideThumbnail();
        hideControls();
    }

    private void hideError() {
        errorTipText.setVisibility(View.GONE);
    }

    private void showBars() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * The rate popup is dismissed along with the bars so it never floats without them.
     */
    private void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        dismissRatePopup();
    }

    /**
     * Reads the listener's state, flips it, then refreshes the button from the listener again. The
     * button therefore reflects whatever the listener reports after the call.
     */
    private void togglePlay() {
        if (controllerListener.isPlaying()) {
            controllerListener.onPause();
        } else {
            controllerListener.onPlay();
        }
        updatePlayState();
    }

    private void showRatePopup() {
        // The popup is created once per rate list and reused; later calls only show it again.
        if (ratePopup != null) {
            if (!ratePopup.isShowing()) ratePopup.showAsDropDown(rateText);
        } else {
            ratePopup = new PopupWindow(rateDropdownView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ratePopup.setTouchable(true);
            ratePopup.setOutsideTouchable(true);
            // A non-null background drawable, here one wrapping no bitmap, is what lets outside
            // touches dismiss the popup together with setOutsideTouchable.
            ratePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            ratePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            ratePopup.showAsDropDown(rateText);
        }
        // A zero timeout cancels the auto-hide, so the bars stay while the popup is open.
        showControlsFor(0);
    }

    private void dismissRatePopup() {
        if (ratePopup != null && ratePopup.isShowing()) ratePopup.dismiss();
    }

    @Override
    public void setDuration(long duration) {
        // The seek bar range becomes the duration, so setProgress and seekTo use that same unit.
        progressSeekBar.setMax((int) duration);
        // Formats the total through a string resource that contains a placeholder for the
        // formatted time.
        durationText.setText(String.format(getResources().getString(R.string.duration_format_time),
                TimeFormat.format(duration)));
    }

    @Override
    public void setProgress(int current, int bufferPercent) {
        // Skipped entirely while the user drags. The buffer percent is converted to seek-bar units
        // with long arithmetic: for a max of 36,000,000 at 100%, the product 3.6e9 would overflow
        // int, but in long it divides back to 36,000,000.
        if (!userSeeking) {
            progressSeekBar.setProgress(current);
            progressSeekBar.setSecondaryProgress((int) ((long) bufferPercent * progressSeekBar.getMax() / 100));
            currentTimeText.setText(TimeFormat.format(current));
        }
    }

    @Override
    public void attachTo(View parent) {
        // Every call removes all children and inflates again, so every view field is rebound to
        // new views. In inline mode the layout is already inside this view. Otherwise it is added
        // at full size and this view attaches itself beside parent.
        requestControlFocus();
        removeAllViews();
        inflateLayout(inlineMode);
        if (!inlineMode) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(controllerLayout, layoutParams);
            attachToParent(parent);
        }
    }

    @Override
    public void setThumbnail(Bitmap bitmap) {
        // Hands the bitmap over by a message, and the handler sets it on the thumbnail view.
        messageHandler.obtainMessage(SET_THUMBNAIL_MESSAGE, bitmap).sendToTarget();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updatePlayState() {
        // Does nothing until attachTo has inflated the layout. The selected state means the
        // listener reports playing.
        if (controllerLayout != null && playButton != null) {
            if (this.controllerListener.isPlaying()) {
                playButton.setSelected(true);
            } else {
                playButton.setSelected(false);
            }
        }
    }

    @Override
    public void setFullscreen(boolean isFullscreen) {
        // The button takes the requested value. The listener's value comes from the Activity's
        // requested orientation instead: true unless landscape is currently requested.
        fullscreenButton.setSelected(isFullscreen);
        if (controllerListener != null) {
            controllerListener.setFullscreen(((Activity) getContext()).getRequestedOrientation()
                    != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setRates(List<RateItem> rates) {
        // With no rates the button is hidden. Otherwise each call inflates a fresh dropdown and
        // discards the old popup. Each item's id string must parse as an int, because it becomes
        // the RadioButton id that check and findViewById use. Ids should be unique among items,
        // since lookups by id return a single button.
        if (rates == null || rates.size() == 0) {
            rateText.setVisibility(View.GONE); // 清晰度为0隐藏按钮
        } else {
            rateText.setVisibility(View.VISIBLE); // 显示按钮
            // inflate
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rateDropdownView = inflater.inflate(R.layout.rate_dropdown_view, this, false);
            dismissRatePopup();
            ratePopup = null;
            RadioGroup rateGroup = (RadioGroup) rateDropdownView.findViewById(R.id.rg_rate);
            for (int i = 0; i < rates.size(); i++) {
                String name = rates.get(i).getName();
                int padding = DensityUtil.dp2px(getContext(), 4.0F);
                RadioButton rdo = new RadioButton(getContext());
                rdo.setId(Integer.parseInt(rates.get(i).getId()));
                rdo.setText(name);
                rdo.setTextColor(getResources().getColorStateList(R.color.rate_item_selector));
                rdo.setTextSize(14);
                rdo.setTag(rates.get(i));
                rdo.setPadding(padding, padding, padding, padding);
                rdo.setGravity(Gravity.CENTER_HORIZONTAL);
                // An empty StateListDrawable removes the radio circle, and a background of 0
                // removes the default background, so only the text shows.
                rdo.setButtonDrawable(new StateListDrawable());
                rdo.setBackgroundResource(0);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                rateGroup.addView(rdo, params);
            }
            // The listener is attached before the first item is checked, so that check fires it.
            // The label shows the first name, and when a playback callback is set, loading appears
            // and setRate gets the first item.
            rateGroup.clearCheck();
            rateGroup.setOnCheckedChangeListener(rateCheckedListener);
            // 默认选中第一项
            rateGroup.check(Integer.parseInt(rates.get(0).getId()));
        }
    }

    @Override
    public void toggleControls() {
        // This is what taps and trackball events in BasePlayerView call.
        if (controlsShowing) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void setControllerViewVisibility(boolean visibility) {
        // Showing uses the default five-second auto-hide.
        if (visibility) showControls();
        else hideControls();
    }

    @Override
    public void setLoadingViewVisibility(boolean visibility) {
        if (visibility) showLoading();
        else hideLoading();
    }

    @Override
    public void setThumbnailViewVisibility(boolean visibility) {
        if (visibility) showThumbnail();
        else hideThumbnail();
    }

    @Override
    public void setErrorViewVisibility(boolean visibility, String error) {
        if (visibility) showError(error);
        else hideError();
    }

    @Override
    public void setControllerEnabled(boolean isEnabled) {
        // The back button and the rate text stay active whatever isEnabled is.
        if (playButton != null) playButton.setEnabled(isEnabled);
        if (shareButton != null) shareButton.setEnabled(isEnabled);
        if (fullscreenButton != null) fullscreenButton.setEnabled(isEnabled);
        if (progressSeekBar != null) progressSeekBar.setEnabled(isEnabled);
    }

    /**
     * These are the message codes handled below. The handler belongs to the Looper of the thread
     * that builds this view.
     */
    private static final int CONTROLLER_HIDE_MESSAGE = 1;
    private static final int SET_THUMBNAIL_MESSAGE = 3;
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTROLLER_HIDE_MESSAGE:
                    hideControls();
                    break;
                case SET_THUMBNAIL_MESSAGE:
                    thumbnailView.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    };

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is notified first, then the Activity finishes if the context is one.
            if (controllerListener != null) controllerListener.onBack();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    };
    private final View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on the error text is handled as a play request.
            if (controllerListener != null) {
                controllerListener.onPlay();
                updatePlayState();
            }
        }
    };
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After toggling, the bars are shown again with a fresh five-second timer.
            togglePlay();
            showControls();
        }
    };
    private final View.OnClickListener fullscreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requests the opposite of the button's current selected state.
            setFullscreen(!fullscreenButton.isSelected());
        }
    };
    private final View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private final View.OnClickListener rateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showRatePopup();
        }
    };

    private final RadioGroup.OnCheckedChangeListener rateCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The label always changes. Loading and setRate happen only when a playback callback
            // is set. The RateItem comes from the tag set in setRates.
            rateText.setText(((RadioButton) group.findViewById(checkedId)).getText().toString());
            if (playbackCallback != null) {
                setLoadingViewVisibility(true);
                playbackCallback.setRate((RateItem) group.findViewById(checkedId).getTag());
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // The bars stay up with no timer while the finger is down, and external progress is
            // blocked.
            showControlsFor(0);
            userSeeking = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user moves update the time text and seek. Programmatic changes from
                // setProgress arrive with fromUser false.
                if (currentTimeText != null) currentTimeText.setText(TimeFormat.format(progress));
                // seekTo fires for every user step while dragging, not only on release.
                controllerListener.seekTo(progress);
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // Re-enables external progress and restarts the five-second hide timer.
            userSeeking = false;
            showControls();
        }
    };
}
