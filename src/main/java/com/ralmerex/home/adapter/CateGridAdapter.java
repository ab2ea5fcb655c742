/*
 * Fills a grid with category names and highlights at most one cell through the text view's
 * selected state.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.Category;

/**
 * 分类弹窗网格：分类名称，选中的位置突出显示
 */
public class CateGridAdapter extends ListDataAdapter<Category> {

	private final Context context;
	/**
	 * -1 matches no position, so nothing is highlighted until setSelected is called.
	 */
	private int selectedPosition = -1;

	public CateGridAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置选中的位置并刷新
	 */
	public void setSelected(int position) {
		selectedPosition = position;
		// A full refresh redraws every visible cell, which clears the old highlight and applies
		// the new one.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_grid, parent, false);
		}
		TextView nameText = convertView.findViewById(R.id.tvName);
		nameText.setText(getItem(position).getCate_name());
		// The flag is set on every bind, including to false, because recycled cells could
		// otherwise keep a stale highlight.
		nameText.setSelected(position == selectedPosition);
		return convertView;
	}
}
