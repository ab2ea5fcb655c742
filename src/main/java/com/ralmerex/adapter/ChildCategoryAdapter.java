package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类网格：分类名称
 */
public class ChildCategoryAdapter extends BaseAdapter {

	private final Context context;
	private final List<Category> categories = new ArrayList<Category>();

	public ChildCategoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置分类并刷新；传null表示清空
	 */
	public void setData(List<Category> data) {
		categories.clear();
		if (data != null) {
			categories.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Category getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_category, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getCate_name());
		return convertView;
	}
}
