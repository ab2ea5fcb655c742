/*
 * Shows one paged list of the user's goods, fetched from one of four endpoints chosen by an
 * integer kept in the user session, and lets the user pull to refresh, load further pages, open a
 * goods, edit it, move it between the shelf and the warehouse, or delete it. All loads go through
 * requestGoodsList, and loadMode tells its callbacks whether to close the pull header, close the
 * load-more footer, or switch the whole page. pageIndex moves ahead before each request and falls
 * back to lastPageIndex when a page fails or comes back empty. State changes and deletes remove
 * the goods locally after the server reports success. An edit broadcast makes the list reload from
 * page one.
 */
package com.ralmerex.home.goods;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.EditGoodsActivity;
import com.ralmerex.home.adapter.GoodsListAdapter;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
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
 * Adapter row actions arrive through the GoodsActionListener methods, and the pull and load-more
 * gestures through the two other listener interfaces.
 */
public class GoodsListFragment extends BaseFragment implements GoodsListAdapter.GoodsActionListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private GoodsListAdapter listAdapter;

    /**
     * Page numbers start at 1; the value here is the page the next request will ask for.
     */
    private int pageIndex = 1;
    private int pageSize = 15;
    /**
     * Page index to restore when a request fails, so a failed load-more can be retried for the
     * same page.
     */
    private int lastPageIndex = 1;
    /**
     * Replaced by each first-page load and appended to by each load-more; it must already be set
     * before a load-more or any row action runs.
     */
    private List<Product> products;
    private int adminType;
    /**
     * Either modeRefresh, modeLoadMore, or 0 for a first load or reload that drives the whole page
     * state instead of a pull indicator.
     */
    private int loadMode;
    private final int modeRefresh = -1;
    private final int modeLoadMore = -2;

    /**
     * Acts as the registered-already flag: the receiver is registered only while this is still
     * null.
     */
    private IntentFilter statusFilter;

    public GoodsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here uses getActivity(), so the fragment must already be attached when
        // onCreate runs.
        registerGoodsEditReceiver();
    }

    @Override
    protected View onCreateView() {
        View contentView = AppUtils.inflate(R.layout.aty_goods_share);
        initViews(contentView);
        return contentView;
    }

    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = view.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        listAdapter = new GoodsListAdapter(getActivity(), this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void loadData() {
        // Writes store_area 0 into the session before loading; the request below also always sends
        // store_area 0.
        UserSession.putInt("store_area", 0);
        // The stored value picks the endpoint in requestGoodsList; a missing value falls back to
        // -1.
        adminType = UserSession.getInt("goods_admin_type", -1);
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            showErrorPage();
        } else {
            requestGoodsList();
        }
    }

    private void requestGoodsList() {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else {
            String url = "";
            // Each of -4, -3, -2 and -1 maps to its own list endpoint; any other value leaves the
            // url empty.
            switch (adminType) {
                case -4:
                    url = "https://api.store.example/api/Goods/ReservedList";
                    break;
                case -3:
                    url = "https://api.store.example/api/Goods/GetOffs";
                    break;
                case -2:
                    url = "https://api.store.example/api/Goods/GetStores";
                    break;
                case -1:
                    url = "https://api.store.example/api/Goods/GetShares";
                    break;
                default:
                    break;
            }
            RequestParams params = new RequestParams();
            // The -4 list request is the only one sent without user_id.
            if (adminType != -4) {
                params.put("user_id", UserSession.getUserId());
            }
            params.put("page_index", "" + pageIndex);
            params.put("page_size", "" + pageSize);
            params.put("store_area", "0");
            AppUtils.log(">>>" + params.toString());
            StringRequest request = new StringRequest(url + "?"
                    + params.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The indicator matching the load mode is closed first, before the body is
                    // checked, so it stops even when the data turns out to be bad.
                    if (loadMode == modeRefresh) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else if (loadMode == modeLoadMore) {
                        listView.finishLoading();
                    } else {
                        showSuccessPage();
                    }
                    if (!TextUtils.isEmpty(response)) {
                        AppUtils.log(">>>" + response);
                        // A load-more appends to the existing list; any other mode replaces the
                        // list with the parsed page.
                        if (loadMode == modeLoadMore) {
                            List<Product> goodsList = JsonUtils
                                    .parseProductList(response);
                            if (goodsList != null && goodsList.size() != 0) {
                                products.addAll(goodsList);
                                // A full page suggests more exist: with pageSize 15, a page of 15
                                // keeps load-more enabled while a page of 9 turns it off and shows
                                // the end-of-list toast.
                                if (goodsList.size() >= pageSize) {
                                    listView.setHasMoreData(true);
                                } else {
                                    listView.setHasMoreData(false);
                                    AppUtils.showToast("\u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5168\u90e8\u5546\u54c1");
                                }
                                listAdapter.setData(products);
                            } else {
                                listView.setHasMoreData(false);
                                // An empty extra page rolls the index back; for example, after a
                                // load-more from page 2 to 3 returns nothing, pageIndex returns to
                                // 2.
                                pageIndex = lastPageIndex;
                                AppUtils.showToast("\u5df2\u7ecf\u52a0\u8f7d\u5b8c\u5168\u90e8\u5546\u54c1");
                            }
                        } else {
                            products = JsonUtils.parseProductList(response);
                            // A null or empty first page shows the empty view, and load-more is
                            // left as it was.
                            if (products == null || products.size() == 0) {
                                showEmptyPage();
                            } else {
                                if (products.size() >= pageSize) {
                                    listView.setHasMoreData(true);
                                } else {
                                    listView.setHasMoreData(false);
                                }
                                AppUtils.log("\u8fd4\u56de\uff1a" + products.size());
                                listAdapter.setData(products);
                            }
                        }

                    } else {
                        // An empty body also rolls the page index back, so the next load-more asks
                        // for the same page again.
                        pageIndex = lastPageIndex;
                        AppUtils.showToastRes(R.string.data_fail);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Rolled back first for every failure mode, then the matching indicator or
                    // error page is shown.
                    pageIndex = lastPageIndex;
                    if (loadMode == modeRefresh) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else if (loadMode == modeLoadMore) {
                        listView.finishLoading();
                    } else {
                        showErrorPage();
                    }
                    if (error != null && error.networkResponse != null) {
                        // A 401 opens login without a toast; any other failure, with or without an
                        // HTTP response, shows the generic failure toast.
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization",
                            "Bearer " + UserSession.getToken());
                    return headers;
                }
            };
            MyApplication.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Callers pass 1 for onPutOnShelf and 0 for onPutInWarehouse; state is sent as ctype and also
     * picks the success toast.
     */
    private void updateGoodsState(final Product goods, final int state) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else {
            RequestParams params = new RequestParams();
            params.put("goods_id", "" + goods.getGoods_id());
            params.put("ctype", "" + state);
            AppUtils.log(">>>" + params.toString());
            LoadingDialog.show(context);
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.store.example/api/Goods/UpdateCstate?" + params.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.dismiss();
                            if (!TextUtils.isEmpty(response)) {
                                AppUtils.log("\u8fd4\u56de\u7ed3\u679c\uff1a" + response);
                                ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
                                if (result.getType().equals("Success")) {
                                    if (state == 0) {
                                        AppUtils.showToast("\u5546\u54c1\u5df2\u653e\u5165\u4ed3\u5e93");
                                    } else {
                                        AppUtils.showToast("\u5546\u54c1\u5df2\u4e0a\u67b6");
                                    }
                                    // On success the goods is dropped from the shown list and the
                                    // adapter is given the list again.
                                    products.remove(goods);
                                    listAdapter.setData(products);
                                    // When the last row goes, the pull layout is hidden and the
                                    // empty page shown; otherwise the layout is made visible
                                    // again.
                                    if (products == null || products.size() == 0) {
                                        refreshLayout.setVisibility(View.GONE);
                                        showEmptyPage();
                                    } else {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    AppUtils.showToast(result.getContent());
                                }
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LoadingDialog.dismiss();
                    if (error != null && error.networkResponse != null) {
                        // A 401 opens login and still shows the failure toast, unlike the list
                        // request.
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization",
                            "Bearer " + UserSession.getToken());
                    return headers;
                }
            };
            MyApplication.getInstance().addToRequestQueue(request);
        }
    }

    /**
     * Same flow as updateGoodsState, except the request carries user_id and goes to the Delete
     * endpoint.
     */
    private void deleteGoods(final Product goods) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else {
            RequestParams params = new RequestParams();
            params.put("user_id", UserSession.getUserId());
            params.put("goods_id", "" + goods.getGoods_id());
            AppUtils.log(">>>" + params.toString());
            LoadingDialog.show(context);
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.store.example/api/Goods/Delete?" + params.toString(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LoadingDialog.dismiss();
                            if (!TextUtils.isEmpty(response)) {
                                AppUtils.log("\u8fd4\u56de\u7ed3\u679c\uff1a" + response);
                                ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
                                if (result.getType().equals("Success")) {
                                    AppUtils.showToast("\u5df2\u5220\u9664\u8be5\u5546\u54c1");
                                    // Removing the local copy only after the server reports
                                    // success keeps the list in line with the server.
                                    products.remove(goods);
                                    listAdapter.setData(products);
                                    if (products == null || products.size() == 0) {
                                        refreshLayout.setVisibility(View.GONE);
                                        showEmptyPage();
                                    } else {
                                        refreshLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    AppUtils.showToast(result.getContent());
                                }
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization",
                            "Bearer " + UserSession.getToken());
                    return headers;
                }
            };
            MyApplication.getInstance().addToRequestQueue(request);
        }
    }

    @Override
    protected View createEmptyView() {
        View emptyView = AppUtils.inflate(R.layout.loadpage_empty);
        TextView emptyText = emptyView
                .findViewById(R.id.tvEmpty);
        emptyText.setText("\u6682\u65e0\u76f8\u5173\u5546\u54c1~");
        return emptyView;

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Without network the refresh is reported as failed immediately, so the pull header
        // stops.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        } else {
            // 下拉刷新操作
            lastPageIndex = pageIndex;
            pageIndex = 1;
            loadMode = modeRefresh;
            requestGoodsList();
        }

    }

    /**
     * Same as a pull refresh, but with mode 0 the callbacks switch the whole page to its success
     * or error state instead of closing the pull header.
     */
    private void loadFirstPage() {
        lastPageIndex = pageIndex;
        pageIndex = 1;
        loadMode = 0;
        requestGoodsList();
    }

    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            listView.finishLoading();
        } else {
            loadMode = modeLoadMore;
            lastPageIndex = pageIndex;
            pageIndex = pageIndex + 1;
            requestGoodsList();
        }

    }

    @Override
    public void onPutOnShelf(Product goods) {
        updateGoodsState(goods, 1);
    }

    @Override
    public void onPutInWarehouse(Product goods) {
        updateGoodsState(goods, 0);
    }

    @Override
    public void onDelete(Product goods) {
        // Reserved goods are refused locally with a toast and no request is sent.
        if(goods.isIs_reserved()){
            AppUtils.showToast("\u5546\u54c1\u5904\u5728\u5f85\u5b9a\u72b6\u6001\u4e0b\uff0c\u65e0\u6cd5\u5220\u9664");
        }else {
            deleteGoods(goods);
        }
    }

    @Override
    public void onEdit(Product goods) {
        if(goods.isIs_reserved()){
            AppUtils.showToast("\u5546\u54c1\u5904\u5728\u5f85\u5b9a\u72b6\u6001\u4e0b\uff0c\u65e0\u6cd5\u7f16\u8f91");
        }else {
            Intent intent = new Intent(getActivity(), EditGoodsActivity.class);
            // The editor gets only the goods id.
            intent.putExtra("goods_id", goods.getGoods_id());
            startActivity(intent);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
            } else {
                Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
                // The clicked position is used as an index into products, the same list handed to
                // the adapter.
                intent.putExtra("goods_name", products.get(position)
                        .getGoods_name());
                intent.putExtra("goods_id", products.get(position)
                        .getGoods_id());
                startActivity(intent);
            }
        }
    };

    public void registerGoodsEditReceiver() {
        if (statusFilter == null) {
            statusFilter = new IntentFilter();
            statusFilter.addAction("czy.ACTION_GOODS_EDIT");
            getActivity().registerReceiver(goodsEditReceiver, statusFilter);
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, and it is caught here; setting the field to null makes a second onDestroy
        // skip this block.
        if (goodsEditReceiver != null) {
            try {
                getActivity().unregisterReceiver(goodsEditReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            goodsEditReceiver = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver goodsEditReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter lists only this one; a match
            // reloads from the first page.
            if (intent.getAction().equals("czy.ACTION_GOODS_EDIT")) {
                loadFirstPage();
            }
        }
    };

}
