/*
 * The calls a player view makes on its controller: placing it over the video view, feeding it
 * duration, progress and thumbnail, and switching its sub-views on or off.
 */
package com.duowan.vhuya.player;

import android.graphics.Bitmap;
import android.view.View;

import com.duowan.vhuya.model.RateInfo.RateItem;

import java.util.List;

/**
 * What a player view asks of its controller.
 */
public interface ControllerContract {
    void attachTo(View videoView);

    void setDuration(long duration);

    void setProgress(int current, int bufferPercent);

    void setThumbnail(Bitmap bitmap);

    void updatePlayState();

    void setFullscreen(boolean isFullscreen);

    void setRates(List<RateItem> rates);

    void toggleControls();

    void setControllerViewVisibility(boolean visibility);

    void setLoadingViewVisibility(boolean visibility);

    void setThumbnailViewVisibility(boolean visibility);

    /**
     * The message comes with the switch, so showing the error view and setting its text take one
     * call.
     */
    void setErrorViewVisibility(boolean visibility, String error);

    void setControllerEnabled(boolean isEnabled);
}
