/*
 * Vertical layout that appends a footer TextView after its inflated children and drives it from
 * loadState. The footer is hidden for NORMAL and shows loading or no-more text otherwise.
 * changeDownState, called by the owner, moves NORMAL to LOADING and invokes the listener.
 * finishLoading then returns the state to NORMAL unless the listener changed it meanwhile, for
 * example to NO_MORE.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可加载更多的纵向布局：末尾加一行提示，changeDownState()显示“正在加载...”并回调加载，
 * setLoadState(STATE_NO_MORE)后显示没有更多数据
 */
public class PullableLinearLayout extends LinearLayout {

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadListener {
		void onLoadMore();
	}

	/** 可以加载 */
	public static final int STATE_NORMAL = 0;
	/** 正在加载 */
	public static final int STATE_LOADING = 1;
	/** 没有更多数据 */
	public static final int STATE_NO_MORE = 2;

	private final TextView footerText;
	private OnLoadListener onLoadListener;
	/**
	 * Kept apart from loadState: once false, changeDownState does nothing until
	 * setHasMoreData(true).
	 */
	private boolean hasMoreData = true;
	private int loadState = STATE_NORMAL;

	public PullableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		footerText.setPadding(padding, padding, padding, padding);
		// Hidden until a state other than NORMAL is set.
		footerText.setVisibility(GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so it follows the XML children; views added later without an index
		// go after it.
		addView(footerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/**
	 * 数据重新加载后调用：恢复为可以加载
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		setLoadState(hasMoreData ? STATE_NORMAL : STATE_NO_MORE);
	}

	public void setLoadState(int state) {
		loadState = state;
		if (state == STATE_NO_MORE) {
			hasMoreData = false;
		}
		// The no-more text is also set for NORMAL, but the footer is hidden in that state.
		footerText.setText(state == STATE_LOADING ? "正在加载..." : "没有更多数据了");
		footerText.setVisibility(state == STATE_NORMAL ? GONE : VISIBLE);
	}

	/**
	 * 加载结束（失败）
	 */
	public void finishLoading() {
		if (loadState == STATE_LOADING) {
			setLoadState(STATE_NORMAL);
		}
	}

	/**
	 * 滚动到底部时调用：还有数据且未在加载时显示“正在加载...”并回调加载
	 */
	public void changeDownState() {
		// Returns without doing anything when there is no listener, no more data, or the state is
		// loading or no more.
		if (onLoadListener == null || !hasMoreData || loadState != STATE_NORMAL) {
			return;
		}
		setLoadState(STATE_LOADING);
		onLoadListener.onLoadMore();
		// 加载是同步完成的：回调返回后仍在加载状态则结束
		finishLoading();
	}
}
