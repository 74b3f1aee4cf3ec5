/*
 * Shows a splash view that fades from half to full opacity over three seconds, then branches on
 * the stored "is_first_start_app" flag. On a first start it fades in a four-page image pager over
 * the splash, and a tap on the last page starts the exit. Otherwise it goes straight to the exit.
 * The exit fades the whole root view out, saves the flag as false and then calls the static finish
 * listener, so the pager appears only until one exit has completed.
 */
package com.duowan.lol.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.duowan.lol.AppPreferences;
import com.duowan.lol.R;

public class SplashFragment extends BaseFragment {

    private ViewPager viewPager;
    private View splashView;
    /**
     * Static and set only by newInstance, so every instance shares the last listener passed in; it
     * may be null, which fadeOutAndFinish checks before calling it.
     */
    private static OnSplashFinishListener finishListener;
    private View rootView;

    public interface OnSplashFinishListener{
        void onFinish();
    }

    public static SplashFragment newInstance(OnSplashFinishListener onSplashFinishListener) {
        finishListener = onSplashFinishListener;
        return new SplashFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before initViewPager, which looks up the pager through it.
        rootView = inflater.inflate(R.layout.lol_activity_splash,container,false);
        splashView = rootView.findViewById(R.id.splash_view);
        // Must run before the splash animation starts, because that animation's end callback
        // dereferences viewPager.
        initViewPager();

        // Runs 3000 ms from alpha 0.5 to 1.0; its end callback, not a timer, decides what follows.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

        @Override
        public void onAnimationEnd(Animation animation) {
                //如果是第一次启动就播放启动页，
                if(AppPreferences.getBoolean("is_first_start_app",true)){
                    // The preference defaults to true, so a missing flag counts as a first start;
                    // the pager starts invisible and fades to full over 1000 ms.
                    viewPager.setVisibility(View.VISIBLE);
                    viewPager.setAlpha(0.0f);
                    viewPager.animate().alpha(1f).setDuration(1000).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The splash is hidden only after the pager is fully opaque, so
                            // nothing blank shows during the cross-fade.
                            splashView.setVisibility(View.GONE);
                        }
                    });

                }else{
                    // Later starts skip the pager and fade out at once.
                    fadeOutAndFinish();
                }
        }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        splashView.startAnimation(alphaAnimation);
        return rootView;
    }


    private void initViewPager()
    {
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The page count comes from this array's length, four here.
        final int[] imageResIds = new int[] { R.drawable.first, R.drawable.second, R.drawable.third, R.drawable.fourth };

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // Each page's key object is its own ImageView, so identity comparison is enough.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                ImageView iv = (ImageView) object;
                if (iv != null) {
                    // The image is dropped before removal so the off-screen page holds no
                    // drawable.
                    iv.setImageBitmap(null);
                }
                container.removeView(iv);
            }

            @Override
            public int getCount()
            {
                return imageResIds.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(imageResIds[position]);
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(iv);
                // Only the final page gets a click handler: with four images, getCount() - 1 is 3,
                // so only position 3 can end the guide.
                if (position == getCount() - 1) {
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       fadeOutAndFinish();
                    }
                });

                }
                return iv;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state)
            {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {

            }
        });
    }

    private void fadeOutAndFinish(){
        // Fades the root view over 1000 ms; the flag is stored and the listener called only once
        // that fade ends.
        rootView.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Writing false here makes the next launch take the direct fade-out branch.
                AppPreferences.putBoolean("is_first_start_app",false);
                if(finishListener != null){
                    finishListener.onFinish();
                }
            }
        });
    }
}
