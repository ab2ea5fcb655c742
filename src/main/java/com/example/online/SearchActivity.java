/*
 * Runs the product search screen: the keyword comes from the input box, through the keyboard's
 * search action or the search button. The keyword is either returned to the calling screen or used
 * to open the goods list. Before the list opens, checkCategoryCache decides whether the categories
 * cached in UserSession are still fresh. If they are stale, fetchConfig refreshes the expiry and
 * timestamps and then calls fetchCategories, which caches the new list. Each path that gets a
 * non-empty category list ends in openGoodsList, which starts GoodsActivity and closes this
 * screen.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.LoadState;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品搜索
 */
public class SearchActivity extends BaseActivity {

	// 标志  1：把搜索内容返回给上一页
	private int searchFlag;
	// 搜索的关键字
	private String keyword;
	
	/**
	 * The list passed to the goods screen, filled either from the cached JSON or from a fresh
	 * server response.
	 */
	private List<Category> categories;
	/**
	 * Expiry in minutes from the config response; it is also saved under "catecacheexpired", which
	 * checkCategoryCache reads.
	 */
	private int cacheExpiryMinutes;
	
	// 默认模式
	private final int defaultSearchMode = 1;

	@Override
	protected void onHeaderReady(View headerView) {

	}

	@Override
	protected void initData() {

		// A flag of 1 returns the keyword to the caller as a result instead of searching; any
		// other value, including the default 0, runs the search here.
		searchFlag = getIntent().getIntExtra("flag", 0);
		keyword = getIntent().getStringExtra("strSearch");

		searchButton.setVisibility(View.VISIBLE);
		searchInput.setVisibility(View.VISIBLE);
		// 点击键盘上搜索按钮后动作
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// The keyboard is hidden for every editor action, before the action type is
				// checked.
				InputMethodManager imm = (InputMethodManager) searchInput
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				AppUtils.log(">>>actionId" + actionId);
				// Accepts either the IME search action or an Enter key event. These return true
				// and consume the action even when the keyword is empty or the network is down;
				// other actions return false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					AppUtils.log(">>>搜索");
					// 输入框
					keyword = searchInput.getText().toString();
					// 检查搜索内容
					if (TextUtils.isEmpty(keyword)) {
						AppUtils.showToast("请输入搜索内容");
					} else {
						// 检查网络连接
						if (!AppUtils.isNetworkAvailable()) {
							AppUtils.showToastRes(R.string.not_network);
						} else {
							if (searchFlag == 1) {
								// The result code is defaultSearchMode (1), and the keyword goes
								// back in the "strSearch" extra, the same key that supplies the
								// starting keyword.
								setResult(defaultSearchMode,
										new Intent().putExtra("strSearch",
												keyword));
								finish();

							} else {

								// 检查分类缓存，打开商品列表
								checkCategoryCache();

							}
						}
					}
					return true;
				}
				return false;
			}
		});
		// A keyword passed in is shown with the cursor placed at its end.
		if (!TextUtils.isEmpty(keyword)) {
			// 设置内容
			searchInput.setText(keyword);
			searchInput.setSelection(keyword.length());
		}
		
		searchLayout.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.GONE);
		// 搜索
		searchButton.setOnClickListener(new View.OnClickListener() {
			// Repeats the editor-action checks without hiding the keyboard: empty keyword first,
			// then network, then return or search.
			@Override
			public void onClick(View v) {
				// 输入框
				keyword = searchInput.getText().toString();
				// 检查搜索内容
				if (TextUtils.isEmpty(keyword)) {
					AppUtils.showToast("请输入搜索内容");
				} else {
					// 检查网络连接
					if (!AppUtils.isNetworkAvailable()) {
						AppUtils.showToastRes(R.string.not_network);
					} else {
						if (searchFlag == 1) {
							setResult(defaultSearchMode,
									new Intent().putExtra("strSearch", keyword));
							finish();

						} else {

							checkCategoryCache();

						}
					}
				}
			}
		});
	}
	
	
	/**
	 * 检查商品分类缓存，使用本地sp时间作比较
	 */
	private void checkCategoryCache() {
		// 获取当前时间
		Calendar calendar = Calendar.getInstance();

		// 当前月份
		int currentMonth = calendar.get(Calendar.MONTH);

		// 获取当前日期
		int currentDay = calendar.get(Calendar.DATE);

		// 获取当前小时
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

		// 获取当前分钟
		int currentMinute = calendar.get(Calendar.MINUTE);

		// 获取当前时间（分钟）
		int currentTime = currentDay * 24 * 60 + currentHour * 60 + currentMinute;

		// 比较是否超过缓存时间
		if (currentMonth != UserSession.getInt("month", 0) || (currentTime - UserSession.getInt("currenttime", 0)) > UserSession.getInt("catecacheexpired", 0)) {
			// Time is counted in minutes within the month, day*1440 + hour*60 + minute. For
			// example, day 10 at 08:00 is 14880 and at 09:30 is 14970, so 90 minutes have passed,
			// which refetches when the saved expiry is 60. With nothing saved, every stored value
			// defaults to 0, so the elapsed value is at least 1440 and the config is always
			// fetched.
			fetchConfig();
		} else {
			// 取出缓存分类
			if (TextUtils.isEmpty(UserSession.getString("categories"))) {
				// Timestamps that are still fresh but have no cached list fetch only the
				// categories and skip the config call.
				fetchCategories();
			} else {
				openGoodsList();
			}
		}
	}
	
	/**
	 * 打开商品列表
	 */
	private void openGoodsList() {

		// 反序列化
		categories = JsonUtils.jsonToCategories(UserSession.getString("categories"));

		// Any open GoodsActivity is finished first, so the one started below replaces it.
		ActivityStack.getInstance().finishActivity(GoodsActivity.class);
		Intent intent = new Intent(context, GoodsActivity.class);
		intent.putExtra("position", -1);
		intent.putExtra("pCateId", 0);
		intent.putExtra("cate_id", 0);
		Bundle bundle = new Bundle();
		// The cast needs jsonToCategories to have returned an ArrayList whose items are
		// Parcelable.
		bundle.putParcelableArrayList("children",
				(ArrayList<? extends Parcelable>) categories);
		intent.putExtras(bundle);
		intent.putExtra("strSearch", keyword);
		startActivity(intent);

		// This screen closes once the goods list has been started.
		finish();

	}
	
	/**
	 * 获取全局配置
	 */
	private void fetchConfig() {

		// The two-argument StringRequest constructor makes this a GET; the bearer token is added
		// by getHeaders below.
		final StringRequest request = new StringRequest("https://api.shop.example" + "/api/Generals/GetConfig",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// 关闭提交请求进度条
						LoadingDialog.dismiss();

						AppUtils.log("返回结果：" + response);
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常.获取数据失败！");
						} else {
							try {
								// The response is read as a JSON array whose first object holds
								// "catecacheexpired" as a string of minutes.
								JSONArray configs = new JSONArray(response);
								JSONObject json = configs.getJSONObject(0);
								cacheExpiryMinutes = Integer.valueOf(json.getString("catecacheexpired"));

								// 缓存有效期
								UserSession.putInt("catecacheexpired",
										cacheExpiryMinutes);

								// 获取当前时间
								Calendar calendar = Calendar.getInstance();

								// 当前月份
								int currentMonth = calendar
										.get(Calendar.MONTH);

								// 获取当前日期
								int currentDay = calendar
										.get(Calendar.DATE);

								// 获取当前小时
								int currentHour = calendar
										.get(Calendar.HOUR_OF_DAY);

								// 获取当前分钟
								int currentMinute = calendar
										.get(Calendar.MINUTE);

								// 获取当前时间（分钟）
								int currentTime = currentDay * 24 * 60
										+ currentHour * 60 + currentMinute;
								
								// The month and the minute of the month are saved with the expiry
								// for the next cache check. If any parse step above throws, the
								// rest of these writes are skipped and the exception is ignored,
								// but fetchCategories still runs afterwards.
								UserSession.putInt("month", currentMonth);
								UserSession.putInt("currenttime", currentTime);

								
							} catch (Exception e) {
							}
							
							// 获取分类列表
							fetchCategories();
							
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// A config failure still goes on to fetchCategories with the old
						// timestamps left in place, so the next search checks again; a 401 also
						// sends the user to login.
						AppUtils.showToast("数据异常,获取数据失败！");

						// 获取分类列表
						fetchCategories();
						

						// 是否为null
						if (error != null) {
							if (error.networkResponse != null) {
								AppUtils.log("code>>>" + error.networkResponse.statusCode);
								if (error.networkResponse.statusCode == 401) {// 401未授权,重新登录
									LoginHelper.toLogin(context);
								}
							}
						}

					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The token is read from UserSession each time Volley asks for headers.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};

		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 获取全部商品分类
	 */
	private void fetchCategories() {

		final StringRequest request = new StringRequest("https://api.shop.example/api/Category"
				+ "/GetList", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				AppUtils.log(">>>成功...." + response);
				if (!TextUtils.isEmpty(response)) {

					// Only a non-empty parsed list goes on. Its first entry is removed before
					// caching, so both the cached list and the passed list leave it out. An empty
					// or unparsable response caches nothing and opens nothing.
					categories = JsonUtils.jsonToCategories(response);
					if (null != categories && categories.size() > 0) {

						// 移除第一个分类
						categories.remove(0);

						// 序列化
						Gson gson = new Gson();

						// 缓存分类
						UserSession.putString("categories", gson.toJson(categories));

						// 打印
						AppUtils.log("大漆："
								+ gson.toJson(categories));

						// 本次缓存下载时间更新
						UserSession.putInt("categories_time", Calendar.getInstance().get(Calendar.DATE));

						// 打开商品列表
						openGoodsList();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// 是否为null
				if (error != null) {
					if (error.networkResponse != null) {
						// Only 401 is acted on here; other errors pass without any toast.
						if (error.networkResponse.statusCode == 401) {// 401未授权,重新登录
							LoginHelper.toLogin(context);
						}
					}
				}

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	
	
	@Override
	protected View createContentView() {
		View rootView = AppUtils.inflate(R.layout.aty_search);
		// onHeaderReady does nothing here, so the root view is returned as inflated.
		onHeaderReady(rootView);
		return rootView;
	}

	@Override
	protected View createHeaderView() {
		return null;
	}

	@Override
	protected LoadState.LoadResult getPageState() {

		// Always reports SUCCESS, whatever the requests on this screen return.
		return LoadState.LoadResult.SUCCESS;
	}
}
