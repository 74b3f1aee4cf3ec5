/*
 * Header shown by a PtrFrameLayout during pull-to-refresh. The frame calls these PtrUIHandler
 * methods as the gesture moves through its stages, and the view sets the title and runs or stops a
 * frame animation to match. The animation starts at prepare, keeps running through refresh begin
 * and stops on complete or reset. The title goes from pull text to refreshing text to finished
 * text, switching between pull and release text while the user drags across the refresh offset.
 */
package com.duowan.lol.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.lol.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class RefreshHeaderView extends LinearLayout implements PtrUIHandler {
	private ImageView refreshImage;
	private TextView titleText;
	private AnimationDrawable animation;

	public RefreshHeaderView(Context context) {
		this(context, null);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(R.layout.ptr_header_view, this, true);
		initViews();
	}

	private void initViews() {
		refreshImage = (ImageView) findViewById(R.id.iv_refreshing);
		titleText = (TextView) findViewById(R.id.tv_refresh_title);
	}

	/**
	 * Setting the resource each time gives a fresh drawable, so the animation restarts from its
	 * first frame.
	 */
	private void startAnimation() {
		refreshImage.setImageResource(R.drawable.ptr_refresh_anim);
		animation = (AnimationDrawable) refreshImage.getDrawable();
		animation.start();
	}

	/**
	 * Reads the current drawable, so it stops the one startAnimation last set.
	 */
	private void stopAnimation() {
		animation = (AnimationDrawable) refreshImage.getDrawable();
		if (animation != null) {
			animation.stop();
		}
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		// Only stops the animation; the title keeps its text until the next prepare sets it.
		stopAnimation();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		titleText.setText(R.string.load_pull_title);
		startAnimation();
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		// Changes only the title; the animation started at prepare keeps running.
		titleText.setText(R.string.loading_title);
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		titleText.setText(R.string.load_finish_title);
		stopAnimation();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		// The title changes only on an update where the position crosses the refresh offset, not
		// on every move, and only while touched and preparing. Example: with offset 100, going
		// from 95 to 105 shows the release text, and going from 105 back to 95 shows the pull
		// text.
		final int offsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = ptrIndicator.getCurrentPosY();
		final int lastPos = ptrIndicator.getLastPosY();
		if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				// When isPullToRefresh is true neither text is set here, in either direction.
				if (!frame.isPullToRefresh()) {
					titleText.setText(R.string.load_release_title);
				}
			}
		} else if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
			if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
				if (!frame.isPullToRefresh()) {
					titleText.setText(R.string.load_pull_title);
				}
			}
		}

	}

}
