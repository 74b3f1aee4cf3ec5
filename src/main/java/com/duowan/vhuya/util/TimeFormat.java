/*
 * Formats a duration in milliseconds as a clock, dropping any leftover milliseconds.
 */
package com.duowan.vhuya.util;

import java.util.Locale;

public class TimeFormat {
    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on. Example: 125000 gives "02:05".
     */
    public static String format(long msec) {
        long seconds = msec / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // 3725000 ms is 3725 s, which is 1 hour, 62 % 60 = 2 minutes and 5 seconds, giving
            // "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
