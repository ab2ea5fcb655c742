/*
 * ScrollView that passes each new vertical offset to an optional listener after its own scroll
 * handling.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 通知纵向滚动位置的ScrollView（判断是否滚动到底部）
 */
public class PullableScrollView extends ScrollView {

	/**
	 * 纵向滚动位置变化的回调
	 */
	public interface ScrollYViewListener {
		void onScrollYChanged(int scrollY);
	}

	private ScrollYViewListener scrollYViewListener;

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollYViewListener(ScrollYViewListener listener) {
		this.scrollYViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new offset t is passed on; the old offset and the horizontal values are
		// dropped.
		if (scrollYViewListener != null) {
			scrollYViewListener.onScrollYChanged(t);
		}
	}
}
