package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表：公告标题
 */
public class ArticleAdapter extends BaseAdapter {

	private final Context context;
	private final List<ArticleInfo> articles = new ArrayList<ArticleInfo>();

	public ArticleAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 设置公告并刷新；传null表示清空
	 */
	public void setData(List<ArticleInfo> data) {
		articles.clear();
		if (data != null) {
			articles.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public ArticleInfo getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getCtitle());
		return convertView;
	}
}
