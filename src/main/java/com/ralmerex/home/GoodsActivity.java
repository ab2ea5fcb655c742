/*
 * Puts the shared aty_target layout on screen with the title "商品列表" and a visible back button
 * through base hooks.
 */
package com.ralmerex.home;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 商品列表
 */
public class GoodsActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("商品列表");
		backButton.setVisibility(View.VISIBLE);
	}
}
