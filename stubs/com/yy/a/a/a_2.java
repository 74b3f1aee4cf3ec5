package com.yy.a.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app maker's analytics and online-config SDK. a(context, key) reads the online
 * config value from the local SharedPreferences file "online_config" (a test or a run fills it);
 * b(uid, event) records the event in the log.
 */
public class a_2 {
    public static final String STORE = "online_config";
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    public String a(Context context, String key) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, null);
    }

    public void b(long uid, String event) {
        Log.i("a_2", "event " + event + " uid " + uid);
    }
}
