package com.ralmerex.home.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团活动中一个分类的页面：参数为全部分类id和本页的序号
 */
public class CateFragment extends Fragment {

	public static CateFragment newInstance(List<Integer> cateIds, int index) {
		CateFragment fragment = new CateFragment();
		Bundle args = new Bundle();
		args.putIntegerArrayList("cateIds", new ArrayList<Integer>(cateIds));
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}
}
