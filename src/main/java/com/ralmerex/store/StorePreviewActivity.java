package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 店铺预览
 */
public class StorePreviewActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("店铺预览");
		backButton.setVisibility(View.VISIBLE);
	}
}
