package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.FlashSale;

/**
 * 限时抢购活动列表：活动名称和开售时间
 */
public class FlashSaleAdapter extends ListDataAdapter<FlashSale> {

	private final Context context;

	public FlashSaleAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_flash_sale, parent, false);
		}
		FlashSale flashSale = getItem(position);
		((TextView) convertView.findViewById(R.id.tvActivityName)).setText(flashSale.getActivity_name());
		((TextView) convertView.findViewById(R.id.tvSartTime))
				.setText("开售时间：" + flashSale.getStart_time() + " ~ " + flashSale.getEnd_time());
		return convertView;
	}
}
