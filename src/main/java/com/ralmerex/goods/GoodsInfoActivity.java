/*
 * Product detail screen that shows the shared aty_target layout with its title set and the back
 * button visible.
 */
package com.ralmerex.goods;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 商品详情
 */
public class GoodsInfoActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("商品详情");
		backButton.setVisibility(View.VISIBLE);
	}
}
