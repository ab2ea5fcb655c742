/*
 * Registration screen that shows the shared aty_target layout with its title set and the back
 * button visible.
 */
package com.example.online;

import android.view.View;

/**
 * 注册
 */
public class RegisterInfoActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("注册");
		backButton.setVisibility(View.VISIBLE);
	}
}
