/*
 * Frame that stacks the loading, error, empty and success views and shows only the one matching
 * the current state code. show() displays the loading view, runs load() synchronously and switches
 * to the page its result maps to. The success view is created on the first showState call, and the
 * empty view only when the empty state is first reached. Retry on the error view calls onRetry,
 * which repeats show() by default.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.example.online.R;
import com.ralmerex.util.AppUtils;

/**
 * 带状态的页面：加载中、出错、空数据、成功四种页面切换显示
 */
public abstract class LoadState extends FrameLayout {

	public static final int STATE_LOADING = 2;
	public static final int STATE_ERROR = 3;
	public static final int STATE_EMPTY = 4;
	public static final int STATE_SUCCESS = 5;

	/**
	 * 加载结果，对应出错、空数据、成功页面
	 */
	public enum LoadResult {
		ERROR(STATE_ERROR), EMPTY(STATE_EMPTY), SUCCESS(STATE_SUCCESS);

		private final int state;

		LoadResult(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}
	}

	private final View loadingView;
	private final View errorView;
	private View emptyView;
	private View successView;
	/**
	 * The last state shown; refreshSuccessView reuses it to redisplay the same page.
	 */
	private int state;

	public LoadState(Context context) {
		super(context);
		loadingView = AppUtils.inflate(R.layout.loadpage_loading);
		errorView = AppUtils.inflate(R.layout.loadpage_error);
		errorView.findViewById(R.id.btnRetry).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		});
		addView(loadingView);
		addView(errorView);
		errorView.setVisibility(GONE);
	}

	/** 成功时显示的内容 */
	protected abstract View createSuccessView();

	/** 空数据时显示的内容，返回null时用默认页面 */
	protected View createEmptyView() {
		return null;
	}

	/** 同步加载，返回结果对应的页面 */
	protected LoadResult load() {
		return LoadResult.SUCCESS;
	}

	/** 出错页面点击重试 */
	protected void onRetry() {
		show();
	}

	/**
	 * 加载并显示结果页面
	 */
	public void show() {
		showState(STATE_LOADING);
		// load() runs on the calling thread. On the UI thread, the loading page is replaced before
		// any frame is drawn, so a slow load blocks the screen instead of showing that page.
		showState(load().getState());
	}

	/**
	 * 切换页面，首次调用时创建成功页面的内容
	 */
	public void showState(int state) {
		this.state = state;
		if (successView == null) {
			successView = createSuccessView();
			addView(successView);
		}
		if (state == STATE_EMPTY && emptyView == null) {
			emptyView = createEmptyView();
			if (emptyView == null) {
				emptyView = AppUtils.inflate(R.layout.loadpage_empty);
			}
			addView(emptyView);
		}
		loadingView.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
		errorView.setVisibility(state == STATE_ERROR ? VISIBLE : GONE);
		if (emptyView != null) {
			emptyView.setVisibility(state == STATE_EMPTY ? VISIBLE : GONE);
		}
		if (successView != null) {
			successView.setVisibility(state == STATE_SUCCESS ? VISIBLE : GONE);
		}
	}

	/**
	 * 重新创建成功页面的内容
	 */
	public void refreshSuccessView() {
		if (successView != null) {
			removeView(successView);
			successView = null;
		}
		showState(state);
	}
}
