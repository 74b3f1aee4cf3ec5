/*
 * Reads a dimension resource as whole pixels through the context's Resources.
 */
package com.duowan.lol.util;

import android.content.Context;

public class DimenUtils {
    public static int getDimenPixels(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }
}
