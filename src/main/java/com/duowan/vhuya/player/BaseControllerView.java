/*
 * A FrameLayout subclass with no behavior of its own; its two constructors pass the context, XML
 * attributes and optional default style straight to FrameLayout.
 */
package com.duowan.vhuya.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseControllerView extends FrameLayout {
    public BaseControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
