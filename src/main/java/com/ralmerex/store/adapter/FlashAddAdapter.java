package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 可添加到限时抢购的商品，勾选的商品记在getSelectedGoods中
 */
public class FlashAddAdapter extends ListDataAdapter<FlashGoods> {

	private final Context context;
	private final List<FlashGoods> selectedGoods = new ArrayList<FlashGoods>();

	public FlashAddAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 勾选的商品，按勾选顺序
	 */
	public List<FlashGoods> getSelectedGoods() {
		return selectedGoods;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_flash_add, parent, false);
		}
		final FlashGoods goods = getItem(position);
		Glide.with(context).load(goods.getImg_default()).into((ImageView) convertView.findViewById(R.id.ivGoods));
		((TextView) convertView.findViewById(R.id.tvGoodsName)).setText(goods.getGoods_name());
		((TextView) convertView.findViewById(R.id.tvPrice)).setText("￥" + AppUtils.formatPrice(goods.getSale_price()));
		final CheckBox selectBox = convertView.findViewById(R.id.cbSelect);
		selectBox.setChecked(selectedGoods.contains(goods));
		selectBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectBox.isChecked()) {
					selectedGoods.add(goods);
				} else {
					selectedGoods.remove(goods);
				}
			}
		});
		return convertView;
	}
}
