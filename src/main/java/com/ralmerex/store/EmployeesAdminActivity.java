package com.ralmerex.store;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 员工管理
 */
public class EmployeesAdminActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("员工管理");
		backButton.setVisibility(View.VISIBLE);
	}
}
