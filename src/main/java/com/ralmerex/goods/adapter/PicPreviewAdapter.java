/*
 * Preview adapter that shows one zoomable MyImageView per path and fills the parent, with each
 * image loaded through Glide. setPaths replaces the array and treats null as empty.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.bumptech.glide.Glide;
import com.ralmerex.myview.MyImageView;

/**
 * 图片预览：每页一张可缩放的图片
 */
public class PicPreviewAdapter extends BaseAdapter {

	private final Context context;
	private String[] paths = new String[0];

	public PicPreviewAdapter(Context context) {
		this.context = context;
	}

	public void setPaths(String[] paths) {
		// Mapping null to an empty array keeps getCount and getItem free of null checks.
		this.paths = paths == null ? new String[0] : paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.length;
	}

	@Override
	public String getItem(int position) {
		return paths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a MyImageView; otherwise a new one is created.
		MyImageView view = convertView instanceof MyImageView ? (MyImageView) convertView : new MyImageView(context);
		// Gallery.LayoutParams sized MATCH_PARENT in both directions make each image fill the
		// page.
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Resetting to the minimum zoom keeps a recycled view from keeping the zoom of the image
		// it showed before.
		view.setZoom(view.getMiniZoom());
		Glide.with(context).load(getItem(position)).into(view);
		return view;
	}
}
