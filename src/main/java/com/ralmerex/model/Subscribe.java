/*
 * A single recursive type serves groups and their goods alike; children can nest further, because
 * nothing limits the tree to two levels.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * 代理的商品分组及其商品：分组的children是其中的商品，商品的addprice是加价
 */
public class Subscribe {
	private int subscribe_id;
	private String subscribe_name;
	private double addprice;
	private List<Subscribe> children;

	public int getSubscribe_id() {
		return subscribe_id;
	}

	public String getSubscribe_name() {
		return subscribe_name;
	}

	public double getAddprice() {
		return addprice;
	}

	public List<Subscribe> getChildren() {
		return children;
	}
}
