/*
 * Builds the same title-bar page as BaseActivity, but the subclass drives loading itself. onCreate
 * binds the title views, calls initData, builds a LoadState that takes its content and empty views
 * from the subclass, and shows the loading state before calling loadData. When its data arrives,
 * the subclass switches pages with showContentView, showErrorView, showEmptyView or showPage. The
 * LoadState's retry hook only calls loadData again. page is assigned only in onCreate, so the show
 * methods work only after onCreate has run.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralmerex.myview.LoadState;

/**
 * 带标题栏和加载状态页面的基类：initData设置标题，createContentView创建内容，loadData加载数据
 */
public abstract class BaseActivity2 extends FragmentActivity {

	protected Context context;
	protected TextView titleView;
	protected View backView;
	protected TextView rightButton;
	protected View searchButton;
	protected EditText searchEditText;
	protected View searchLayout;

	/**
	 * Created once in onCreate, and every show method forwards to it.
	 */
	private LoadState page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.base_page);
		titleView = findViewById(R.id.tvTitle);
		backView = findViewById(R.id.ibBack);
		rightButton = findViewById(R.id.btnSave);
		searchButton = findViewById(R.id.ibSearch);
		searchEditText = findViewById(R.id.etSearch);
		searchLayout = findViewById(R.id.llSearch);
		// Unlike BaseActivity, the back view's visibility is not changed here and is left to the
		// layout or the subclass.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
		page = new LoadState(this) {
			@Override
			protected View createSuccessView() {
				return createContentView();
			}

			@Override
			protected View createEmptyView() {
				return BaseActivity2.this.createEmptyView();
			}

			@Override
			protected void onRetry() {
				loadData();
			}
		};
		((FrameLayout) findViewById(R.id.flPage)).addView(page);
		// Loading is shown before loadData so that a loadData that finishes synchronously and
		// calls showContentView replaces it, rather than being covered by it.
		page.showState(LoadState.STATE_LOADING);
		loadData();
	}

	/** 设置标题栏 */
	protected abstract void initData();

	/** 创建内容页面 */
	protected abstract View createContentView();

	/** 创建空数据页面，返回null时用默认页面 */
	protected abstract View createEmptyView();

	/** 加载数据，加载后切换到对应页面 */
	protected abstract void loadData();

	/** 绑定内容页面的控件 */
	protected void initViews(View contentView) {
	}

	public void showLoadingView() {
		page.showState(LoadState.STATE_LOADING);
	}

	public void showContentView() {
		page.showState(LoadState.STATE_SUCCESS);
	}

	public void showErrorView() {
		page.showState(LoadState.STATE_ERROR);
	}

	public void showEmptyView() {
		page.showState(LoadState.STATE_EMPTY);
	}

	/** 显示页面，state取LoadState的STATE_* */
	public void showPage(int state) {
		page.showState(state);
	}
}
