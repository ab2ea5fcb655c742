/*
 * Binds each ArticleInfo in the inherited ListDataAdapter data to an item_article row, setting its
 * tvName text to the item's ctitle.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.ArticleInfo;

/**
 * 公告列表：公告标题
 */
public class ArticleAdapter extends ListDataAdapter<ArticleInfo> {

	private final Context context;

	public ArticleAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated with the parent for layout parameters but not attached, leaving
			// attachment to the list. A recycled convertView is reused as is and only its text is
			// replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getCtitle());
		return convertView;
	}
}
