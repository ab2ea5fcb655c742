/*
 * Grid adapter for products that shows each product's image, name and price. A ViewHolder stored
 * in the view's tag keeps the three child views, so a reused cell skips the lookups. Images are
 * loaded with Glide and the list comes from ListDataAdapter.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.model.Product;

import java.util.Locale;

/**
 * 商品网格：图片、名称、价格
 */
public class ProductGridAdapter extends ListDataAdapter<Product> {

	private final Context context;

	public ProductGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is created only on inflate; a reused view brings its holder back from the
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_grid, parent, false);
			holder = new ViewHolder();
			holder.goodsImage = convertView.findViewById(R.id.ivGoods);
			holder.nameText = convertView.findViewById(R.id.tvGoodsName);
			holder.priceText = convertView.findViewById(R.id.tvPrice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product product = getItem(position);
		// Glide loads into the reused ImageView, so the image shown before belongs to the earlier
		// item until the new one loads.
		Glide.with(context).load(product.getImg_default()).into(holder.goodsImage);
		holder.nameText.setText(product.getGoods_name());
		// Always two decimals with Locale.CHINA: for example, a sale price of 12.5 shows as
		// ￥12.50.
		holder.priceText.setText("￥" + String.format(Locale.CHINA, "%.2f", product.getSale_price()));
		return convertView;
	}

	private static class ViewHolder {
		ImageView goodsImage;
		TextView nameText;
		TextView priceText;
	}
}
