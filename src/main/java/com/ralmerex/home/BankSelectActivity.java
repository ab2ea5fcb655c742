/*
 * Lists the user's bank cards from the UsersBank/GetList endpoint in a pull-to-refresh list. Each
 * row shows the bank name, the last four characters of the card number and a marker for the
 * default card. The title bar's right button opens BankEditActivity to add a card. Tapping a row
 * opens BankEditActivity in edit mode for that card when the screen was started with flag "set".
 * Otherwise it stores the card through UserSession.saveBank and closes the screen.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.Bank;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ListRequest;
import com.ralmerex.util.UserSession;

/**
 * 银行卡列表：标题栏右侧“添加”打开新增银行卡；从设置进入（flag为"set"）时点击编辑该卡，否则点击选中该卡并返回
 */
public class BankSelectActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private PullToRefreshLayout refreshLayout;
	/**
	 * The row layout's root is used directly as the TextView, so item_article's root view must be
	 * a TextView or the cast fails.
	 */
	private final ListDataAdapter<Bank> adapter = new ListDataAdapter<Bank>() {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = AppUtils.inflate(context, R.layout.item_article);
			}
			Bank bank = getItem(position);
			// Only the last four characters are shown, so the card number must be non-null and at
			// least four characters long for substring to succeed. For example, "6222001234" is
			// shown as "尾号1234".
			String cardNo = bank.getBank_cardno();
			((TextView) convertView).setText(bank.getBank_name() + " 尾号" + cardNo.substring(cardNo.length() - 4)
					+ (bank.getIs_default() == 1 ? "（默认）" : ""));
			return convertView;
		}
	};

	@Override
	protected void initData() {
		titleView.setText("银行卡");
		backView.setVisibility(View.VISIBLE);
		rightButton.setText("添加");
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, BankEditActivity.class));
			}
		});
	}

	@Override
	protected View createContentView() {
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
		((TextView) view.findViewById(R.id.tvEmpty)).setText("暂无银行卡~");
		return view;
	}

	@Override
	protected void loadData() {
		// ListRequest receives the adapter and the refresh layout, and the overridden showPage
		// sends its loading, empty or error state on to this activity's page switcher.
		MyApplication.getInstance().addToRequestQueue(new ListRequest<Bank>(context,
				"https://api.shop.example/api/UsersBank/GetList", Bank[].class, adapter, refreshLayout) {
			@Override
			protected void showPage(int state) {
				BankSelectActivity.this.showPage(state);
			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bank bank = adapter.getItem(position);
		// The constant is compared first, so a missing flag extra (null) falls through to the
		// selection path instead of throwing.
		if ("set".equals(getIntent().getStringExtra("flag"))) {
			startActivity(new Intent(context, BankEditActivity.class).putExtra("flag", BankEditActivity.FLAG_EDIT).putExtra("bank", bank));
		} else {
			// The chosen card is saved before finish, so a screen resumed afterwards can read it
			// from the session.
			UserSession.saveBank(bank);
			finish();
		}
	}
}
