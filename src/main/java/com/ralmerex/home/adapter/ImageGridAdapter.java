/*
 * Backs an image grid whose first cell is always an "add" cell showing the count against
 * maxImages, followed by one cell per image loaded from its local small_pic file. Tapping a cell's
 * delete view removes that image from this adapter's own list, reports it to the hosting context,
 * which must implement ImageRemoveListener, and redraws the grid. setImages copies the caller's
 * list, so later changes on either side are not shared.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布秀单的图片网格：第一格为“添加图片”，其后为已选图片，每张可删除（页面须实现ImageRemoveListener）
 */
public class ImageGridAdapter extends BaseAdapter {

	public interface ImageRemoveListener {
		void onImageRemoved(Image image);
	}

	private final Context context;
	private final ImageRemoveListener listener;
	private final List<Image> images = new ArrayList<Image>();
	private int maxImages;

	public ImageGridAdapter(Context context) {
		this.context = context;
		// The cast throws a ClassCastException at construction if the context does not implement
		// ImageRemoveListener.
		this.listener = (ImageRemoveListener) context;
	}

	public void setMaxImages(int maxImages) {
		// maxImages is used only in the add cell's label, and it stays 0 until this is called.
		this.maxImages = maxImages;
	}

	public void setImages(List<Image> data) {
		images.clear();
		// The data is copied into the adapter's own list, and a null argument throws a
		// NullPointerException in addAll.
		images.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell is counted for the add cell. Example: 3 images give a count of 4.
		return images.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the add cell and has no item. Other positions shift down by one, so
		// position 2 returns images.get(1).
		return position == 0 ? null : images.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
		}
		ImageView imageView = convertView.findViewById(R.id.ivImage);
		TextView addView = convertView.findViewById(R.id.tvAdd);
		TextView deleteView = convertView.findViewById(R.id.tvDelete);
		if (position == 0) {
			// Clearing Glide cancels any load still aimed at a recycled image view, so an old
			// picture cannot appear in the add cell.
			Glide.clear(imageView);
			imageView.setImageDrawable(null);
			addView.setVisibility(View.VISIBLE);
			// Example: with 2 images and maxImages 9 the label reads "+", a line break, then
			// "添加图片(2/9)".
			addView.setText("+\n添加图片(" + images.size() + "/" + maxImages + ")");
			deleteView.setVisibility(View.GONE);
		} else {
			final Image image = images.get(position - 1);
			// small_pic is treated as a path on the device and loaded through a File.
			Glide.with(context).load(new File(image.getSmall_pic())).centerCrop().into(imageView);
			addView.setVisibility(View.GONE);
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image is removed here before the listener is told, so the host learns of
					// the removal after the adapter's list has already changed.
					images.remove(image);
					listener.onImageRemoved(image);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
}
