/*
 * Read-only user profile whose capitalised field names a reflective mapper must match exactly.
 */
package com.ralmerex.model;

/**
 * 用户信息
 */
public class MusUsersEntity {
	private String UserName;
	private String ShopName;
	private String ShopLogo;

	public String getUserName() {
		return UserName;
	}

	public String getShopName() {
		return ShopName;
	}

	public String getShopLogo() {
		return ShopLogo;
	}
}
