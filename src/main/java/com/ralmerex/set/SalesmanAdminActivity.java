package com.ralmerex.set;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 业务员管理
 */
public class SalesmanAdminActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("业务员管理");
		backButton.setVisibility(View.VISIBLE);
	}
}
