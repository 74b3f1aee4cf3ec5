/*
 * Keeps one SharedPreferences store in a static field and reads and writes boolean flags through
 * it; init must run first, because both accessors use the field directly.
 */
package com.duowan.lol;

import android.content.SharedPreferences;

/**
 * App-wide flags. The launcher hands in the store before anything reads it.
 */
public class AppPreferences {
    private static SharedPreferences prefs;

    public static void init(SharedPreferences preferences) {
        prefs = preferences;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }
}
