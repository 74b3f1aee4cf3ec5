/*
 * Shows a full-screen PopupWindow inflated from lol_dialog with a title, message and confirm and
 * cancel buttons, set up through chained setters and then opened with show. Every tap on the
 * content view or on a button closes the popup, and the confirm and cancel buttons then call
 * onConfirm or onCancel on the DialogListener when one is set. The setters change the views
 * directly, so their effect does not depend on whether show has run.
 */
package com.duowan.lol.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.lol.R;

public class MessageDialog {
	private PopupWindow popup;
	private TextView titleView;
	private TextView messageView;
	private DialogListener listener;
	private Activity activity;
	public View contentView;

	public MessageDialog(Activity activity) {
		this.activity = activity;
		this.popup = new PopupWindow(activity);
		LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it becomes the popup's content only in show.
		contentView = factory.inflate(R.layout.lol_dialog, null);
		this.popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		titleView = (TextView) contentView.findViewById(R.id.dialog_title);
		messageView = (TextView) contentView.findViewById(R.id.dialog_msg);
		// A tap on contentView itself, outside the container, reaches this listener and closes the
		// popup without calling either callback.
		contentView.setOnClickListener(new ButtonClickListener());
		contentView.findViewById(R.id.dialog_cancel).setOnClickListener(new ButtonClickListener());
		contentView.findViewById(R.id.dialog_ok).setOnClickListener(new ButtonClickListener());
		// The do-nothing listener makes the container clickable, so taps inside it stop there
		// instead of reaching contentView and closing the popup.
		contentView.findViewById(R.id.dialog_container).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		this.popup.setWidth(LayoutParams.FILL_PARENT);
		this.popup.setHeight(LayoutParams.FILL_PARENT);
	}

	public MessageDialog setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
		return this;
	}

	public MessageDialog setMessage(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			messageView.setText(msg);
			messageView.setVisibility(View.VISIBLE);
		} else {
			// An empty message hides the view until a non-empty one is set.
			messageView.setVisibility(View.GONE);
		}
		return this;
	}

	public MessageDialog moveCursorToEnd() {
		CharSequence text = messageView.getText();
		// Only Spannable text can hold a selection; other text is left as it is.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		return this;
	}

	public MessageDialog setListener(DialogListener listener) {
		this.listener = listener;
		return this;
	}

	public class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_cancel:
				popup.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
				break;
			case R.id.dialog_ok:
				popup.dismiss();
				if (listener != null) {
					listener.onConfirm();
				}
				break;
			case R.id.dialog_container:
				popup.dismiss();
				break;
			default:
				popup.dismiss();
			}
		}
	}

	/**
	 * A null or empty text keeps the label already in the layout.
	 */
	public MessageDialog setButtonTexts(String confirmText, String cancelText) {
		TextView confirmButton = (TextView) contentView.findViewById(R.id.dialog_ok);
		TextView cancelButton = (TextView) contentView.findViewById(R.id.dialog_cancel);
		if (!TextUtils.isEmpty(confirmText)) {
			confirmButton.setText(confirmText);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		}
		return this;
	}

	public static interface DialogListener {
		public void onConfirm();

		public void onCancel();
	}

	public void show(View parent) {
		this.popup.setContentView(contentView);
		// Focusable lets the popup take key input such as the back key. The background 0x33000000
		// is black at low alpha and dims the screen behind, and Gravity.CENTER with zero offsets
		// centres the popup in the window that holds parent.
		this.popup.setFocusable(true);
		this.popup.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x33000000);
		this.popup.setBackgroundDrawable(dw);
		this.popup.setAnimationStyle(android.R.style.Animation_Dialog);
		this.popup.update();
		this.popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
}
