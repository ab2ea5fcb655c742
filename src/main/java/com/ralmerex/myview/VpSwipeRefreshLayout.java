/*
 * SwipeRefreshLayout that stops considering a gesture for refresh once it has moved past touch
 * slop more horizontally than vertically, leaving that drag to the children. Otherwise
 * interception is left to SwipeRefreshLayout.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 内含ViewPager（轮播图）的下拉刷新布局：横向滑动交给子View，只拦截纵向下拉
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float startX;
	private float startY;
	// 本次手势已判定为横向拖动
	private boolean horizontalDrag;

	public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startX = ev.getX();
			startY = ev.getY();
			horizontalDrag = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a gesture is horizontal, it stays with the children until the next press.
			if (horizontalDrag) {
				return false;
			}
			float dx = Math.abs(ev.getX() - startX);
			float dy = Math.abs(ev.getY() - startY);
			if (dx > touchSlop && dx > dy) {
				horizontalDrag = true;
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			horizontalDrag = false;
			break;
		default:
			break;
		}
		// super still sees the press and the vertical moves, so its own pull tracking works as
		// usual.
		return super.onInterceptTouchEvent(ev);
	}
}
