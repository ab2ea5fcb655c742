package com.ralmerex.model;

/**
 * 邀请码：addprice为返利价格
 */
public class InviteCode {
	private double addprice;

	public double getAddprice() {
		return addprice;
	}
}
