/*
 * Read-only invite code record with its id, code text and added price as a double.
 */
package com.ralmerex.model;

/**
 * 邀请码：addprice为返利价格
 */
public class InviteCode {
	private int invite_id;
	private String invite_code;
	private double addprice;

	public int getInvite_id() {
		return invite_id;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public double getAddprice() {
		return addprice;
	}
}
