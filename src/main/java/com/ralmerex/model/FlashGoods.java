/*
 * Flash-sale goods entry carried as a Parcelable. The CREATOR builds an instance with the implicit
 * no-argument constructor and assigns the private fields directly, which a nested class may do. It
 * reads in the same order writeToParcel uses: int, int, string, string, double, double.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 限时抢购商品：actitem_id为商品在活动中的条目ID，未加入活动的商品为0
 */
public class FlashGoods implements Parcelable {
	private int actitem_id;
	private int goods_id;
	private String goods_name;
	private String img_default;
	private double sale_price;
	private double activityprice;

	public int getActitem_id() {
		return actitem_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getImg_default() {
		return img_default;
	}

	public double getSale_price() {
		return sale_price;
	}

	public double getActivityprice() {
		return activityprice;
	}

	/**
	 * This is the only setter, so a caller can change the activity price before parcelling the
	 * item onward while sale_price stays as loaded.
	 */
	public void setActivityprice(double activityprice) {
		this.activityprice = activityprice;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(actitem_id);
		dest.writeInt(goods_id);
		dest.writeString(goods_name);
		dest.writeString(img_default);
		dest.writeDouble(sale_price);
		dest.writeDouble(activityprice);
	}

	public static final Creator<FlashGoods> CREATOR = new Creator<FlashGoods>() {
		@Override
		public FlashGoods createFromParcel(Parcel in) {
			FlashGoods goods = new FlashGoods();
			goods.actitem_id = in.readInt();
			goods.goods_id = in.readInt();
			goods.goods_name = in.readString();
			goods.img_default = in.readString();
			goods.sale_price = in.readDouble();
			goods.activityprice = in.readDouble();
			return goods;
		}

		@Override
		public FlashGoods[] newArray(int size) {
			return new FlashGoods[size];
		}
	};
}
