package com.ralmerex.home;

import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 银行卡
 */
public class BankSelectActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_target);
	}

	@Override
	protected void initViews() {
		titleView.setText("银行卡");
		backButton.setVisibility(View.VISIBLE);
	}
}
