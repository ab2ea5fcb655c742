/*
 * Order confirmation screen that shows the shared aty_target layout with its title set and the
 * back button visible.
 */
package com.ralmerex.goods;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 确认订单
 */
public class OrderSubmitActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("确认订单");
		backButton.setVisibility(View.VISIBLE);
	}
}
