package com.ralmerex.set.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.BaseFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.InviteCode;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.set.InviteCodeEditActivity;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ListRequest;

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
	 * 一个页面：已使用或未使用的邀请码列表，点击打开返利设置；生成或修改邀请码后（czy.ACTION_InviteCode）重新加载
	 */
	public static class InviteCodePage extends BaseFragment implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

		private PullToRefreshLayout refreshLayout;
		private final ListDataAdapter<InviteCode> adapter = new ListDataAdapter<InviteCode>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = AppUtils.inflate(context, R.layout.item_subscribe_child);
				}
				InviteCode code = getItem(position);
				((TextView) convertView.findViewById(R.id.tvName)).setText(code.getInvite_code());
				((TextView) convertView.findViewById(R.id.tvAddPrice)).setText("返利 ¥" + AppUtils.formatPrice(code.getAddprice()));
				return convertView;
			}
		};
		private final BroadcastReceiver inviteCodeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loadData();
			}
		};

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			context.registerReceiver(inviteCodeReceiver, new IntentFilter("czy.ACTION_InviteCode"));
		}

		@Override
		public void onDestroy() {
			context.unregisterReceiver(inviteCodeReceiver);
			super.onDestroy();
		}

		@Override
		protected View onCreateView() {
			View view = AppUtils.inflate(R.layout.aty_article);
			refreshLayout = view.findViewById(R.id.refresh_view);
			refreshLayout.setOnRefreshListener(this);
			ListView listView = view.findViewById(R.id.content_view);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			return view;
		}

		@Override
		protected View createEmptyView() {
			View view = AppUtils.inflate(R.layout.loadpage_empty);
			((TextView) view.findViewById(R.id.tvEmpty)).setText(isUsedPage() ? "暂无已使用的邀请码~" : "暂无未使用的邀请码~");
			return view;
		}

		private boolean isUsedPage() {
			return getArguments().getInt("position") == 0;
		}

		@Override
		protected void loadData() {
			MyApplication.getInstance().addToRequestQueue(new ListRequest<InviteCode>(context,
					"https://api.shop.example/api/Invitecode/GetList?is_used=" + (isUsedPage() ? 1 : 0),
					InviteCode[].class, adapter, refreshLayout) {
				@Override
				protected void showPage(int state) {
					InviteCodePage.this.showPage(state);
				}
			});
		}

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			loadData();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			startActivity(new Intent(context, InviteCodeEditActivity.class).putExtra("invite_id", adapter.getItem(position).getInvite_id()));
		}
	}
}
