/*
 * Base for list adapters that keep their own ArrayList of items and handle count, item and id
 * lookups, so subclasses only supply getView.
 */
package com.ralmerex.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器的数据：保存一份传入的数据，设置后刷新列表
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

	protected final List<T> items = new ArrayList<T>();

	/**
	 * 设置数据并刷新；传null表示清空。会复制一份，调用者可以传subList
	 */
	public void setData(List<T> data) {
		// Clearing and then calling addAll keeps a separate list from the caller's; a null
		// argument leaves the list empty.
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids do not stay with an item when setData reorders the
		// list.
		return position;
	}
}
