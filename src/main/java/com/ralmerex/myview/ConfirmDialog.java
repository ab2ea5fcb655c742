/*
 * Confirmation dialog built in fluent steps. builder() must run first, since it creates the Dialog
 * and finds the views every setter touches. Both buttons close the dialog by default.
 * setPositiveButton replaces the positive handler with one that dismisses first and then calls the
 * given listener, and setSingleButton hides the negative button.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.online.R;

/**
 * 确认对话框：标题、内容、取消和确定按钮
 */
public class ConfirmDialog {

	private final Context context;
	private Dialog dialog;
	private TextView titleView;
	private TextView messageView;
	private Button negativeButton;
	private Button positiveButton;

	public ConfirmDialog(Context context) {
		this.context = context;
	}

	public ConfirmDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		titleView = dialog.findViewById(R.id.tvDialogTitle);
		messageView = dialog.findViewById(R.id.tvDialogMessage);
		negativeButton = dialog.findViewById(R.id.btnDialogNegative);
		positiveButton = dialog.findViewById(R.id.btnDialogPositive);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The default positive handler only dismisses, so a dialog shown without setPositiveButton
		// still closes on confirm.
		positiveButton.setOnClickListener(dismissListener(null));
		return this;
	}

	/**
	 * Wraps a listener, which may be null, so every click closes the dialog before the listener
	 * runs.
	 */
	private View.OnClickListener dismissListener(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		};
	}

	public ConfirmDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public ConfirmDialog setMessage(String message) {
		messageView.setText(message);
		return this;
	}

	public ConfirmDialog setPositiveText(String text) {
		positiveButton.setText(text);
		return this;
	}

	public ConfirmDialog setPositiveButton(View.OnClickListener listener) {
		positiveButton.setOnClickListener(dismissListener(listener));
		return this;
	}

	/**
	 * 只保留确定按钮
	 */
	public ConfirmDialog setSingleButton() {
		negativeButton.setVisibility(View.GONE);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
