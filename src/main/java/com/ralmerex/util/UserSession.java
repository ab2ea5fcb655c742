/*
 * Keeps the logged-in user's session in one private SharedPreferences file, reached through the
 * application context from AppUtils. String reads fall back to an empty string, and int reads fall
 * back to the given default. Writes use apply, so the in-memory values change at once and reach
 * disk in the background. The named getters and setters are fixed keys over the same generic read
 * and write methods.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralmerex.model.Bank;

/**
 * 登录用户的会话信息，保存在SharedPreferences中
 */
public class UserSession {

	private static final String PREFS_NAME = "user_session";

	private static SharedPreferences prefs() {
		return AppUtils.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key) {
		return prefs().getString(key, "");
	}

	public static void putString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void remove(String key) {
		prefs().edit().remove(key).apply();
	}

	/**
	 * 清除全部会话信息
	 */
	public static void clear() {
		// Removes every key in the file, including the stored user name and password that relogin
		// reads.
		prefs().edit().clear().apply();
	}

	/** 登录用户的id，未登录时为空 */
	public static String getUserId() {
		return getString("user_id");
	}

	public static String getRealName() {
		return getString("realname");
	}

	/** 请求携带的访问令牌 */
	public static String getToken() {
		return getString("access_token");
	}

	public static void setAccessToken(String token) {
		putString("access_token", token);
	}

	public static void setRefreshToken(String token) {
		putString("refresh_token", token);
	}

	/** 保存的银行卡（JSON），没有时为null */
	public static Bank getSavedBank() {
		return JsonUtils.fromJson(getString("bank"), Bank.class);
	}

	public static void saveBank(Bank bank) {
		// Stored as JSON text under the bank key, which getSavedBank reads back through JsonUtils.
		putString("bank", new Gson().toJson(bank));
	}

	public static void clearSavedBank() {
		remove("bank");
	}
}
