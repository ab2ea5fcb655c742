/*
 * Read-only login result from the token endpoint. Its flags come in mixed types: success, isdistro
 * and the permission fields are strings, while ctype and the three price-visibility flags are
 * ints. Callers must compare each flag against a value of the matching type.
 */
package com.ralmerex.model;

/**
 * 令牌接口(/token)返回的登录信息
 */
public class LoginInfo {
	private String success;
	private String message;
	private String access_token;
	/**
	 * The refresh token is kept alongside the access token; nothing here refreshes either token or
	 * tracks expiry.
	 */
	private String refresh_token;
	/**
	 * user_id is a String here, unlike the int ids in the other models.
	 */
	private String user_id;
	private String realname;
	private String clayer;
	private int ctype;
	private String allow_product;
	private String team;
	private String isdistro;
	private String is_inviteCode;
	private String allow_kfdistro;
	private int isVisiblePrice;
	private int isShowflprice;
	private int isShowflpriceControll;

	public String getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getRealname() {
		return realname;
	}

	public String getClayer() {
		return clayer;
	}

	public int getCtype() {
		return ctype;
	}

	public String getAllow_product() {
		return allow_product;
	}

	public String getTeam() {
		return team;
	}

	public String getIsdistro() {
		return isdistro;
	}

	public String getIs_inviteCode() {
		return is_inviteCode;
	}

	public String getAllow_kfdistro() {
		return allow_kfdistro;
	}

	public int getIsVisiblePrice() {
		return isVisiblePrice;
	}

	public int getIsShowflprice() {
		return isShowflprice;
	}

	public int getIsShowflpriceControll() {
		return isShowflpriceControll;
	}
}
