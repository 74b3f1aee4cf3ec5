/*
 * Writes a debug-level line to the Android log under the tag "vhuya".
 */
package com.duowan.vhuya.util;

import android.util.Log;

public class DebugLogger {
    public static void log(String msg) {
        Log.d("vhuya", msg);
    }
}
