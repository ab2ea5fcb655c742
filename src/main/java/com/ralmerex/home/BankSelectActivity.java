package com.ralmerex.home;

import android.content.Intent;
import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 银行卡：标题栏右侧“添加”打开新增银行卡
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
		rightButton.setText("添加");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, BankEditActivity.class));
			}
		});
	}
}
