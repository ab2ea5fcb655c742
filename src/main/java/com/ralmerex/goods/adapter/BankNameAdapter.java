/*
 * Adapter that shows an array of bank names, one TextView row each. The array starts empty and is
 * replaced whole by setData, which also refreshes the list.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.util.AppUtils;

/**
 * 银行名称列表
 */
public class BankNameAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starting with an empty array lets getCount return 0 before setData is called.
	 */
	private String[] names = new String[0];

	public BankNameAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] names) {
		// The caller's array itself is stored, so later changes to its elements appear on the next
		// redraw.
		this.names = names;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = AppUtils.inflate(context, R.layout.item_bank_name);
		}
		((TextView) convertView).setText(names[position]);
		return convertView;
	}
}
