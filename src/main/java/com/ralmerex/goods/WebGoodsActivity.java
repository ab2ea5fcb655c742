package com.ralmerex.goods;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 商品
 */
public class WebGoodsActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("商品");
		backButton.setVisibility(View.VISIBLE);
	}
}
