/*
 * Puts the shared aty_target layout on screen with the title "设计师" and a visible back button
 * through the base hooks.
 */
package com.ralmerex.home;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 设计师
 */
public class DesignerActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("设计师");
		backButton.setVisibility(View.VISIBLE);
	}
}
