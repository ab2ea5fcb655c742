/*
 * ScrollView that forwards each new vertical offset to one registered listener after the base
 * class has handled the scroll change.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听纵向滚动位置的ScrollView
 */
public class ListeningScrollView extends ScrollView {

	/**
	 * 纵向滚动位置变化的回调
	 */
	public interface ScrollYListener {
		void onScrollYChanged(int y);
	}

	private ScrollYListener scrollYListener;

	public ListeningScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollYViewListener(ScrollYListener listener) {
		this.scrollYListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollYListener != null) {
			// Passes t, the new top offset in pixels; with a null listener the call is skipped, so
			// the listener can be cleared.
			scrollYListener.onScrollYChanged(t);
		}
	}
}
