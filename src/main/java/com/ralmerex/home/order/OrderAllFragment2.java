/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh and load-more, and lets
 * the user act on single orders. loadOrders picks a listing endpoint from the user type stored in
 * UserSession and fetches one page. requestMode tells its callbacks whether to close the refresh
 * header, the load-more footer or the page-level loading state. pageIndex is rolled back to
 * lastPageIndex whenever a page fails or comes back empty. Order actions first copy the chosen
 * order's ids into orderId and itemId, and the POST methods then read those fields; a successful
 * action, or a broadcast carrying the order-list action, reloads from page 1.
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
import com.ralmerex.home.AfterSalesActivity;
import com.ralmerex.home.ApplycheckedEditActivity;
import com.ralmerex.home.CompleteRepairActivity;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.home.RerunGoodsActivity;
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
import com.example.online.BaseFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the adapter's action callback and as the listener for both the pull-down refresh and
 * the list's load-more footer, so every change to the paging state passes through this class.
 */
public class OrderAllFragment2 extends BaseFragment implements OrderListAdapter.OrderActionListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    /**
     * Page number in use before the latest request started; each trigger saves pageIndex here
     * first so that a failed or empty response can restore it.
     */
    private int lastPageIndex = 1;
    /**
     * 1-based page number sent as page_index on the next loadOrders call.
     */
    private int pageIndex = 1;
    /**
     * Also the threshold for more pages: a page returning fewer than 15 rows ends paging.
     */
    private int pageSize = 15;
    /**
     * Starts at 0, which matches none of the three modes below, so the first load takes the same
     * branches as resetMode and drives the page-level success, empty and error views.
     */
    private int requestMode;
    private final int refreshMode = -1;
    private final int loadMoreMode = -2;
    private final int resetMode = -3;
    /**
     * Rows of every loaded page; a reset or refresh response replaces it and load-more appends to
     * it.
     */
    private List<OrderListModel> orders;
    private OrderListAdapter adapter;

    /**
     * Ids of the order being acted on, set by the action callbacks just before the request methods
     * that read them; they keep whatever was set last.
     */
    private int orderId, itemId;

    /**
     * Item点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Without a network no detail screen opens and only a toast is shown.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
                return;
            }
            Intent intent = new Intent(getActivity(), OrderInfoActivity.class);
            intent.putExtra("order_id", orders.get(position).getOrder_id());
            // Hands the detail screen the same action string that the broadcast receiver below
            // listens for.
            intent.putExtra("action", "czy.ACTION_ORDER_ALL");
            int userType = UserSession.getInt("type", -1);
            // Only user types -4 and -5 also pass the line item id; for other types the detail
            // screen gets the order id alone.
            if (userType == -4 || userType == -5) {
                intent.putExtra("item_id", orders.get(position).getItem_id());
            }
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so the receiver lives for the whole
        // fragment lifetime until onDestroy removes it; the fragment is already attached here, so
        // getActivity() is non-null.
        registerOrderReceiver();
    }

    @Override
    protected View onCreateView() {
        rootView = AppUtils.inflate(R.layout.fragment_order_all);
        initView();
        return rootView;
    }

    /**
     * The refresh layout reports a pull-down to onRefresh, the list reports reaching its footer to
     * onLoadMore, and row taps go to itemClickListener.
     */
    private void initView() {
        refreshLayout = rootView
                .findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = rootView
                .findViewById(R.id.content_view);
        adapter = new OrderListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        // Runs for the first load and for broadcast reloads; when offline it switches to the error
        // page instead of sending a request.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            showErrorPage();
        } else {
            loadOrders();
        }
    }

    private void initData() {

    }

    /** 加载数据 */
    private void loadOrders() {
        // The caller (onRefresh, onLoadMore, refreshOrders or the receiver) must set pageIndex and
        // requestMode before this runs, because both are read here and again in the callbacks.
        RequestParams params = new RequestParams();
        params.put("page_size", "" + pageSize);
        params.put("page_index", "" + pageIndex);
        params.put("user_id", "" + UserSession.getUserId());

        AppUtils.log(">>>" + params.toString());

        String url = "";
        // The user type is read on every call, so a changed type takes effect on the next page. A
        // type outside -1 to -5 matches no case and leaves url empty.
        int userType = UserSession.getInt("type", -1);
        switch (userType) {
            case -1:
                url = "https://api.shop.example/api/NOrders/GetMyPage";
                break;
            case -2:
                url = "https://api.shop.example/api/NOrders/GetShopPage";
                break;
            case -3:
                url = "https://api.shop.example/api/NOrders/GetDistributorPage";
                break;
            case -4:
                url = "https://api.shop.example/api/NOrders/GetSalesPage";
                break;
            case -5:
                url = "https://api.shop.example/api/NOrders/GetStoreInAreaPage";
                break;
            default:
                break;
        }
        // A GET with every parameter in the URL. The callback first branches on requestMode to
        // stop the right progress indicator, then on whether the body is empty.
        StringRequest request = new StringRequest(url + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes the indicator that started this request: the pull header for a refresh,
                // the footer for load-more, and otherwise the page-level loading view (initial
                // load and reset).
                if (requestMode == refreshMode) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else if (requestMode == loadMoreMode) {
                    listView.finishLoading();
                } else {
                    showSuccessPage();
                }
                if (!TextUtils.isEmpty(response)) {
                    AppUtils.log(">>>" + response);

                    // Load-more appends to the list; every other mode replaces the whole list.
                    if (requestMode == loadMoreMode) {
                        List<OrderListModel> newOrders = JsonUtils
                                .parseOrderList(response);
                        // An empty next page means the previous page was the last one. Paging is
                        // turned off and pageIndex returns to lastPageIndex; for example, an empty
                        // page 3 sets pageIndex back to 2.
                        if (newOrders == null || newOrders.size() == 0) {
                            listView.setHasMoreData(false);
                            pageIndex = lastPageIndex;
                            AppUtils.showToast("已经加载完全部订单");
                        } else {
                            orders.addAll(newOrders);

                            // A full page means another may follow. With pageSize 15, 15 new rows
                            // keep the footer active and 9 rows end paging.
                            if (newOrders.size() >= pageSize) {
                                listView.setHasMoreData(true);
                            } else {
                                listView.setHasMoreData(false);
                                AppUtils.showToast("已经加载完全部订单");
                            }
                            adapter.setData(orders);
                        }
                    } else {
                        // In replacing mode orders is reassigned to the parsed list, which may be
                        // null or empty; in that case the refresh layout is hidden and the empty
                        // page is shown.
                        orders = JsonUtils.parseOrderList(response);
                        if (orders == null || orders.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            AppUtils.showToast("没有找到符合条件的订单");
                            showEmptyPage();
                        } else {
                            refreshLayout.setVisibility(View.VISIBLE);
                            if (orders.size() >= pageSize) {
                                listView.setHasMoreData(true);
                            } else {
                                listView.setHasMoreData(false);
                            }
                            AppUtils.log("返回：" + orders.size());
                        }
                        // This call runs in both branches, so the adapter gets the new list even
                        // when it is null or empty.
                        adapter.setData(orders);
                    }
                } else {
                    // A blank body counts as a failure: the page number goes back and a generic
                    // failure toast is shown.
                    pageIndex = lastPageIndex;
                    AppUtils.showToastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restoring the page number first means a retry asks for the same page again.
                pageIndex = lastPageIndex;
                if (requestMode == refreshMode) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else if (requestMode == loadMoreMode) {
                    listView.finishLoading();
                } else {
                    showErrorPage();
                }
                // A 401 sends the user to login without a toast. Every other failure shows the
                // generic failure toast, including those with no HTTP response at all, such as
                // timeouts.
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
            // Volley asks for headers when it sends the request, so the bearer token is read from
            // UserSession at that moment, not when the request object is built; each request in
            // this class uses the same header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /** 取消订单 */
    private void cancelOrder() {
        // Cancels the order held in orderId, which onCancelClick sets just before this call; no
        // confirmation dialog is shown on this path.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);

        AppUtils.log(">>>" + params.toString());
        LoadingDialog.show(context);

        // A POST that carries its parameters in the query string rather than in a body; both
        // callbacks dismiss the loading dialog shown above.
        StringRequest request = new StringRequest(
                Method.POST, "https://api.shop.example/api/NOrders/Cancel"
                + "?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.log("返回结果：" + response);
                            ResultMessage result = JsonUtils.fromJson(response,
                                    ResultMessage.class);
                            // Only a Success type reloads the list from page 1 and shows the
                            // server's message. Any other type, or a blank body, shows a fixed
                            // failure toast instead of the server's content.
                            if (result.getType().equals("Success")) {
                                refreshOrders();
                                AppUtils.showToast(result.getContent());
                            } else {
                                AppUtils.showToast("取消订单失败！");
                            }
                        } else {
                            AppUtils.showToast("取消订单失败！");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // Unlike the list load, a 401 here both opens login and shows the failure toast;
                // an error with no HTTP response is reported as a network problem instead.
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginHelper
                                .toLogin(context);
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

    /** 删除订单 */
    private void deleteOrder() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        // Deletes the order held in orderId. The server's message is shown whatever its type, and
        // only a success calls refreshOrders.
        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);

        AppUtils.log(">>>" + params.toString());
        LoadingDialog.show(context);

        StringRequest request = new StringRequest(
                Method.POST, "https://api.shop.example/api/NOrders/Delete"
                + "?" + params.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();

                if (!TextUtils.isEmpty(response)) {
                    AppUtils.log("返回结果：" + response);
                    ResultMessage result = JsonUtils.fromJson(response,
                            ResultMessage.class);
                    if (result.getType().equals("Success")) {
                        refreshOrders();
                    }
                    AppUtils.showToast(result.getContent());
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
                        LoginHelper
                                .toLogin(context);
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

    /** 确认收货 */
    private void confirmReceipt() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        // Confirms receipt of one line item, so both orderId and itemId are sent; onConfirmReceipt
        // sets them in the dialog's positive button just before this call.
        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        params.put("order_id", "" + orderId);
        params.put("item_id", "" + itemId);

        AppUtils.log(">>>" + params.toString());
        LoadingDialog.show(context);

        StringRequest request = new StringRequest(Method.POST,
                "https://api.shop.example/api/NOrders/Received" + "?"
                        + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.log("返回结果：" + response);
                            ResultMessage result = JsonUtils.fromJson(response,
                                    ResultMessage.class);
                            if (result.getType().equals("Success")) {
                                refreshOrders();
                            }
                            AppUtils.showToast(result.getContent());
                        } else {
                            AppUtils.showToast("确认收货失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        LoginHelper
                                .toLogin(context);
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

    /** 确认发货 */
    private void confirmDelivery() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("user_id", "" + UserSession.getUserId());
        // This endpoint receives the ids under the keys orderid and itemid, while the other calls
        // in this class use order_id and item_id.
        params.put("orderid", "" + orderId);
        params.put("itemid", "" + itemId);

        AppUtils.log(">>>" + params.toString());
        LoadingDialog.show(context);

        StringRequest request = new StringRequest(Method.POST,
                "https://api.shop.example/api/NOrders/SuppliesDelivery" + "?"
                        + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();

                        if (!TextUtils.isEmpty(response)) {
                            AppUtils.log("返回结果：" + response);
                            ResultMessage result = JsonUtils.fromJson(response,
                                    ResultMessage.class);
                            if (result.getType().equals("Success")) {
                                refreshOrders();
                            }
                            AppUtils.showToast(result.getContent());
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

    /**
     * Listens for the order-list action string. The registration belongs to the activity, so
     * onDestroy must undo it or the receiver outlives the fragment.
     */
    public void registerOrderReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("czy.ACTION_ORDER_ALL");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // receiver is set to null after unregistering, so a second pass skips this block. The
        // IllegalArgumentException thrown for a receiver that is not registered is caught and
        // logged.
        if (receiver != null) {
            AppUtils.log(">>>广播被取消了");
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            receiver = null;
        }
        super.onDestroy();
    }

    /**
     * Field initializers run at construction, so this receiver already exists when onCreate
     * registers it, even though it is declared further down.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "czy.ACTION_ORDER_ALL")) {
                // Performs the same reset as refreshOrders, but through loadData, which shows the
                // error page when offline instead of only a toast; orders is not cleared here.
                lastPageIndex = pageIndex;
                pageIndex = 1;
                requestMode = resetMode;
                loadData();
            }
        }
    };

    /**
     * Clears the current list, then requests page 1 in reset mode, so the response replaces the
     * list and drives the page-level views; the order actions call this after a success.
     */
    public void refreshOrders() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else {
            if (orders != null) {
                orders.clear();
            }
            lastPageIndex = pageIndex;
            pageIndex = 1;
            requestMode = resetMode;
            loadOrders();
        }
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils
                .inflate(R.layout.loadpage_empty);
        TextView tvEmpty = emptyView.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无相关订单~");
        return emptyView;
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // When offline the footer is closed at once so it does not keep spinning. Otherwise the
        // next page is requested; for example, pageIndex 2 becomes 3 and lastPageIndex keeps 2 for
        // rollback.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            listView.finishLoading();
        } else {
            lastPageIndex = pageIndex;
            pageIndex++;
            requestMode = loadMoreMode;
            loadOrders();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // When offline the pull ends with FAIL right away. Otherwise the list reloads from page 1
        // in refresh mode, with the previous page number saved for rollback.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        } else {
            lastPageIndex = pageIndex;
            pageIndex = 1;
            requestMode = refreshMode;
            loadOrders();
        }
    }

    @Override
    public void onApplyCheck(OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else if (!TextUtils.isEmpty(model.getMsg())) {
            AppUtils.showToast(model.getMsg());
        } else {
            orderId = model.getOrder_id();
            itemId = model.getItem_id();
            Intent intent = new Intent(getActivity(),
                    ApplycheckedEditActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("item_id", itemId);
            startActivity(intent);
        }
    }

    @Override
    public void onConfirmReceipt(final OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        // The ids are copied only when the user confirms, so dismissing the dialog leaves orderId
        // and itemId unchanged.
        new ConfirmDialog(getActivity())
                .builder()
                .setMessage("确定已收货？")
                .setPositiveButton(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        orderId = model.getOrder_id();
                        itemId = model.getItem_id();
                        confirmReceipt();
                    }
                }).show();
    }

    @Override
    public void onAfterSales(OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }

        // The ids are stored before branching. User type -4 gets a confirmation dialog that posts
        // a delivery for this item; every other type opens the after-sales screen with the item's
        // state.
        orderId = model.getOrder_id();
        itemId = model.getItem_id();
        int userType = UserSession.getInt("type", -1);
        if (userType == -4) {
            new ConfirmDialog(getActivity()).builder().setMessage("确认发货？")
                    .setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmDelivery();
                        }
                    }).show();
        } else {
            Intent intent = new Intent(getActivity(),
                    AfterSalesActivity.class);
            intent.putExtra("order_id", orderId);
            intent.putExtra("item_id", itemId);
            intent.putExtra("cstate", model.getOitem_state());
            startActivity(intent);
        }
    }

    @Override
    public void onCompleteRepair(OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        // The repair screen works from the row's own repair id and does not touch orderId or
        // itemId; onReturnGoods below does the same with the return id.
        Intent intent = new Intent(getActivity(),
                CompleteRepairActivity.class);
        intent.putExtra("repair_id", model.getRepair_id());
        startActivity(intent);
    }

    @Override
    public void onReturnGoods(OrderListModel model) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        Intent intent = new Intent(getActivity(),
                RerunGoodsActivity.class);
        intent.putExtra("return_id", model.getReturn_id());
        startActivity(intent);
    }

    @Override
    public void onCancelClick(OrderListModel model) {
        // There is no network check here because cancelOrder does it and returns with a toast when
        // offline.
        orderId = model.getOrder_id();
        cancelOrder();
    }
}
