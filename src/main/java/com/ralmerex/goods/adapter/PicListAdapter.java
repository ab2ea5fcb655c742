package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.model.AdverImage;
import com.ralmerex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 秀单详情的图片列表，每行一张图
 */
public class PicListAdapter extends BaseAdapter {

	private final Context context;
	private final List<AdverImage> images = new ArrayList<AdverImage>();

	public PicListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<AdverImage> data) {
		images.clear();
		if (data != null) {
			images.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public AdverImage getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = AppUtils.inflate(context, R.layout.item_pic_list);
		}
		Glide.with(context).load(getItem(position).getImg()).into((ImageView) convertView.findViewById(R.id.ivPic));
		return convertView;
	}
}
