/*
 * Overlays content with one of three panels (loading, empty or error) chosen by the integer passed
 * to setLoadDataState, and hides itself once data has loaded. Tapping the error panel switches
 * back to loading and calls the RetryListener, so the owner can fetch again and report the next
 * state.
 */
package com.duowan.lol.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.duowan.lol.R;

public class LoadDataStateView extends FrameLayout {
	private View loadingView;
	private ImageView loadingImage;
	private View emptyView;
	private View errorView;
	private AnimationDrawable animation;
	private RetryListener listener;
	/**
	 * The last value given to setLoadDataState, stored even when it is not 1 to 4.
	 */
	private int loadState;

	public void setListener(RetryListener listener) {
		this.listener = listener;
	}

	public int getLoadDataState() {
		return loadState;
	}

	public LoadDataStateView(Context context) {
		this(context, null);
	}

	public LoadDataStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.lol_load_view, this, true);
		initViews();
	}

	private void initViews() {
		loadingView = findViewById(R.id.ll_loading_view);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		emptyView = findViewById(R.id.ll_empty_view);
		errorView = findViewById(R.id.ll_error_view);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading panel is shown before onRetry runs, so a listener that fails at once
				// can switch straight to state 4.
				setLoadDataState(1);
				if (listener != null) {
					listener.onRetry();
				}
			}
		});
	}

	/**
	 * Setting the resource each time gives a fresh drawable, so the animation starts from its
	 * first frame.
	 */
	private void showLoadingAnimation() {
		loadingImage.setImageResource(R.drawable.loading_view_anim);
		animation = (AnimationDrawable) loadingImage.getDrawable();
		animation.start();
	}

	private void stopLoadingAnimation() {
		animation = (AnimationDrawable) loadingImage.getDrawable();
		if (animation != null) {
			animation.stop();
		}
	}

	/**
	 * 1 is loading, 2 loaded, 3 empty and 4 error; any other value is stored but leaves the panels
	 * as they are.
	 */
	public void setLoadDataState(int type) {
		loadState = type;
		switch (type) {
		case 1: // loading
			setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			showLoadingAnimation();
			break;
		case 2: // loaded
			// Only the whole view is hidden; the panels keep their last visibility until states 1,
			// 3 and 4 set all three again.
			setVisibility(View.GONE);
			stopLoadingAnimation();
			break;
		case 3: // empty
			setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			stopLoadingAnimation();
			break;
		case 4: // error
			setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			stopLoadingAnimation();
			break;
		default:
			break;
		}
	}

	public static interface RetryListener {
		public void onRetry();
	}
}
