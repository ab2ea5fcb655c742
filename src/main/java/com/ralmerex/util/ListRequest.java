/*
 * Loads a list for a pull-to-refresh screen, sending the session's bearer token. On success the
 * JSON array body is parsed into T[] and handed to the adapter. On failure a 401 status opens the
 * login screen, and other failures show a toast. Both paths end the refresh animation first and
 * then call the subclass's showPage. The two overrides take the place of the listeners, which is
 * why the listeners given to the superclass are null.
 */
package com.ralmerex.util;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.R;
import com.ralmerex.adapter.ListDataAdapter;
import com.ralmerex.myview.LoadState;
import com.ralmerex.myview.PullToRefreshLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * 带访问令牌的列表请求：返回的数组放入适配器并结束下拉刷新，再显示空数据、成功或出错页面；
 * 令牌无效(401)时打开登录页，其他错误提示获取数据失败
 */
public abstract class ListRequest<T> extends StringRequest {

	private final Context context;
	/**
	 * The array class handed to JsonUtils.fromJson, since the element type T is erased at runtime.
	 */
	private final Class<T[]> type;
	private final ListDataAdapter<T> adapter;
	private final PullToRefreshLayout refreshLayout;

	public ListRequest(Context context, String url, Class<T[]> type, ListDataAdapter<T> adapter,
			PullToRefreshLayout refreshLayout) {
		super(url, null, null);
		this.context = context;
		this.type = type;
		this.adapter = adapter;
		this.refreshLayout = refreshLayout;
	}

	/** 显示页面，state取LoadState的STATE_* */
	protected abstract void showPage(int state);

	@Override
	protected void deliverResponse(String response) {
		refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		T[] items = JsonUtils.fromJson(response, type);
		// A null parse result is passed on as null rather than wrapped, and the adapter's isEmpty
		// below then chooses between the empty and success pages.
		adapter.setData(items == null ? null : Arrays.asList(items));
		showPage(adapter.isEmpty() ? LoadState.STATE_EMPTY : LoadState.STATE_SUCCESS);
	}

	@Override
	public void deliverError(VolleyError error) {
		refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		showPage(LoadState.STATE_ERROR);
		// Volley leaves networkResponse null when no HTTP answer came back, such as on a timeout
		// or with no connection, so those cases fall to the toast branch.
		if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
			LoginHelper.toLogin(context);
		} else {
			AppUtils.showToastRes(R.string.data_fail);
		}
	}

	@Override
	public Map<String, String> getHeaders() {
		// The token is read each time the headers are built, so a token saved after this request
		// was created is still the one sent.
		return Collections.singletonMap("Authorization", "Bearer " + UserSession.getToken());
	}
}
