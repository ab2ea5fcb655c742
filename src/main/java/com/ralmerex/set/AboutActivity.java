package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 关于我们
 */
public class AboutActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("关于我们");
		backButton.setVisibility(View.VISIBLE);
	}
}
