/*
 * Supplies a ViewPager with one page per CateFragment, in list order; the list is held by
 * reference, so the page count follows its current size.
 */
package com.ralmerex.home.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 拼团分类页面的适配器，每个分类一页
 */
public class CateFragmentAdapter extends FragmentPagerAdapter {

	private final ArrayList<CateFragment> fragments;

	public CateFragmentAdapter(FragmentManager fm, ArrayList<CateFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Position must be below the list size, or ArrayList.get throws IndexOutOfBoundsException.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
