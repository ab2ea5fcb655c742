package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 店铺设置
 */
public class StoreSetActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("店铺设置");
		backButton.setVisibility(View.VISIBLE);
	}
}
