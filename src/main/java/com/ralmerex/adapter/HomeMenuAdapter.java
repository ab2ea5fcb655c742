package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.HomeCate;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页菜单：图标和标题
 */
public class HomeMenuAdapter extends BaseAdapter {

	private final Context context;
	private final List<HomeCate> cates = new ArrayList<HomeCate>();

	public HomeMenuAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<HomeCate> data) {
		cates.clear();
		if (data != null) {
			cates.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cates.size();
	}

	@Override
	public HomeCate getItem(int position) {
		return cates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_menu, parent, false);
		}
		HomeCate cate = getItem(position);
		((ImageView) convertView.findViewById(R.id.ivIcon)).setImageResource(cate.getIcon());
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(cate.getTitle());
		return convertView;
	}
}
