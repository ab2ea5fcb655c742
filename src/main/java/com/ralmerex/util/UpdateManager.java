/*
 * Asks the server for the latest version and compares its version_code with the installed app's
 * versionCode, reporting through UpdateListener. Each check calls exactly one listener method.
 * onUpdateAvailable gets the url and mode when the server's code is higher. onUpdateCheckPassed is
 * called when the server's code is equal or lower. onUpdateCheckFailed is called on an HTTP error,
 * or when the answer can't be parsed or lacks a field.
 */
package com.ralmerex.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.MyApplication;

import org.json.JSONObject;

/**
 * 版本检查：服务器上的版本号大于已安装的版本时通知升级
 */
public class UpdateManager {

	/**
	 * 版本检查结果
	 */
	public interface UpdateListener {
		/** 有新版本，mode为0不强制升级，1强制升级 */
		void onUpdateAvailable(String updateUrl, int mode);

		/** 已是最新版本 */
		void onUpdateCheckPassed();

		/** 检查失败 */
		void onUpdateCheckFailed();
	}

	private final Context context;
	private final UpdateListener listener;

	public UpdateManager(Context context, UpdateListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 请求最新版本信息并与已安装的版本比较
	 */
	public void checkUpdate() {
		StringRequest request = new StringRequest("https://api.shop.example/api/Generals/GetVersion",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A body that is not JSON or lacks a key throws JSONException, and the
						// package lookup can throw NameNotFoundException; both end in
						// onUpdateCheckFailed.
						try {
							JSONObject version = new JSONObject(response);
							int installed = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).versionCode;
							// The comparison is strictly greater: server code 2 against installed
							// code 1 offers the update, while 1 against 1 passes.
							if (version.getInt("version_code") > installed) {
								listener.onUpdateAvailable(version.getString("url"), version.getInt("mode"));
							} else {
								listener.onUpdateCheckPassed();
							}
						} catch (Exception e) {
							AppUtils.log("checkUpdate>>>" + e);
							listener.onUpdateCheckFailed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onUpdateCheckFailed();
					}
				});
		MyApplication.getInstance().addToRequestQueue(request);
	}
}
