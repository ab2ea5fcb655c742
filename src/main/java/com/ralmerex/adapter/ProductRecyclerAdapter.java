/*
 * RecyclerView adapter for product cards. It copies the list given to the constructor or to
 * setData, binds each card's image, name and formatted price, and reports clicks through an
 * optional ProductItemClickListener. fillWidth is fixed at construction and decides in
 * onCreateViewHolder whether each card is stretched to the parent's width.
 */
package com.ralmerex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.online.R;
import com.ralmerex.model.Product;
import com.ralmerex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向商品条：图片、名称、价格，点击回调位置
 */
public class ProductRecyclerAdapter extends RecyclerView.Adapter<ProductRecyclerAdapter.ProductHolder> {

	/**
	 * 商品点击的回调
	 */
	public interface ProductItemClickListener {
		/**
		 * view is the clicked card, and position is the holder's adapter position at the moment of
		 * the click.
		 */
		void onItemClick(View view, int position);
	}

	private final Context context;
	private final List<Product> products = new ArrayList<Product>();
	// true：每项占满整行；false：固定宽度的卡片（横向列表）
	private final boolean fillWidth;
	private ProductItemClickListener itemClickListener;

	public ProductRecyclerAdapter(Context context, List<Product> data, boolean fillWidth) {
		this.context = context;
		this.fillWidth = fillWidth;
		// Going through setData copies the list, and a null list gives an empty adapter.
		setData(data);
	}

	/**
	 * 设置商品并刷新；传null表示清空
	 */
	public void setData(List<Product> data) {
		products.clear();
		if (data != null) {
			products.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(ProductItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@Override
	public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_product_recycler, parent, false);
		if (fillWidth) {
			// Inflating with parent gives the view layout params, so getLayoutParams is not null
			// here and its width can be overridden.
			view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return new ProductHolder(view);
	}

	@Override
	public void onBindViewHolder(final ProductHolder holder, int position) {
		Product product = products.get(position);
		Glide.with(context).load(product.getImg_default()).into(holder.goodsImage);
		holder.nameText.setText(product.getGoods_name());
		holder.priceText.setText("￥" + AppUtils.formatPrice(product.getSale_price()));
		// A new listener is set on every bind and replaces the one from the holder's previous
		// item.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a listener set after binding is
				// still used.
				if (itemClickListener != null) {
					// The adapter position is read at click time rather than taken from the bind
					// argument, so it stays correct after items move. It is
					// RecyclerView.NO_POSITION (-1) when the holder no longer maps to an item.
					itemClickListener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return products.size();
	}

	/**
	 * Finds the three child views once, when the holder is created.
	 */
	static class ProductHolder extends RecyclerView.ViewHolder {
		final ImageView goodsImage;
		final TextView nameText;
		final TextView priceText;

		ProductHolder(View itemView) {
			super(itemView);
			goodsImage = itemView.findViewById(R.id.ivGoods);
			nameText = itemView.findViewById(R.id.tvGoodsName);
			priceText = itemView.findViewById(R.id.tvPrice);
		}
	}
}
