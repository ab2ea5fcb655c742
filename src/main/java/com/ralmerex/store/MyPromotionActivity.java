package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 我的推广
 */
public class MyPromotionActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("我的推广");
		backButton.setVisibility(View.VISIBLE);
	}
}
