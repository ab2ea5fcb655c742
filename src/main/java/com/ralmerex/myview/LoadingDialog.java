/*
 * Keeps at most one loading dialog for the whole app in a static field. Each show first dismisses
 * the previous dialog, then builds a titleless, non-cancelable dialog from dialog_loading and
 * optionally replaces its tvLoading text. dismiss closes it and clears the field.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.online.R;

/**
 * 全局唯一的加载进度框
 */
public class LoadingDialog {

	private static Dialog dialog;

	public static void show(Context context) {
		show(null, context);
	}

	public static void show(String message, Context context) {
		dismiss();
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		if (message != null) {
			((TextView) dialog.findViewById(R.id.tvLoading)).setText(message);
		}
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void setCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// 所在页面已关闭
			}
			// Cleared even when dismiss threw, so the next show or setCancelable never touches the
			// stale dialog.
			dialog = null;
		}
	}
}
