package com.ralmerex.set.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;

/**
 * 邀请码管理的两个页面：0 已使用，1 未使用
 */
public class FragmentProvider {

	private final Fragment[] fragments = new Fragment[2];

	public Fragment getFragment(int position) {
		if (fragments[position] == null) {
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragments[position] = new InviteCodePage();
			fragments[position].setArguments(args);
		}
		return fragments[position];
	}

	/**
	 * 一个页面：显示页面名称
	 */
	public static class InviteCodePage extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.loadpage_empty, container, false);
			((TextView) view.findViewById(R.id.tvEmpty))
					.setText(getArguments().getInt("position") == 0 ? "已使用的邀请码" : "未使用的邀请码");
			return view;
		}
	}
}
