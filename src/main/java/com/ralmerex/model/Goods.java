/*
 * Read-only goods summary attached to a show post; unlike the snake_case Product model, it uses
 * camelCase fields.
 */
package com.ralmerex.model;

/**
 * 秀单关联的商品
 */
public class Goods {
	private int goodsId;
	private String goodsName;
	private String imgDefault;
	private double salePrice;

	public int getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getImgDefault() {
		return imgDefault;
	}

	public double getSalePrice() {
		return salePrice;
	}
}
