/*
 * Fragment whose LoadState may be created before or after show() is called. The page shows its
 * content through createContentView, and its load result comes from getLoadingState. showRequested
 * remembers a show() that arrived before onCreateView, so the page is shown as soon as it exists.
 * Later onCreateView calls reuse the same page after detaching it from its old parent.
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
 * 同步加载的Fragment基类：show()时按getLoadingState()的结果显示页面
 */
public abstract class BaseStateFragment extends Fragment {

	protected Context context;

	private LoadState page;
	/**
	 * Set by show() and never cleared, so every newly created page is shown at once.
	 */
	private boolean showRequested;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (page == null) {
			page = new LoadState(getActivity()) {
				@Override
				protected View createSuccessView() {
					return createContentView();
				}

				@Override
				protected LoadResult load() {
					return getLoadingState();
				}
			};
			// Replays a show() that came in while the view did not exist yet.
			if (showRequested) {
				page.show();
			}
		} else if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		return page;
	}

	/** 创建内容页面 */
	protected abstract View createContentView();

	/** 加载数据并返回结果 */
	protected abstract LoadState.LoadResult getLoadingState();

	/**
	 * 加载并显示结果页面
	 */
	public void show() {
		showRequested = true;
		if (page != null) {
			// When the page is not created yet, only the flag is set, and onCreateView shows it
			// later.
			page.show();
		}
	}
}
