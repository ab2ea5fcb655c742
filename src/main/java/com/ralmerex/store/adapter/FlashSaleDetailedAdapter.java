package com.ralmerex.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.util.AppUtils;

/**
 * 限时抢购活动中的商品：原价、活动价，修改价格和移除操作交给页面（context）处理
 */
public class FlashSaleDetailedAdapter extends ListDataAdapter<FlashGoods> {

	/**
	 * 行内操作的回调，由传入的页面实现
	 */
	public interface GoodsActionListener {
		void onEditPrice(FlashGoods goods);

		void onRemove(FlashGoods goods);
	}

	private final Context context;

	public FlashSaleDetailedAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_flash_goods, parent, false);
		}
		final FlashGoods goods = getItem(position);
		Glide.with(context).load(goods.getImg_default()).into((ImageView) convertView.findViewById(R.id.ivGoods));
		((TextView) convertView.findViewById(R.id.tvGoodsName)).setText(goods.getGoods_name());
		((TextView) convertView.findViewById(R.id.tvPrice)).setText("原价：￥" + AppUtils.formatPrice(goods.getSale_price()));
		((TextView) convertView.findViewById(R.id.tvActivityPrice))
				.setText("活动价：￥" + AppUtils.formatPrice(goods.getActivityprice()));
		final GoodsActionListener listener = (GoodsActionListener) context;
		convertView.findViewById(R.id.tvEditPrice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onEditPrice(goods);
			}
		});
		convertView.findViewById(R.id.tvRemove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRemove(goods);
			}
		});
		return convertView;
	}
}
