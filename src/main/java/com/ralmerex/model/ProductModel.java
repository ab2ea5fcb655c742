/*
 * Checkout item that callers fill through setters and hand on as a Parcelable; it has no getters.
 * The Parcel constructor reads back the nine fields writeToParcel writes, in the same order,
 * starting with goods_name and ending with pcate_id.
 */
package com.ralmerex.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 结算的商品，传给确认订单页
 */
public class ProductModel implements Parcelable {
	private String goods_name;
	private int goods_id;
	private int product_id;
	private double saleprice;
	private int activityNums;
	private String img_default;
	private int supplier_id;
	private String product_sn;
	private int pcate_id;

	/**
	 * Empty constructor for callers that build an item field by field before parcelling it.
	 */
	public ProductModel() {
	}

	/**
	 * Any added field must be read here at the same position it is written in writeToParcel, or
	 * every later value shifts.
	 */
	protected ProductModel(Parcel in) {
		goods_name = in.readString();
		goods_id = in.readInt();
		product_id = in.readInt();
		saleprice = in.readDouble();
		activityNums = in.readInt();
		img_default = in.readString();
		supplier_id = in.readInt();
		product_sn = in.readString();
		pcate_id = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goods_name);
		dest.writeInt(goods_id);
		dest.writeInt(product_id);
		dest.writeDouble(saleprice);
		dest.writeInt(activityNums);
		dest.writeString(img_default);
		dest.writeInt(supplier_id);
		dest.writeString(product_sn);
		dest.writeInt(pcate_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
		@Override
		public ProductModel createFromParcel(Parcel in) {
			return new ProductModel(in);
		}

		@Override
		public ProductModel[] newArray(int size) {
			return new ProductModel[size];
		}
	};

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	/**
	 * The price is parcelled as a double, so it crosses screens with the same binary value and the
	 * same rounding.
	 */
	public void setSaleprice(double saleprice) {
		this.saleprice = saleprice;
	}

	public void setActivityNums(int activityNums) {
		this.activityNums = activityNums;
	}

	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}

	public void setSupplier_id(int supplier_id) {
		this.supplier_id = supplier_id;
	}

	public void setProduct_sn(String product_sn) {
		this.product_sn = product_sn;
	}

	public void setPcate_id(int pcate_id) {
		this.pcate_id = pcate_id;
	}
}
