/*
 * Cart line item whose fields are filled reflectively. Only quantity, stock, remaining time and
 * isOk have setters, so those are the only values callers may change after loading.
 */
package com.ralmerex.model;

/**
 * 购物车中的一件商品，over_time为剩余时间"时:分:秒"（已过期时含"-"）
 */
public class Cart {
	private int user_id;
	private int goods_id;
	private int product_id;
	private String product_sn;
	private String goods_name;
	private String img_default;
	/**
	 * The unit price is a double, so totals computed from it carry binary floating-point rounding.
	 */
	private double cprice;
	private int nums;
	private int store_num;
	private int supplier_id;
	private int pcate_id;
	private String over_time;
	private int isOk;

	public int getUser_id() {
		return user_id;
	}

	public int getGoods_id() {
		return goods_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public String getProduct_sn() {
		return product_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public String getImg_default() {
		return img_default;
	}

	public double getCprice() {
		return cprice;
	}

	public int getNums() {
		return nums;
	}

	/**
	 * Stores any value as given; no check against store_num happens here.
	 */
	public void setNums(int nums) {
		this.nums = nums;
	}

	public int getStore_num() {
		return store_num;
	}

	public void setStore_num(int store_num) {
		this.store_num = store_num;
	}

	public int getSupplier_id() {
		return supplier_id;
	}

	public int getPcate_id() {
		return pcate_id;
	}

	public String getOver_time() {
		return over_time;
	}

	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}

	public int getIsOk() {
		return isOk;
	}

	public void setIsOk(int isOk) {
		this.isOk = isOk;
	}
}
