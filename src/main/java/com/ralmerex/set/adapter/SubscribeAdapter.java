package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Subscribe;
import com.ralmerex.util.AppUtils;

import java.util.List;

/**
 * 代理商品：分组为一级，分组中的商品及其加价为二级
 */
public class SubscribeAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private List<Subscribe> subscribes;

	public SubscribeAdapter(Context context, List<Subscribe> subscribes) {
		this.context = context;
		this.subscribes = subscribes;
	}

	public void setData(List<Subscribe> subscribes) {
		this.subscribes = subscribes;
	}

	@Override
	public int getGroupCount() {
		return subscribes == null ? 0 : subscribes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<Subscribe> children = getGroup(groupPosition).getChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public Subscribe getGroup(int groupPosition) {
		return subscribes.get(groupPosition);
	}

	@Override
	public Subscribe getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = AppUtils.inflate(context, R.layout.item_subscribe_group);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(getGroup(groupPosition).getSubscribe_name());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = AppUtils.inflate(context, R.layout.item_subscribe_child);
		}
		Subscribe child = getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(R.id.tvName)).setText(child.getSubscribe_name());
		((TextView) convertView.findViewById(R.id.tvAddPrice)).setText("加价 ¥" + AppUtils.formatPrice(child.getAddprice()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
