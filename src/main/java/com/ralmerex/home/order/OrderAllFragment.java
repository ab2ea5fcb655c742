/*
 * Shows the signed-in user's orders as a paged list, fetched with Volley from an endpoint chosen
 * by the user type stored in UserSession. Pull-to-refresh, load-more, the deliver broadcast and
 * refreshOrders each set pageIndex, lastPageIndex and loadMode, then request a page. The response
 * handlers read those three fields to decide whether to append or replace, and to roll the page
 * back on failure. A broadcast receiver is registered in onActivityCreated and unregistered in
 * onDestroyView. Adapter button callbacks either open a follow-up activity or, for user type -4,
 * post a delivery and then reload from page 1.
 */
package com.ralmerex.home.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.RequestParams;
import com.ralmerex.home.AfterSalesActivity;
import com.ralmerex.home.ApplycheckedEditActivity;
import com.ralmerex.home.CompleteRepairActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.adapter.OrderListAdapter;
import com.ralmerex.model.OrderListModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.example.online.BaseFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAllFragment extends BaseFragment implements OrderListAdapter.OrderActionListener,
		PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

	private View rootView;
	private PullToRefreshLayout refreshLayout;
	private PullableListView listView;
	private OrderListAdapter orderAdapter;

	// 数据加载所需
	private int pageIndex = 1; // 加载页码
	private int pageSize = 15; // 每页的数量
	private List<OrderListModel> orderList;
	/**
	 * Saved before every request so that a failed or empty reply can put pageIndex back to it.
	 */
	private int lastPageIndex = 1; // 记录上次的页码数
	/**
	 * The initial value 0 means first load; modeReset is handled in the same branches as the first
	 * load, so both replace the list rather than append.
	 */
	private int loadMode; // 加载模式(0:初次加载;-1:下拉刷新;-2:上拉加载更多;-3:刷新重置页码)
	private final int modeRefresh = -1, modeLoadMore = -2, modeReset = -3; // 加载模式常量
	/**
	 * orderId and itemId are set by onApplyCheck and onAfterSales, and requestDeliver reads them
	 * after the confirm dialog is accepted.
	 */
	private int orderId; // 送货操作使用
	private int itemId;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerDeliverReceiver();
	}

	@Override
	protected View onCreateView() {
		rootView = AppUtils.inflate(R.layout.fragment_order_all);
		initViews();
		return rootView;
	}

	private void initViews() {
		refreshLayout = rootView.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = rootView.findViewById(R.id.content_view);
		orderAdapter = new OrderListAdapter(this);
		listView.setAdapter(orderAdapter);
		listView.setOnLoadListener(this);
		listView.setOnItemClickListener(this.itemClickListener);
	}

	@Override
	protected void loadData() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			showErrorPage();
		} else {
			requestOrderList(); // 请求网络
		}
	}

	private void requestOrderList() {
		// The parameters go in the query string of a GET, with cstate fixed at "1".
		RequestParams params = new RequestParams();
		params.put("page_size", "" + pageSize);
		params.put("page_index", "" + pageIndex);
		params.put("user_id", "" + UserSession.getUserId());
		params.put("cstate", "1");
		AppUtils.log(">>>" + params.toString());
		String url = "";
		// A missing type defaults to -1, the user's own orders; each negative type maps to a
		// different list endpoint.
		switch (UserSession.getInt("type", -1)) {
		case -1: // 我的订单
			url = "https://api.orders.example/api/NOrders/GetMyPage";
			break;
		case -4: // 业务员订单
			url = "https://api.orders.example/api/NOrders/GetSalesPage";

			break;
		case -3: // 经销商订单
			url = "https://api.orders.example/api/NOrders/GetDistributorPage";

			break;
		case -2: // 门店订单
			url = "https://api.orders.example/api/NOrders/GetShopPage";

			break;
		case -5:
			url = "https://api.orders.example/api/NOrders/GetStoreInAreaPage";
			break;

		default:
			break;
		}
		StringRequest request = new StringRequest(url + "?" + params.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 刷新状态处理
						if (loadMode == modeRefresh) {// 下拉刷新
							refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
						} else if (loadMode == modeLoadMore) {// 上拉加载更多
							listView.finishLoading();
						} else {
							showSuccessPage();
						}

						if (!TextUtils.isEmpty(response)) {
							AppUtils.log(">>>" + response);
							// Load-more appends to the existing list; every other mode replaces it
							// below.
							if (loadMode == modeLoadMore) {// 上拉加载数据返回
								List<OrderListModel> newList = JsonUtils
										.parseOrderList(response);
								if (newList != null && newList.size() !=  0) {
									orderList.addAll(newList);
									// A full page (15 items at pageSize 15) means more may exist;
									// a short page, e.g. 9 items, marks the end of the list.
									if (newList.size() >= pageSize)
										listView.setHasMoreData(true);
									else {
										// 如果返回的个数不等于请求的个数，表示没有更多的数据可请求
										listView.setHasMoreData(false);
										AppUtils.showToast("已经加载完全部订单");
									}
									orderAdapter.setData(orderList);
								} else {
									// 刷新后返回空数据,页码不能+1
									listView.setHasMoreData(false);
									pageIndex = lastPageIndex;
									AppUtils.showToast("已经加载完全部订单");
								}

							} else {
								// First load, refresh and reset land here and swap in the new page
								// as the whole list.
								orderList = JsonUtils.parseOrderList(response);
								if (orderList != null && orderList.size() != 0) {
									refreshLayout.setVisibility(View.VISIBLE);
									if (orderList.size() >= pageSize)
										listView.setHasMoreData(true);
									else {
										// 如果返回的个数不等于请求的个数，表示没有更多的数据可请求
										listView.setHasMoreData(false);
									}
									AppUtils.log("返回：" + orderList.size());
								} else {
									// With no orders the list container is hidden and the empty
									// page is shown instead.
									refreshLayout.setVisibility(View.GONE);
									AppUtils.showToast("没有找到符合条件的订单");
									showEmptyPage();
								}

								orderAdapter.setData(orderList);
							}
						} else {
							// An empty body counts as a failure, so the page number is rolled back
							// just as on a network error.
							pageIndex = lastPageIndex;
							AppUtils.showToastRes(R.string.data_fail);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pageIndex = lastPageIndex;// 请求出错是页码不能+1
						// The failed request's mode decides which indicator to close; only a first
						// load or reset falls back to the error page.
						if (loadMode == modeRefresh) {// 下拉刷新
							refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
						} else if (loadMode == modeLoadMore) {// 上拉加载更多
							listView.finishLoading();
						} else {
							showErrorPage();// 第一次加载错误
						}

						if (error != null && error.networkResponse != null) {
							// HTTP 401 sends the user to log in; other failures only show a toast.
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
				// The token is read when Volley asks for headers, so a token changed after the
				// request was built is still the one sent.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * Posts a delivery for the order and item stored in orderId and itemId, and on a "Success"
	 * result reloads the list from page 1.
	 */
	private void requestDeliver() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			RequestParams params = new RequestParams();
			params.put("user_id", "" + UserSession.getUserId());
			params.put("orderid", "" + orderId);
			params.put("itemid", "" + itemId);
			AppUtils.log(">>>" + params.toString());
			LoadingDialog.show(context);
			StringRequest request = new StringRequest(Method.POST,
					"https://api.orders.example/api/NOrders/SuppliesDelivery?" + params.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							LoadingDialog.dismiss();
							if (!TextUtils.isEmpty(response)) {
								AppUtils.log("返回结果：" + response);
								ResultMessage resultMsg = JsonUtils.fromJson(
										response, ResultMessage.class);
								if (resultMsg.getType().equals("Success")) {
									refreshOrders(); // 刷新数据
								}
								AppUtils.showToast(resultMsg.getContent());
							} else {
								AppUtils.showToastRes(R.string.data_fail);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							LoadingDialog.dismiss();
							if (error != null && error.networkResponse != null) {
								// A 401 both starts login and shows the failure toast.
								if (error.networkResponse.statusCode == 401) {
									LoginHelper.toLogin(context);
								}
								AppUtils.showToastRes(R.string.data_fail);
							} else {
								AppUtils.showToastRes(R.string.abnormal_network);
							}
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + UserSession.getToken());
					return headers;
				}
			};
			MyApplication.getInstance().addToRequestQueue(request);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastRes(R.string.not_network);
			} else {
				Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
				// The clicked position indexes orderList directly, so it must match what the
				// adapter was last given.
				intent.putExtra("order_id", orderList.get(position).getOrder_id());
				intent.putExtra("action", "czy.ACTION_DELIVER_WAIT");
				// Only user types -4 and -5 pass the item id along with the order id.
				if(UserSession.getInt("type", -1) == -4
						|| UserSession.getInt("type", -1) == -5)
					intent.putExtra("item_id", orderList.get(position).getItem_id());
				startActivity(intent);
			}
		}
	};

	private BroadcastReceiver deliverReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When this action is received, the list reloads from page 1 in reset mode, keeping
			// the old page so a failure can restore it.
			if (intent.getAction().equals("czy.ACTION_DELIVER_WAIT")) {
				lastPageIndex = pageIndex;
				pageIndex = 1;// 记录上一页的页码，新数据加载失败需要恢复数据
				loadMode = modeReset;
				loadData();
			}
		}
	};

	/**
	 * Registered on the hosting activity; onDestroyView undoes this registration.
	 */
	public void registerDeliverReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_DELIVER_WAIT");
		getActivity().registerReceiver(deliverReceiver, filter);
	}

	@Override
	public void onDestroyView() {
		if (deliverReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException when the receiver is not
				// registered, which is caught here so the teardown continues.
				getActivity().unregisterReceiver(deliverReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		super.onDestroyView();
	}

	/**
	 * Clears the current list, then requests page 1 in reset mode; the reply rebuilds the list
	 * through the replace branch.
	 */
	public void refreshOrders() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			if (orderList != null)
				orderList.clear();
			lastPageIndex = pageIndex;
			pageIndex = 1;// 记录上一页的页码，新数据加载失败需要恢复数据
			loadMode = modeReset;
			requestOrderList();
		}
	}

	@Override
	public void onApplyCheck(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
            // A non-empty message on the order is shown instead of opening the edit screen.
            if(!TextUtils.isEmpty(order.getMsg())){
                AppUtils.showToast(order.getMsg());
            }else{
                orderId = order.getOrder_id();
                itemId = order.getItem_id();
                Intent intent = new Intent(getActivity(), ApplycheckedEditActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("item_id", itemId);
                startActivity(intent);
            }

		}
	}

	/**
	 * Opens the repair-completion screen keyed by the order's repair id.
	 */
	@Override
	public void onCompleteRepair(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			Intent intent = new Intent(getActivity(), CompleteRepairActivity.class);
			intent.putExtra("repair_id", order.getRepair_id());
			startActivity(intent);
		}
	}

	@Override
	public void onCancelClick(OrderListModel order) {

	}

	@Override
	public void onEmptyClick(OrderListModel order) {

	}

	@Override
	public void onAfterSales(OrderListModel order) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			orderId = order.getOrder_id();
			itemId = order.getItem_id();
			// Type -4 confirms and then posts a delivery through requestDeliver; every other type
			// opens the after-sales screen with the item's state.
			if (UserSession.getInt("type", -1) == -4) {// 业务员发货弹框
				new ConfirmDialog(getActivity()).builder()
						.setMessage("确认发货？")
						.setPositiveButton(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestDeliver();
							}
						}).show();
			} else {// 售后
				Intent intent = new Intent(getActivity(), AfterSalesActivity.class);
				intent.putExtra("order_id", orderId);
				intent.putExtra("item_id", itemId);
				intent.putExtra("cstate", order.getOitem_state());
				startActivity(intent);
			}
		}
	}

	@Override
	protected View createEmptyView() {
		View v = AppUtils.inflate(R.layout.loadpage_empty);
		((TextView) v.findViewById(R.id.tvEmpty)).setText("暂无相关订单~");
		return v;
	}

	@Override
	public void onLoadMore(PullableListView pullableListView) {
		// Without network the loading footer is closed at once so it does not spin forever.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			listView.finishLoading();
		} else {
			// Moves to the next page, e.g. from 2 to 3 with 2 saved, so a failed load returns to
			// page 2.
			lastPageIndex = pageIndex;
			pageIndex += 1;
			loadMode = modeLoadMore;
			requestOrderList();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Without network the refresh is reported as failed so the pull header closes.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
		} else {
			// Refresh restarts at page 1 and, unlike refreshOrders, keeps the current list visible
			// until the reply replaces it.
			lastPageIndex = pageIndex;
			pageIndex = 1;
			loadMode = modeRefresh;
			requestOrderList();
		}
	}
}
