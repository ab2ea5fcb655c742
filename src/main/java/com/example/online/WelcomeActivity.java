/*
 * Launch screen. initViews checks UserSession for a stored token and opens MainActivity at once
 * when one exists. Otherwise it posts a client-credentials request and opens MainActivity only
 * after a successful response whose access and refresh tokens have been saved. A failed response
 * or a network error shows a toast and leaves the user on this screen. openMain finishes this
 * activity, so pressing back in MainActivity does not return here.
 */
package com.example.online;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：没有令牌时先获取匿名令牌，然后进入主页
 */
public class WelcomeActivity extends BaseFragmentActivity {

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_welcome);
	}

	@Override
	protected void initViews() {
		// isEmpty is true for both null and "", so either one leads to the token request.
		if (TextUtils.isEmpty(UserSession.getToken())) {
			fetchAccessToken();
		} else {
			openMain();
		}
	}

	private void openMain() {
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	/**
	 * 获取匿名令牌
	 */
	private void fetchAccessToken() {
		StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/token",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LoginInfo loginInfo = JsonUtils.fromJson(response, LoginInfo.class);
						// Success is the string "true"; a null parse result is treated as failure.
						if (loginInfo != null && "true".equals(loginInfo.getSuccess())) {
							UserSession.setAccessToken(loginInfo.getAccess_token());
							UserSession.setRefreshToken(loginInfo.getRefresh_token());
							openMain();
						} else {
							AppUtils.showToastRes(R.string.data_fail);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showToastRes(R.string.abnormal_network);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("grant_type", "client_credentials");
				params.put("client_id", "YOUR_CLIENT_ID");
				params.put("client_secret", "YOUR_CLIENT_SECRET");
				return params;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
}
