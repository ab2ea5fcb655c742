/*
 * Hosts the goods management tabs inside flGoods. Each tap builds a brand-new fragment and
 * replaces the current one, even when the tab already shown is tapped again, so no tab keeps its
 * state between switches.
 */
package com.ralmerex.home;

import android.support.v4.app.Fragment;
import android.view.View;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.ralmerex.home.goods.GoodsDeleteFragment;
import com.ralmerex.home.goods.GoodsListFragment;
import com.ralmerex.util.UserSession;

/**
 * 商品管理：出售中、仓库中、已下架、待定四个商品列表和批量删除页。
 * 商品列表从会话的goods_admin_type读取类型，所以每次切换标签都写入类型并换上一个新的列表页，
 * 同一时间只有一个列表页（编辑商品的广播只让它重新加载）
 */
public class GoodsAdminActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * The order matters: the first four ids pair by position with ADMIN_TYPES, and the fifth,
	 * tvBatchDelete, is the delete page.
	 */
	private static final int[] TAB_IDS = { R.id.tvShares, R.id.tvStores, R.id.tvOffs, R.id.tvReserved,
			R.id.tvBatchDelete };
	/** 前四个标签的goods_admin_type：-1 出售中，-2 仓库中，-3 已下架，-4 待定 */
	private static final int[] ADMIN_TYPES = { -1, -2, -3, -4 };

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_goods_admin);
	}

	@Override
	protected void initViews() {
		titleView.setText("商品管理");
		backButton.setVisibility(View.VISIBLE);
		// The first tab is shown at start, so the session type is -1 before any list loads.
		showTab(0);
	}

	@Override
	protected void initListeners() {
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The loop does not stop at a match. Each id appears once, so only one tab is shown per
		// click.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	private void showTab(int index) {
		Fragment fragment;
		// Indices 0 to 3 pick a type from ADMIN_TYPES, while index 4 gets GoodsDeleteFragment and
		// leaves goods_admin_type unchanged. Example: tvOffs is index 2, so -3 is stored.
		if (index < ADMIN_TYPES.length) {
			UserSession.putInt("goods_admin_type", ADMIN_TYPES[index]);
			fragment = new GoodsListFragment();
		} else {
			fragment = new GoodsDeleteFragment();
		}
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, at the risk of the change being lost on restore.
		getSupportFragmentManager().beginTransaction().replace(R.id.flGoods, fragment).commitAllowingStateLoss();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Exactly one label is marked selected, the one matching index.
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
	}
}
