package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 秀单
 */
public class DisplayPictureActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("秀单");
		backButton.setVisibility(View.VISIBLE);
	}
}
