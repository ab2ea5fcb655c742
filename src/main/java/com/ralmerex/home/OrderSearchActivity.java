/*
 * Searches the signed-in user's orders by product code, name or order number and shows matches in
 * a pull-to-refresh list with paged loading. A search, a pull-down refresh and a load-more scroll
 * each set requestMode and page indexes, then call requestOrders. requestOrders picks an endpoint
 * by the session's user type and applies the reply according to that mode. pageIndex and
 * previousPageIndex are shared so that a failed or empty page can roll back. Row actions store
 * currentOrderId and currentItemId before opening detail screens or posting receipt or delivery
 * confirmations, and a successful post reloads page one, as does a broadcast registered in
 * initData and unregistered in onDestroy.
 */
package com.ralmerex.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSearchActivity extends BaseActivity2 implements OrderListAdapter.OrderActionListener,
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	/**
	 * Query text sent as "sn". It is taken from the edit box only when a search is triggered, so
	 * refresh and load-more reuse the last searched text.
	 */
	private String searchSn;

	/**
	 * List shown by the adapter. Replies in reset and refresh modes replace it outright and
	 * load-more replies append to it; it stays null until the first reply and may become null if
	 * parsing yields null.
	 */
	private List<OrderListModel> orders;
	/**
	 * Page numbers start at 1.
	 */
	private int pageIndex = 1;
	private int pageSize = 15;
	/**
	 * Value of pageIndex before the latest request, restored on failure. Example: loading more
	 * from page 2 saves 2 and asks for page 3; if page 3 comes back empty, pageIndex returns to 2,
	 * so the next scroll asks for page 3 again.
	 */
	private int previousPageIndex;

	// 操作模式
	// 刷新
	private final int MODE_REFRESH = -1;
	// 加载更多
	private final int MODE_LOAD_MORE = -2;
	// 重新刷新
	private final int MODE_RESET = -3;

	// 当前操作模式
	private int requestMode;

	private PullableListView listView;
	private PullToRefreshLayout refreshLayout;
	private OrderListAdapter orderAdapter;

	/**
	 * Target of the receipt and delivery posts, set by the row action handlers just before those
	 * posts are sent.
	 */
	private int currentOrderId;
	private int currentItemId;

	private String pendingSource;
	private String pendingTitle;

	@Override
	protected View createContentView() {
		// Views are wired as soon as the content is inflated, so the list and adapter exist before
		// any request can finish.
		View rootV = AppUtils.inflate(R.layout.aty_order_search);
		initViews(rootV);
		return rootV;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected void loadData() {
		// Shows the content without a request; orders are fetched only once the user searches.
		showContentView();
	}

	@Override
	protected void initViews(View rootV) {
		refreshLayout = rootV
				.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = rootV.findViewById(R.id.content_view);
		// The list stays hidden until a search returns at least one order.
		refreshLayout.setVisibility(View.GONE);
		orderAdapter = new OrderListAdapter(this);
		listView.setAdapter(orderAdapter);

		orderAdapter.setData(orders);
		listView.setOnLoadListener(this);
		// A full page hints that more may follow. With pageSize 15, a list of 15 enables load-more
		// and one of 14 does not; at this point orders is normally null, so load-more starts off.
		if (orders != null && orders.size() >= pageSize) {
			listView.setHasMoreData(true);
		} else {
			listView.setHasMoreData(false);
		}
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			Intent intent = new Intent(OrderSearchActivity.this,
					OrderInfoActivity.class);
			intent.putExtra("order_id", orders.get(position)
					.getOrder_id());
			// The item id is added only for session user types -4 and -5. The action extra is the
			// same string the refresh receiver listens for.
			if (UserSession.getInt("type", -1) == -4
					|| UserSession.getInt("type", -1) == -5) {
				intent.putExtra("item_id", orders.get(position)
						.getItem_id());
			}
			intent.putExtra("action", "czy.ACTION_ORDER_SEARCH");

			startActivity(intent);

		}

	};

	// 向服务器请求数据
	private void requestOrders() {
		// Parameters are appended to the URL as a query string, because the request below is a
		// GET.
		RequestParams params = new RequestParams();
		params.put("page_size", pageSize + "");
		params.put("page_index", pageIndex + "");
		params.put("user_id", UserSession.getUserId() + "");
		if (!TextUtils.isEmpty(searchSn)) {
			params.put("sn", searchSn);
		}
		AppUtils.log(">>>" + params.toString());

		final String url;
		// The endpoint depends on the stored user type, so different user types query different
		// order lists with the same parameters.
		switch (UserSession.getInt("type", -1)) {
		case -1:
			url = "https://api.shop.example/api/NOrders/GetMyPage";
			break;
		case -2:
			url = "https://api.shop.example/api/NOrders/GetShopPage";
			break;
		case -4:
			url = "https://api.shop.example/api/NOrders/GetSalesPage";
			break;
		case -3:
			url = "https://api.shop.example/api/NOrders/GetDistributorPage";
			break;
		case -5:
			url = "https://api.shop.example/api/NOrders/GetStoreInAreaPage";
			break;
		default:
			url = "";
			break;
		}
		// Only a reset shows the blocking dialog; refresh and load-more use the layout's and the
		// list's own progress indicators.
		if (requestMode == MODE_RESET) {
			LoadingDialog.show(this);
		}

		StringRequest request = new StringRequest(url + "?" + params.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Ends the indicator that this mode started before the body is checked, so
						// it stops even when the reply is empty.
						if (requestMode == MODE_REFRESH) {
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						} else if (requestMode == MODE_LOAD_MORE) {
							listView.finishLoading();
						} else if (requestMode == MODE_RESET) {
							LoadingDialog.dismiss();
						}
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log(">>>" + response);
							// An empty extra page marks the end: load-more is switched off and the
							// page index rolls back, leaving the list as it was.
							if (requestMode == MODE_LOAD_MORE) {
								List<OrderListModel> models = JsonUtils
										.parseOrderList(response);
								if (models == null || models.size() == 0) {
									listView.setHasMoreData(false);
									pageIndex = previousPageIndex;
									AppUtils.showToast("已经加载完全部订单");
								} else {
									orders.addAll(models);
									// A page shorter than pageSize was the last one, so load-more
									// is turned off and the user is told everything is loaded.
									if (models.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setHasMoreData(false);
										AppUtils.showToast("已经加载完全部订单");
									}
									orderAdapter.setData(orders);
								}
							} else {
								// Reset and refresh replies replace the whole list. When nothing
								// matches, the list is hidden and a message is shown.
								orders = JsonUtils.parseOrderList(response);
								if (orders == null || orders.size() == 0) {

									refreshLayout.setVisibility(View.GONE);

									AppUtils.showToast("没有找到符合条件的订单");
								} else {

									refreshLayout.setVisibility(View.VISIBLE);
								
									if (orders.size() >= pageSize) {
										listView.setHasMoreData(true);
									} else {
										listView.setHasMoreData(false);
									}
									AppUtils.log("返回："
											+ orders.size());
								}
								orderAdapter.setData(orders);
							}
						} else {
							// An empty body counts as a failure, so the page index rolls back just
							// as it does on a network error.
							pageIndex = previousPageIndex;
							AppUtils.showToastRes(R.string.data_fail);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Rolls back first, so the next refresh or load-more asks for the same
						// page again.
						pageIndex = previousPageIndex;
						if (requestMode == MODE_RESET) {
							LoadingDialog.dismiss();
						}
						if (requestMode == MODE_REFRESH) {
							refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						} else if (requestMode == MODE_LOAD_MORE) {
							listView.finishLoading();
						}
						// A 401 status sends the user to login; any other status, or an error
						// without a response, shows the generic failure message.
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								LoginHelper.toLogin(context);
							} else {
								AppUtils.showToastRes(R.string.data_fail);
							}
						} else {
							AppUtils.showToastRes(R.string.data_fail);
						}
					}

				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// The token is read from the session each time the headers are built, not when the
				// request is created.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

	// 向服务器确认收货
	private void sendReceivedRequest() {
		// Relies on currentOrderId and currentItemId having been set by onConfirmReceipt. Nothing
		// is sent when the device is offline.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("user_id", UserSession.getUserId() + "");
		params.put("order_id", currentOrderId + "");
		params.put("item_id", currentItemId + "");
		AppUtils.log(">>>" + params.toString());
		LoadingDialog.show(context);
		StringRequest req = new StringRequest(Request.Method.POST, "https://api.shop.example/api/NOrders/Received"
				+ "?" + params.toString(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log("返回结果：" + response);
							ResultMessage msg = JsonUtils
									.fromJson(response, ResultMessage.class);
							// Only a "Success" type reloads page one; the server's message text is
							// shown in either case.
							if (msg.getType().equals("Success")) {
								refreshOrders();
							}
							AppUtils.showToast(msg.getContent());
						} else {
							AppUtils.showToast("确认收货失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						if (error != null && error.networkResponse != null) {
							// A 401 opens login and still shows the failure toast; an error with
							// no HTTP response shows the abnormal-network message instead.
							if (error.networkResponse.statusCode == 401) {
								LoginHelper.toLogin(context);
							}
							AppUtils.showToastRes(com.example.online.R.string.data_fail);
						} else
							AppUtils
									.showToastRes(com.example.online.R.string.abnormal_network);
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws com.android.volley.AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(req);
	}

	// 向服务器确认发货
	private void sendDeliveryRequest() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			RequestParams params = new RequestParams();
			params.put("user_id", UserSession.getUserId() + "");
			// This endpoint takes "orderid" and "itemid" without underscores, unlike the receipt
			// endpoint, so the key names must not be unified.
			params.put("orderid", currentOrderId + "");
			params.put("itemid", currentItemId + "");
			AppUtils.log(">>>" + params.toString());
			LoadingDialog.show(context);
			StringRequest req = new StringRequest(Request.Method.POST, "https://api.shop.example/api/NOrders/SuppliesDelivery"
					+ "?" + params.toString(),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							LoadingDialog.dismiss();
							if (!TextUtils.isEmpty(response)) {
								AppUtils.log("返回结果：" + response);
								ResultMessage msg = JsonUtils
										.fromJson(response, ResultMessage.class);
								if (msg.getType().equals("Success")) {
									refreshOrders();
								}
								AppUtils.showToast(msg.getContent());
							} else {
								AppUtils.showToastRes(R.string.data_fail);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							LoadingDialog.dismiss();
							if (error != null && error.networkResponse != null) {
								if (error.networkResponse.statusCode == 401) {
									LoginHelper.toLogin(context);
								}
								AppUtils.showToastRes(com.example.online.R.string.data_fail);
							} else
								AppUtils
										.showToastRes(com.example.online.R.string.abnormal_network);
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws com.android.volley.AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + UserSession.getToken());
					return headers;
				}
			};
			MyApplication.getInstance().addToRequestQueue(req);
		}
	}

	/**
	 * Reloads page one in reset mode, used after a successful post and by the broadcast. The list
	 * is cleared in place first, so the adapter's rows empty even if the request fails.
	 */
	public void refreshOrders() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			if (orders != null) {
				orders.clear();
			}
			// Keeps the old page, so a failed reload restores pageIndex.
			previousPageIndex = pageIndex;
			pageIndex = 1;
			requestMode = MODE_RESET;
			requestOrders();
		}
	}

	@Override
	public void onApplyCheck(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(com.example.online.R.string.not_network);
		} else {
			// Stores the ids as well as passing them in the intent, keeping the shared target in
			// step with the row that was acted on.
			currentOrderId = order.getOrder_id();
			currentItemId = order.getItem_id();
			Intent intent = new Intent(this, ApplycheckedEditActivity.class);
			intent.putExtra("order_id", currentOrderId);
			intent.putExtra("item_id", currentItemId);
			startActivity(intent);
		}
	}

	@Override
	public void onConfirmReceipt(final OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(com.example.online.R.string.not_network);
		} else {
			// The target order is set only after the user confirms.
			new ConfirmDialog(this).builder().setMessage("确定已收货？")
					.setPositiveButton(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							currentOrderId = order.getOrder_id();
							currentItemId = order.getItem_id();
							sendReceivedRequest();
						}
					}).show();
		}
	}

	/**
	 * Reloads page one when another screen broadcasts the order-search action.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("czy.ACTION_ORDER_SEARCH")) {
				refreshOrders();
			}
		}
	};

	/**
	 * Called from initData. Its registration is undone in onDestroy.
	 */
	public void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_ORDER_SEARCH");
		registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (refreshReceiver != null) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught. The field is then nulled, so a repeated onDestroy skips this block.
			try {
				unregisterReceiver(refreshReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			refreshReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onAfterSales(final OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(com.example.online.R.string.not_network);
		} else {
			// The ids are stored before the dialog opens, so the delivery post uses the row that
			// was tapped.
			currentOrderId = order.getOrder_id();
			currentItemId = order.getItem_id();

			// User type -4 confirms and posts a delivery. Every other type opens the after-sales
			// screen with the item's state.
			if (UserSession.getInt("type", -1) == -4) {
				new ConfirmDialog(context).builder().setMessage("确认发货？")
						.setPositiveButton(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								sendDeliveryRequest();

							}
						}).show();
			} else {
				Intent intent = new Intent(context, AfterSalesActivity.class);
				intent.putExtra("order_id", currentOrderId);
				intent.putExtra("item_id", currentItemId);
				intent.putExtra("cstate", order.getOitem_state());
				startActivity(intent);
			}
		}

	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			// Ends the footer's loading state even when offline, so the list does not keep
			// spinning.
			listView.finishLoading();
		} else {
			previousPageIndex = pageIndex;
			pageIndex += 1;
			requestMode = MODE_LOAD_MORE;
			requestOrders();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			// Reports FAIL to the layout so the pull-down header closes when offline.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		} else {
			// 下拉刷新操作
			previousPageIndex = pageIndex;
			pageIndex = 1;
			requestMode = MODE_REFRESH;
			requestOrders();
		}
	}

	@Override
	protected void initData() {
		// Registers the refresh broadcast first. Then the base title bar is turned into a search
		// bar: the title is hidden, and the edit box and button are shown.
		registerRefreshReceiver();
		searchButton.setVisibility(View.VISIBLE);
		searchEditText.setVisibility(View.VISIBLE);
		searchEditText.setHint("商品编码/名称/订单编号");
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)
						searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden on every editor action, before the action type is
				// checked.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				AppUtils.log(">>>actionId" + actionId);
				// Accepts the IME search action or an Enter key event. It returns true only for
				// these to consume them, and false lets other actions pass through.
				if (     actionId==EditorInfo.IME_ACTION_SEARCH
						|| (event!=null &&event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
					AppUtils.log(">>>搜索");
					searchSn = searchEditText.getText().toString();
					if (TextUtils.isEmpty(searchSn)) {
						AppUtils.showToast( "请输入搜索内容");
					}else if(!AppUtils.isNetworkAvailable()){
						AppUtils.showToastRes(R.string.not_network);
					}else{
						// A new search sets both indexes to 1, so a failed first page rolls back
						// to page 1.
						requestMode = MODE_RESET;
						pageIndex = 1;
						previousPageIndex = 1;
						requestOrders();
					}
					return true;
				}
				return false;
			}
		});
		searchLayout.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same checks and reset as the keyboard search action.
				searchSn = searchEditText.getText().toString();
				if (TextUtils.isEmpty(searchSn)) {
					AppUtils.showToast("请输入搜索内容");
				}else if(!AppUtils.isNetworkAvailable()){
					AppUtils.showToastRes(R.string.not_network);
				}else{
					requestMode = MODE_RESET;
					pageIndex = 1;
					previousPageIndex = 1;
					requestOrders();
				}
			}
		});
	}

	@Override
	public void onCompleteRepair(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			Intent intent = new Intent(this, CompleteRepairActivity.class);
			// Passes only the repair id; the repair screen needs no order or item id.
			intent.putExtra("repair_id", order.getRepair_id());
			startActivity(intent);
		}
	}

	@Override
	public void onReturnGoods(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			Intent intent = new Intent(this, RerunGoodsActivity.class);
			// Passes the return id to the return-goods screen.
			intent.putExtra("return_id", order.getReturn_id());
			startActivity(intent);
		}
	}
}
