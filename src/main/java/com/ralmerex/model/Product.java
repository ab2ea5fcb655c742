/*
 * Product entry whose name, image and price can be overwritten through setters after loading; ids,
 * activity and state have only getters.
 */
package com.ralmerex.model;

/**
 * 商品
 */
public class Product {
	private int goods_id;
	private String goods_name;
	private String img_default;
	private double sale_price;
	private int activity_id;
	/**
	 * A boolean flag, unlike the int flags used in the other models.
	 */
	private boolean is_reserved;
	/** 商品状态：1 出售中，0 仓库中，2 已下架 */
	private int cstate;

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

	public int getActivity_id() {
		return activity_id;
	}

	public boolean isIs_reserved() {
		return is_reserved;
	}

	/**
	 * Setters exist only for display fields, so the identity and state of a product stay as
	 * loaded.
	 */
	public void setImg_default(String img_default) {
		this.img_default = img_default;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setSaleprice(double sale_price) {
		this.sale_price = sale_price;
	}

	public int getCstate() {
		return cstate;
	}
}
