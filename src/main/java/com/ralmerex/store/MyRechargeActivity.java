package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 我的充值
 */
public class MyRechargeActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("我的充值");
		backButton.setVisibility(View.VISIBLE);
	}
}
