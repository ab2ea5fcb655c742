/*
 * Read-only row combining an order's identity with one item's name, price, quantity, state code
 * and after-sale ids.
 */
package com.ralmerex.model;

/**
 * 订单列表的一行：一个订单中的一件商品
 */
public class OrderListModel {
	private int order_id;
	private int item_id;
	private String order_sn;
	private String goods_name;
	/**
	 * price is a double, so multiplying it by num inherits floating-point rounding.
	 */
	private double price;
	private int num;
	/** 商品状态：0待付款 1待发货 2待收货 3已收货 4已取消 */
	private int oitem_state;
	/** 不能申请验收时的提示，为空时可以申请 */
	private String msg;
	/**
	 * Both ids stay 0, the int default, when they are never filled.
	 */
	private int repair_id;
	private int return_id;

	public int getOrder_id() {
		return order_id;
	}

	public int getItem_id() {
		return item_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public double getPrice() {
		return price;
	}

	public int getNum() {
		return num;
	}

	public int getOitem_state() {
		return oitem_state;
	}

	public String getMsg() {
		return msg;
	}

	public int getRepair_id() {
		return repair_id;
	}

	public int getReturn_id() {
		return return_id;
	}
}
