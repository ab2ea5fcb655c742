/*
 * Grid adapter that shows each Category's cate_name in an item_child_category cell. The item list
 * and its refresh come from ListDataAdapter.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Category;

/**
 * 二级分类网格：分类名称
 */
public class ChildCategoryAdapter extends ListDataAdapter<Category> {

	private final Context context;

	public ChildCategoryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Cells are inflated only when there is no view to reuse. Passing parent with false
		// applies the parent's layout params without attaching the view, because the AdapterView
		// does the attaching.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_child_category, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getCate_name());
		return convertView;
	}
}
