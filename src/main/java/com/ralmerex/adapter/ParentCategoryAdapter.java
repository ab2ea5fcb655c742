/*
 * Adapter for the first-level category list that shows each category name and marks the row whose
 * cate_id equals selectedCateId. setData(data, id) stores the id before refreshing the list
 * through the inherited setData.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Category;

import java.util.List;

/**
 * 一级分类列表：分类名称，选中的分类突出显示
 */
public class ParentCategoryAdapter extends ListDataAdapter<Category> {

	private final Context context;
	/**
	 * Stays 0 until setData(data, id) is called; the one-argument setData keeps the previous
	 * value.
	 */
	private int selectedCateId;

	public ParentCategoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置分类和选中分类的id并刷新
	 */
	public void setData(List<Category> data, int selectedCateId) {
		this.selectedCateId = selectedCateId;
		// The id is stored first so the redraw triggered inside setData already uses it.
		setData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_category, parent, false);
		}
		TextView nameText = convertView.findViewById(R.id.tvName);
		Category category = getItem(position);
		// For example, with selectedCateId 5 the row whose cate_id is 5 gets selected text and a
		// white background, and every other row gets page_bg.
		boolean selected = category.getCate_id() == selectedCateId;
		nameText.setText(category.getCate_name());
		nameText.setSelected(selected);
		// Both branches set the background, so a recycled view does not keep the look of the row
		// it showed before.
		convertView.setBackgroundResource(selected ? R.color.white : R.color.page_bg);
		return convertView;
	}
}
