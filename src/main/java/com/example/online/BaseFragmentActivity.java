/*
 * Activity base in which the subclass's initLayout sets the content view. After that, onCreate
 * looks up the title-bar views by id, gives the back button a finish() click, and calls initViews
 * and then initListeners. Any title view can be null when the layout has no title bar.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 页面基类：子类在initLayout中设置布局，布局中包含标题栏(title_bar)时绑定标题栏控件
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected Context context;
	protected Bundle extras;
	protected TextView titleView;
	protected View backButton;
	protected TextView rightButton;
	protected View searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		extras = getIntent().getExtras();
		initLayout();
		// initLayout may already have called finish(); returning here skips the view lookup and
		// both init hooks.
		if (isFinishing()) {
			return;
		}
		titleView = findViewById(R.id.tvTitle);
		backButton = findViewById(R.id.ibBack);
		rightButton = findViewById(R.id.btnSave);
		searchButton = findViewById(R.id.ibSearch);
		// Null when the layout has no back button; in that case no listener is attached.
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		initViews();
		initListeners();
	}

	/** 设置页面布局 */
	protected abstract void initLayout();

	/** 初始化控件 */
	protected abstract void initViews();

	/** 设置监听 */
	protected void initListeners() {
	}
}
