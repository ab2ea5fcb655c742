/*
 * Backs a grid of pictures that the user can tick, where each cell loads a CustomGallery path with
 * Glide and shows a check mark when that item is selected. The constructor counts the items
 * already selected into total. toggleSelection flips one item, moves total by one and passes the
 * new count to the hosting context, which must implement OnSelectListener. getSelectedPaths
 * collects the ticked paths in list order.
 */
package com.ralmerex.goods.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.home.CustomGallery;

import java.util.ArrayList;

/**
 * 可勾选的图片网格；选中数变化时回调页面（页面须实现OnSelectListener）
 */
public class PicSelectAdapter extends BaseAdapter {

	public interface OnSelectListener {
		void updatePreviewCount(int total);
	}

	private final Context context;
	private final OnSelectListener listener;
	private ArrayList<CustomGallery> galleries;
	private int total;

	public PicSelectAdapter(Context context, ArrayList<CustomGallery> galleries) {
		this.context = context;
		// The cast throws a ClassCastException at construction if the context does not implement
		// OnSelectListener.
		this.listener = (OnSelectListener) context;
		setGalleries(galleries);
		// The loop reads this.galleries rather than the argument, so a null list counts as zero.
		for (CustomGallery gallery : this.galleries) {
			if (gallery.isSelected()) {
				total++;
			}
		}
	}

	public void setGalleries(ArrayList<CustomGallery> galleries) {
		// Null becomes an empty list so getCount and the loops never see null. total is not
		// recounted here, so callers must use setTotal if the selection changes.
		this.galleries = galleries == null ? new ArrayList<CustomGallery>() : galleries;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/** 选中图片的路径，没有选中时返回null */
	public String[] getSelectedPaths() {
		ArrayList<String> paths = new ArrayList<String>();
		for (CustomGallery gallery : galleries) {
			if (gallery.isSelected()) {
				paths.add(gallery.getPath());
			}
		}
		// Returns null rather than an empty array, so callers must check for null.
		return paths.isEmpty() ? null : paths.toArray(new String[paths.size()]);
	}

	public void toggleSelection(View view, int position) {
		CustomGallery gallery = galleries.get(position);
		gallery.setSelected(!gallery.isSelected());
		// Example: with 2 items selected, ticking a third makes total 3, and unticking it makes it
		// 2 again.
		total += gallery.isSelected() ? 1 : -1;
		// The row passed in is updated directly, so the check mark changes without calling
		// notifyDataSetChanged.
		view.findViewById(R.id.ivCheck).setVisibility(gallery.isSelected() ? View.VISIBLE : View.GONE);
		listener.updatePreviewCount(total);
	}

	@Override
	public int getCount() {
		return galleries.size();
	}

	@Override
	public CustomGallery getItem(int position) {
		return galleries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_select, parent, false);
		}
		CustomGallery gallery = getItem(position);
		Glide.with(context).load(gallery.getPath()).centerCrop().into((ImageView) convertView.findViewById(R.id.ivPic));
		convertView.findViewById(R.id.ivCheck).setVisibility(gallery.isSelected() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
