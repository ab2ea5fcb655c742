/*
 * Wraps an ActionSheetDialog that is preset with a title and one item per entry of
 * post_save_targets. Each item's callback ignores the sheet's 1-based index and reports its own
 * array position instead. setup() must run before show() or either cancel setter, because the
 * wrapped sheet has no dialog until builder() runs.
 */
package com.ralmerex.myview;

import android.content.Context;

import com.example.online.R;
import com.ralmerex.util.AppUtils;

/**
 * 保存图片的选择框：选项固定（见post_save_targets），which从0开始，即图片的保存位置
 */
public class ActionSheetDialog2 {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final ActionSheetDialog sheet;
	private OnSheetItemClickListener listener;

	public ActionSheetDialog2(Context context) {
		sheet = new ActionSheetDialog(context);
	}

	public ActionSheetDialog2 setup() {
		sheet.builder().setTitle("保存图片到");
		String[] targets = AppUtils.getStringArray(R.array.post_save_targets);
		for (int i = 0; i < targets.length; i++) {
			final int which = i;
			sheet.addSheetItem(targets[i], ActionSheetDialog.SheetItemColor.Black,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int index) {
							// The listener is read at click time, so it may be set after setup().
							if (listener != null) {
								listener.onClick(which);
							}
						}
					});
		}
		return this;
	}

	public ActionSheetDialog2 setCancelable(boolean cancelable) {
		sheet.setCancelable(cancelable);
		return this;
	}

	public ActionSheetDialog2 setCanceledOnTouchOutside(boolean cancel) {
		sheet.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog2 setOnSheetItemClickListener(OnSheetItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		sheet.show();
	}
}
