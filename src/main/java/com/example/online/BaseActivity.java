/*
 * Builds a shared screen from base_page: a title bar whose back button finishes the activity, an
 * optional header, and a LoadState container placed in flPage. onCreate binds the title-bar fields
 * first and then calls initData, so subclasses can already use titleView and the search views
 * there. Next come createHeaderView and onHeaderReady, and then a LoadState whose success view,
 * empty view and load result come from createContentView, createEmptyView and getPageState. show()
 * is called only after the LoadState has been added to flPage.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmerex.myview.LoadState;

/**
 * 带标题栏、可选头部和加载状态页面的基类
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Context context;
	protected TextView titleView;
	protected View titleLayout;
	protected View searchButton;
	protected EditText searchInput;
	protected View searchLayout;
	/** 加载结果，取值见LoadState的STATE_* */
	protected int loadState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.base_page);
		titleView = findViewById(R.id.tvTitle);
		titleLayout = findViewById(R.id.llTitle);
		searchButton = findViewById(R.id.ibSearch);
		searchInput = findViewById(R.id.etSearch);
		searchLayout = findViewById(R.id.llSearch);
		View backView = findViewById(R.id.ibBack);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This runs after the title and search fields are bound and before any header or content
		// is created.
		initData();
		View header = createHeaderView();
		if (header != null) {
			((LinearLayout) findViewById(R.id.llRoot)).addView(header, 1);
			// Called only when a header was created, so a subclass that returns null never
			// receives this call.
			onHeaderReady(header);
		}
		LoadState page = new LoadState(this) {
			@Override
			protected View createSuccessView() {
				return createContentView();
			}

			@Override
			protected View createEmptyView() {
				return BaseActivity.this.createEmptyView();
			}

			@Override
			protected LoadResult load() {
				return getPageState();
			}
		};
		((FrameLayout) findViewById(R.id.flPage)).addView(page);
		page.show();
	}

	/** 初始化数据和标题栏 */
	protected abstract void initData();

	/** 创建标题栏下方的头部，返回null时没有头部 */
	protected View createHeaderView() {
		return null;
	}

	/** 头部创建后调用 */
	protected void onHeaderReady(View headerView) {
	}

	/** 创建内容页面 */
	protected abstract View createContentView();

	/** 创建空数据页面，返回null时用默认页面 */
	protected View createEmptyView() {
		return null;
	}

	/** 绑定内容页面的控件 */
	protected void initViews(View contentView) {
	}

	/** 加载数据并返回结果 */
	protected abstract LoadState.LoadResult getPageState();
}
