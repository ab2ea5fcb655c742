/*
 * ListView with a permanent footer row whose text reflects two flags. While loading it shows the
 * loading text; with no more data and at least one data item it shows moreText; otherwise the text
 * is hidden. tryLoadMore calls the listener once when one is set, more data is expected, nothing
 * is loading and the last data item is visible. It is reached when scrolling settles idle, and
 * also, posted after layout, at the moment a scroll brings the last item into view. The owner ends
 * a load with setHasMoreData or finishLoading, and a DataSetObserver on the adapter keeps the
 * footer in step with data changes.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可上拉加载更多的列表：滚动到最后一项且还有数据时显示“正在加载...”并回调一次，
 * 没有更多数据时底部显示提示文字。也供PullToRefreshLayout判断能否下拉。
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 加载更多的回调
	 */
	public interface OnLoadListener {
		void onLoadMore(PullableListView pullableListView);
	}

	private final TextView footerText;
	private OnLoadListener onLoadListener;
	/**
	 * Holds the adapter as passed in, so the observer is unregistered from the same object it was
	 * registered on.
	 */
	private ListAdapter observedAdapter;
	/**
	 * Defaults to false, so nothing loads until the owner calls setHasMoreData(true).
	 */
	private boolean hasMoreData;
	private boolean loading;
	private String moreText = "已加载全部";
	// 上一次滚动回调时最后一项是否可见
	private boolean wasAtEnd;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateFooter();
		}

		@Override
		public void onInvalidated() {
			updateFooter();
		}
	};

	private final Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			tryLoadMore();
		}
	};

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setTextColor(Color.GRAY);
		footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footerText.setPadding(padding, padding, padding, padding);
		footerText.setVisibility(GONE);
		// 外面包一层：文字隐藏时这一行高度为0
		FrameLayout footer = new FrameLayout(context);
		footer.addView(footerText, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		// Registered as not selectable, so the footer row cannot be clicked or selected.
		addFooterView(footer, null, false);
		// The list listens to its own scrolling; replacing this scroll listener elsewhere would
		// stop load-more.
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	/**
	 * 设置是否还有下一页；数据已返回，同时结束加载状态
	 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		this.loading = false;
		updateFooter();
	}

	/**
	 * 加载结束（成功或失败）
	 */
	public void finishLoading() {
		loading = false;
		updateFooter();
	}

	/**
	 * 设置没有更多数据时底部显示的文字
	 */
	public void setMore(String text) {
		moreText = text;
		updateFooter();
	}

	/**
	 * 第一项完全在顶部（或列表为空）时可以下拉刷新
	 */
	public boolean canPullDown() {
		if (getChildCount() == 0) {
			return true;
		}
		// True only when position 0 is shown and its top is not above the top padding, meaning the
		// first row is fully visible.
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			// Detaches from the previous adapter so its changes no longer update this footer.
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		updateFooter();
	}

	/** 数据项个数（不含底部提示行） */
	private int dataCount() {
		ListAdapter adapter = getAdapter();
		if (adapter == null) {
			return 0;
		}
		// getAdapter includes headers and footers here, so 10 items with no header and the one
		// footer give 11 - 0 - 1 = 10.
		return adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	/** 最后一个数据项是否可见 */
	private boolean isAtEnd() {
		int count = dataCount();
		// With no headers and 10 items, the last visible position must be at least 9.
		return count > 0 && getChildCount() > 0
				&& getLastVisiblePosition() >= getHeaderViewsCount() + count - 1;
	}

	private void updateFooter() {
		if (loading) {
			footerText.setText("正在加载...");
			footerText.setVisibility(VISIBLE);
		} else if (!hasMoreData && dataCount() > 0) {
			footerText.setText(moreText);
			footerText.setVisibility(VISIBLE);
		} else {
			footerText.setVisibility(GONE);
		}
	}

	private void tryLoadMore() {
		if (onLoadListener != null && hasMoreData && !loading && isAtEnd()) {
			// Set before the callback so scroll events during loading cannot trigger a second
			// load.
			loading = true;
			updateFooter();
			onLoadListener.onLoadMore(this);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手指离开时停在底部（含内容不满一屏时上拉）
		if (scrollState == SCROLL_STATE_IDLE) {
			tryLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		boolean atEnd = isAtEnd();
		// 滚动到底部的那一刻加载一次；此回调也在布局时调用，所以推迟到布局之后
		if (atEnd && !wasAtEnd && canScrollVertically(-1)) {
			// Removed before posting so at most one load check is pending.
			removeCallbacks(loadTask);
			post(loadTask);
		}
		wasAtEnd = atEnd;
	}
}
