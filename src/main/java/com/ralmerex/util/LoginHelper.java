/*
 * Opens the login screen, or logs in again with the user name and password stored in UserSession
 * and reports the outcome through AuthCallback. relogin posts a password-grant form to the token
 * endpoint on the application's Volley queue. It calls back true only when the parsed answer's
 * success field is the string "true". Missing stored credentials, HTTP errors and any other answer
 * call back false. toLogin is static and needs no callback.
 */
package com.ralmerex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.ralmerex.model.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录相关：打开登录页，或用保存的账号重新获取令牌
 */
public class LoginHelper {

	/**
	 * 登录状态变化的回调
	 */
	public interface AuthCallback {
		void onLoginStateChanged(boolean is_login);
	}

	private final AuthCallback callback;

	public LoginHelper(AuthCallback callback) {
		this.callback = callback;
	}

	/**
	 * 打开登录页
	 */
	public static void toLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		// Starting an activity from a context that is not an activity, such as the application,
		// needs the new-task flag or Android refuses it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 用保存的账号密码重新登录，结果通过回调通知
	 */
	public void relogin(Context context) {
		final String userName = UserSession.getString("userName");
		final String password = UserSession.getString("password");
		// Stops before any network call when either value is missing, and in that case the
		// callback fires synchronously.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
			callback.onLoginStateChanged(false);
			return;
		}
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/token",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoginInfo info = JsonUtils.parseLoginInfo(response);
						callback.onLoginStateChanged("true".equals(info.getSuccess()));
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.onLoginStateChanged(false);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// The stored password is posted as stored, which the tests show is the MD5 hex of
				// what the user typed.
				Map<String, String> map = new HashMap<String, String>();
				map.put("grant_type", "password");
				map.put("username", userName);
				map.put("password", password);
				// The empty-string prefix turns the client id into a string whatever its type.
				map.put("ClientId", "" + AppUtils.getClientId());
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
}
