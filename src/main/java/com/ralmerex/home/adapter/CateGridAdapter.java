package com.ralmerex.home.adapter;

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
 * 分类弹窗网格：分类名称，选中的位置突出显示
 */
public class CateGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<Category> categories = new ArrayList<Category>();
	private int selectedPosition = -1;

	public CateGridAdapter(Context context) {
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

	/**
	 * 设置选中的位置并刷新
	 */
	public void setSelected(int position) {
		selectedPosition = position;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_cate_grid, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.tvName);
		nameText.setText(getItem(position).getCate_name());
		nameText.setSelected(position == selectedPosition);
		return convertView;
	}
}
