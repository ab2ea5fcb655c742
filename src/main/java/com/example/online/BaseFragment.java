/*
 * Fragment base that wraps its content in a LoadState, which is built on the first onCreateView
 * and returned again on later calls. On creation it shows the success page and calls loadData
 * once. Every show call goes through showPage, which records the state in loadState before
 * forwarding it. Retrying from the error page shows loading and then calls loadData again.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.myview.LoadState;

/**
 * 带加载状态页面的Fragment基类：onCreateView()创建内容，loadData加载数据
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;
	/** 当前页面状态，取值见LoadState的STATE_* */
	protected int loadState;

	private LoadState page;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The page is built only once, so loadData runs only on the first view creation. Later
		// calls detach the old page from its previous parent, because a view that still has a
		// parent cannot be added to a new one.
		if (page == null) {
			page = new LoadState(getActivity()) {
				@Override
				protected View createSuccessView() {
					return BaseFragment.this.onCreateView();
				}

				@Override
				protected View createEmptyView() {
					return BaseFragment.this.createEmptyView();
				}

				@Override
				protected void onRetry() {
					BaseFragment.this.onRetry();
				}
			};
			// The success page is shown first, and loadData may then switch to loading, error or
			// empty.
			showPage(LoadState.STATE_SUCCESS);
			loadData();
		} else if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		return page;
	}

	/** 创建内容页面 */
	protected abstract View onCreateView();

	/** 创建空数据页面，返回null时用默认页面 */
	protected View createEmptyView() {
		return null;
	}

	/** 加载数据 */
	protected void loadData() {
	}

	/** 出错页面点击重试 */
	public void onRetry() {
		showLoading();
		loadData();
	}

	/**
	 * Works only after the first onCreateView has created page.
	 */
	public void showPage(int state) {
		loadState = state;
		page.showState(state);
	}

	public void showLoading() {
		showPage(LoadState.STATE_LOADING);
	}

	public void showSuccessPage() {
		showPage(LoadState.STATE_SUCCESS);
	}

	public void showErrorPage() {
		showPage(LoadState.STATE_ERROR);
	}

	public void showEmptyPage() {
		showPage(LoadState.STATE_EMPTY);
	}

	/**
	 * 重新创建内容页面
	 */
	public void refreshPage() {
		page.refreshSuccessView();
	}
}
