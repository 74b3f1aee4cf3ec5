package com.duowan.lol.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's activities.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
