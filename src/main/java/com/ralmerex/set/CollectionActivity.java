package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 我的收藏
 */
public class CollectionActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("我的收藏");
		backButton.setVisibility(View.VISIBLE);
	}
}
