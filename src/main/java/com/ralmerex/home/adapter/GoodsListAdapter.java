/*
 * Binds Product items to goods management rows showing image, name and formatted price. Each row
 * offers shelf, warehouse, delete and edit actions, which go to the GoodsActionListener supplied
 * at construction. Which of the shelf and warehouse actions appear depends on the product's
 * cstate.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;

/**
 * 商品管理列表：每行有上架、放入仓库、编辑、删除操作
 */
public class GoodsListAdapter extends ListDataAdapter<Product> {

	/**
	 * 行内操作的回调
	 */
	public interface GoodsActionListener {
		void onPutOnShelf(Product goods);

		void onPutInWarehouse(Product goods);

		void onDelete(Product goods);

		void onEdit(Product goods);
	}

	private final Context context;
	private final GoodsActionListener listener;

	public GoodsListAdapter(Context context, GoodsActionListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_goods_admin, parent, false);
		}
		final Product goods = getItem(position);
		Glide.with(context).load(goods.getImg_default()).into((ImageView) convertView.findViewById(R.id.ivGoods));
		((TextView) convertView.findViewById(R.id.tvGoodsName)).setText(goods.getGoods_name());
		((TextView) convertView.findViewById(R.id.tvPrice)).setText("￥" + AppUtils.formatPrice(goods.getSale_price()));
		// 出售中的商品不再显示上架，仓库中的不再显示放入仓库
		View shelf = convertView.findViewById(R.id.tvShelf);
		// Example: cstate 1 hides the shelf action, cstate 0 hides the warehouse action, and any
		// other value shows both.
		shelf.setVisibility(goods.getCstate() == 1 ? View.GONE : View.VISIBLE);
		View warehouse = convertView.findViewById(R.id.tvWarehouse);
		warehouse.setVisibility(goods.getCstate() == 0 ? View.GONE : View.VISIBLE);
		// A new listener is built on each bind and captures this position's product, so a recycled
		// row always reports the item it currently shows.
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tvShelf:
					listener.onPutOnShelf(goods);
					break;
				case R.id.tvWarehouse:
					listener.onPutInWarehouse(goods);
					break;
				case R.id.tvDelete:
					listener.onDelete(goods);
					break;
				// Only tvEdit reaches this branch, because it is the only other view given this
				// listener.
				default:
					listener.onEdit(goods);
					break;
				}
			}
		};
		// Listeners are set even on hidden buttons. Re-setting them on each bind replaces those
		// left from the row's previous item.
		shelf.setOnClickListener(onClick);
		warehouse.setOnClickListener(onClick);
		convertView.findViewById(R.id.tvDelete).setOnClickListener(onClick);
		convertView.findViewById(R.id.tvEdit).setOnClickListener(onClick);
		return convertView;
	}
}
