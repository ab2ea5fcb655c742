/*
 * Bottom-tab host. TAB_IDS maps each tab button to an index, createTab maps that index to a
 * fragment, and tabs caches each fragment so that it is created once and afterwards only hidden
 * and shown in flContent. currentTab starts at -1, so the first showTab(0) from onCreate neither
 * returns early nor hides anything. When a cached tab implementing MessageCallback is shown again,
 * its refresh() is called.
 */
package com.example.online;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;

import com.ralmerex.fragment.CategoryFragment;
import com.ralmerex.fragment.HomeFragment;
import com.ralmerex.fragment.MessageFragment;
import com.ralmerex.fragment.SetFragment;
import com.ralmerex.fragment.ShopCartFragment;
import com.ralmerex.fragment.ShopFragment;

/**
 * 主页：底部标签栏切换首页、分类、购物车、消息、店铺、设置
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 消息页的回调
	 */
	public interface MessageCallback {
		/** 重新显示消息数 */
		void refresh();

		/** 客服消息数变化 */
		void updateServiceNum(int num);
	}

	/**
	 * The order must match the cases in createTab: for example index 3 is rbMessage and creates
	 * MessageFragment.
	 */
	private static final int[] TAB_IDS = { R.id.rbHome, R.id.rbCategory, R.id.rbCart, R.id.rbMessage, R.id.rbShop,
			R.id.rbSet };

	/**
	 * One slot per tab; a slot stays null until that tab is first shown.
	 */
	private final Fragment[] tabs = new Fragment[TAB_IDS.length];
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_main);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
	}

	/**
	 * 创建第index个标签页
	 */
	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new CategoryFragment();
		case 2:
			return new ShopCartFragment();
		case 3:
			return new MessageFragment();
		case 4:
			return new ShopFragment();
		case 5:
			return new SetFragment();
		default:
			// A null result makes showTab return without committing anything.
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			// A click from a view whose id is not in TAB_IDS changes nothing.
			if (TAB_IDS[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	/**
	 * 显示第index个标签页，首次显示时创建
	 */
	public void showTab(int index) {
		// Showing the tab that is already current does nothing, so refresh() is not called either.
		if (index == currentTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (tabs[index] == null) {
			tabs[index] = createTab(index);
			if (tabs[index] == null) {
				// The transaction that was begun is dropped without a commit, and currentTab stays
				// unchanged.
				return;
			}
			transaction.add(R.id.flContent, tabs[index]);
		} else if (tabs[index] instanceof MessageCallback) {
			// 再次显示消息页时重新读取消息数
			((MessageCallback) tabs[index]).refresh();
		}
		if (currentTab >= 0) {
			// Hides the previously visible tab without removing it, so its fragment and state are
			// kept.
			transaction.hide(tabs[currentTab]);
		}
		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved; the change may then be lost if the activity is restored.
		transaction.show(tabs[index]).commitAllowingStateLoss();
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Updates every button, so exactly the new tab's button is marked selected.
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		currentTab = index;
	}
}
