/*
 * Sets up AppPreferences, shows a splash fragment, and swaps in the video section once the splash
 * reports it is done. The UpdateHelper follows the activity's life: it is registered in onCreate,
 * checked once the window is attached, and unregistered in onDestroy.
 */
package com.duowan.lol.activity;

import android.os.Bundle;

import com.duowan.lol.AppPreferences;
import com.duowan.lol.R;
import com.duowan.lol.upgrade.UpdateHelper;

/**
 * Launcher: splash (and guide on the first start), then the video section; checks for an update.
 */
public class MainActivity extends BaseFragmentActivity {
    private UpdateHelper updateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Own file, apart from UpdateHelper's download in the default preferences.
        AppPreferences.init(getSharedPreferences("app", MODE_PRIVATE));
        setContentView(R.layout.lol_activity_main);
        // Skipped on recreation, because the FragmentManager restores its own fragments and a
        // second add would stack another splash.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container,
                    SplashFragment.newInstance(new SplashFragment.OnSplashFinishListener() {
                        @Override
                        public void onFinish() {
                            // Allowing state loss stops the swap from throwing when the splash
                            // finishes after the activity has saved its state.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, VideoFragment.newInstance())
                                    .commitAllowingStateLoss();
                        }
                    })).commit();
        }
        updateHelper = new UpdateHelper(this);
        updateHelper.register(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The dialog needs the window's token.
        updateHelper.checkUpdate(this);
    }

    @Override
    protected void onDestroy() {
        updateHelper.unregister(this);
        super.onDestroy();
    }
}
