/*
 * Manages two order tabs in flOrder. Both fragment instances are kept for the activity's lifetime
 * and are hidden or shown rather than replaced, so each keeps its view and data across switches.
 * The search button opens OrderSearchActivity.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.ralmerex.home.order.OrderAllFragment;
import com.ralmerex.home.order.OrderAllFragment2;

/**
 * 订单管理：全部、待发货两个标签页，按会话中的type（订单身份）加载；搜索按钮打开订单搜索
 */
public class PlateformOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final int[] TAB_IDS = { R.id.tvOrderAll, R.id.tvOrderWait };

	/**
	 * Positions pair with TAB_IDS: tvOrderAll shows OrderAllFragment2 and tvOrderWait shows
	 * OrderAllFragment.
	 */
	private final Fragment[] tabs = { new OrderAllFragment2(), new OrderAllFragment() };
	/**
	 * -1 means no tab has been shown yet, so the first showTab has nothing to hide.
	 */
	private int currentTab = -1;

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_plateform_order);
	}

	@Override
	protected void initViews() {
		titleView.setText("订单管理");
		backButton.setVisibility(View.VISIBLE);
		searchButton.setVisibility(View.VISIBLE);
		showTab(0);
	}

	@Override
	protected void initListeners() {
		searchButton.setOnClickListener(this);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			startActivity(new Intent(context, OrderSearchActivity.class));
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * 显示第index个标签页，首次显示时添加
	 */
	private void showTab(int index) {
		// Tapping the current tab again does nothing, so no empty transaction is committed.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Each fragment is added only the first time it is shown, because adding an already added
		// fragment throws an IllegalStateException.
		if (!tabs[index].isAdded()) {
			transaction.add(R.id.flOrder, tabs[index]);
		}
		if (currentTab >= 0) {
			transaction.hide(tabs[currentTab]);
		}
		// Plain commit throws if this runs after the activity has saved its state, unlike the
		// commitAllowingStateLoss used elsewhere.
		transaction.show(tabs[index]).commit();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		// Recorded last, so the hide step above still refers to the previous tab.
		currentTab = index;
	}
}
