/*
 * Adapter for the list of pictures in a post, one image per row. Each row loads its AdverImage's
 * img through Glide, and the list comes from ListDataAdapter.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.AdverImage;

/**
 * 秀单详情的图片列表，每行一张图
 */
public class PicListAdapter extends ListDataAdapter<AdverImage> {

	private final Context context;

	public PicListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_list, parent, false);
		}
		// The ImageView is looked up on every call, because no holder is kept.
		Glide.with(context).load(getItem(position).getImg()).into((ImageView) convertView.findViewById(R.id.ivPic));
		return convertView;
	}
}
