/*
 * Builds a bottom-anchored dialog in fluent steps. builder() must run first because it creates the
 * Dialog and looks up the views every other method uses. Items and custom content go into one
 * vertical layout, and each item that follows existing children gets a one-pixel divider. rowCount
 * tallies rows so that show() can cap the scroll area at half the screen height once the count
 * reaches MAX_ROWS. Each item closes the dialog before notifying its listener.
 */
package com.ralmerex.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.online.R;

/**
 * 底部弹出的选择框：标题、若干选项（或调用者自己的内容）和“取消”按钮
 */
public class ActionSheetDialog {

	/**
	 * 选项文字颜色
	 */
	public enum SheetItemColor {
		/**
		 * Only one color is defined; addSheetItem falls back to it when given a null color.
		 */
		Black("#000000");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	/**
	 * 选项点击回调，which从1开始，按添加顺序编号
	 */
	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	// 超过这么多行时内容区限制为半屏高，可滚动
	private static final int MAX_ROWS = 7;

	private final Context context;
	private Dialog dialog;
	private TextView titleView;
	private ScrollView contentScroll;
	private LinearLayout contentLayout;
	private int rowCount;
	/**
	 * Numbers items for their callbacks; unlike rowCount, it ignores rows added through
	 * setContent.
	 */
	private int sheetItemCount;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_actionsheet);
		titleView = dialog.findViewById(R.id.tvSheetTitle);
		contentScroll = dialog.findViewById(R.id.svSheetContent);
		contentLayout = dialog.findViewById(R.id.llSheetContent);
		dialog.findViewById(R.id.tvSheetCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		// The transparent background lets the layout's own background show, and bottom gravity
		// with full width stretches the sheet across the foot of the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 添加一个选项，点击后关闭选择框再回调
	 */
	public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
			final OnSheetItemClickListener listener) {
		// Captured per item, so the third item added reports 3 no matching how many dividers come
		// before it.
		final int which = ++sheetItemCount;
		if (contentLayout.getChildCount() > 0) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#E0E0E0"));
			contentLayout.addView(divider, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		TextView item = new TextView(context);
		item.setText(text);
		item.setTextColor(Color.parseColor((color == null ? SheetItemColor.Black : color).color));
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		item.setGravity(Gravity.CENTER);
		item.setBackgroundResource(R.drawable.bg_selector);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet is dismissed before the callback, so the listener runs with the sheet
				// already closing.
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(which);
				}
			}
		});
		contentLayout.addView(item, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
		rowCount++;
		return this;
	}

	/**
	 * 用调用者自己的视图作为内容（如一个列表），itemCount是其中的行数，用于限制高度
	 */
	public ActionSheetDialog setContent(View view, int itemCount) {
		contentLayout.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		rowCount += itemCount;
		return this;
	}

	public void show() {
		// Example: five items plus setContent with itemCount 3 give rowCount 8, so the scroll view
		// is fixed at half the display height, such as 960 px on a 1920 px screen. Six items alone
		// stay at wrap height.
		if (rowCount >= MAX_ROWS) {
			ViewGroup.LayoutParams params = contentScroll.getLayoutParams();
			params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
			contentScroll.setLayoutParams(params);
		}
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Converts dp to pixels, truncating toward zero; 48 dp at density 3.0 gives 144 px.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
