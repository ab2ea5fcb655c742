/*
 * Menu adapter that shows each HomeCate as an icon and a title in an item_home_menu cell. Reused
 * views are bound again on every call, and the item list comes from ListDataAdapter.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.HomeCate;

/**
 * 首页菜单：图标和标题
 */
public class HomeMenuAdapter extends ListDataAdapter<HomeCate> {

	private final Context context;

	public HomeMenuAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false);
		}
		// getIcon is used as a drawable resource id through setImageResource.
		HomeCate cate = getItem(position);
		((ImageView) convertView.findViewById(R.id.ivIcon)).setImageResource(cate.getIcon());
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(cate.getTitle());
		return convertView;
	}
}
