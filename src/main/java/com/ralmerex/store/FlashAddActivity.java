/*
 * Lists the goods that can still be added to one flash-sale activity, page by page and optionally
 * filtered by a search keyword, and posts the user's picks to the server. The activity id comes
 * from the launching intent and is sent with every request. loadGoods builds a paged GET and
 * branches on loadMode, so onLoadMore and onActivityResult set pageIndex and loadMode before
 * calling it. onLoadMore advances pageIndex before the request, and the handlers roll it back to
 * lastPageIndex when a load-more fails or comes back empty. Saving joins the adapter's selected
 * goods ids into one comma-separated parameter and, on success, returns the server's list of added
 * goods to the caller under the "list" extra with result code 1.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.store.adapter.FlashAddAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加限时抢购商品
 */

public class FlashAddActivity extends BaseFragmentActivity implements View.OnClickListener, PullableListView.OnLoadListener {
    private PullableListView goodsListView;
    private FlashAddAdapter goodsAdapter;
    private int activityId;//限时抢购活动ID
    /**
     * One-based page requested next; a new search resets it to 1 so results start from the first
     * page again.
     */
    private int pageIndex = 1;
    /**
     * Page to fall back to if a load-more attempt fails; only onLoadMore sets it, just before
     * advancing pageIndex.
     */
    private int lastPageIndex;
    /**
     * Also decides whether another page exists: a page of at least 15 items keeps load-more on,
     * for example 15 items means more may follow and 9 means the list is complete.
     */
    private int pageSize = 15;
    /**
     * Starts at 0, so the first load shows the blocking loading dialog; the shown code assigns
     * only 0 and LOAD_MORE_MODE.
     */
    private int loadMode;//加载模式：0 默认加载，-2 加载更多
    private final int LOAD_MORE_MODE = -2;//加载跟多模式
    private final int defaultMode = 1;
    /**
     * allGoods holds every page shown so far; selectedGoods is read from the adapter when the user
     * taps save.
     */
    private List<FlashGoods> allGoods, selectedGoods;
    private Button saveButton;
    /**
     * selectedGoodIds is rebuilt on each save; searchKeyword stays null until a search returns,
     * and after that it is added to every later query, including load-more pages.
     */
    private String selectedGoodIds, searchKeyword;

    @Override
    protected void initLayout() {
        setContentView(R.layout.aty_flash_add);
    }

    @Override
    protected void initViews() {
        // searchButton, backButton and titleView are inherited from BaseFragmentActivity and are
        // not declared here.
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("限时抢购");
        saveButton = findViewById(R.id.btnOK);
        saveButton.setOnClickListener(this);
        goodsListView = findViewById(R.id.content_view);
        goodsListView.setOnLoadListener(this);//设置加载更多监听事件
        // Load-more stays off until the first page shows that at least pageSize items came back.
        goodsListView.setHasMoreData(false);//设置是否有更多的数据
        goodsAdapter = new FlashAddAdapter(this);
        goodsListView.setAdapter(goodsAdapter);
        goodsListView.setOnItemClickListener(itemClickListener);
        // Defaults to 0 when the extra is missing, and that value is sent to the server unchanged.
        activityId = getIntent().getIntExtra("activity_id", 0);
        // The first load runs with loadMode 0 and pageIndex 1.
        loadGoods();
    }

    /**
     * 列表点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap only warns when the device is offline; it changes no state in this activity.
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
            }
        }
    };

    /**
     * 获取可添加到限时抢购的商品列表
     */
    private void loadGoods() {
        // Only full reloads show the blocking dialog; load-more relies on the list footer, which
        // is closed through finishLoading.
        if (loadMode == 0) {
            LoadingDialog.show(context);
        }
        // Example: pageIndex 2 and activityId 7 give "?page_index=2&page_size=15&activity_id=7".
        String params = "?page_index=" + pageIndex + "&page_size=" + pageSize + "&activity_id=" + activityId;
        if (!TextUtils.isEmpty(searchKeyword)) {//添加搜索关键字
            // Uri.encode percent-encodes the keyword so spaces or ampersands cannot split the
            // query string.
            params += "&searchContent=" + Uri.encode(searchKeyword);
        }
        StringRequest sRequest = new StringRequest("https://api.store.example/api/Activity/GetTimeBuyGoodsSel" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (loadMode == 0) {
                    LoadingDialog.dismiss();
                }
                if (TextUtils.isEmpty(response)) {
                    // An empty body during load-more closes the footer and restores the page, so
                    // the next pull asks for the same page again.
                    if (loadMode == LOAD_MORE_MODE) {
                        goodsListView.finishLoading();
                        pageIndex = lastPageIndex;
                    }
                    AppUtils.showToast("数据异常");
                } else {
                    AppUtils.log(">>>" + response);
                    List<FlashGoods> currentGoods = JsonUtils.parseFlashGoodsList(response);//获取当前页的商品列表
                    if (loadMode == LOAD_MORE_MODE) {//执行加载更多获取列表数据
                        if (currentGoods != null && currentGoods.size() > 0) {//判断是否有数据
                            // New items are appended and the whole accumulated list is handed to
                            // the adapter.
                            allGoods.addAll(currentGoods);//将获取的新商品添加到总列表中
                            // Example: a 15-item page keeps load-more enabled; a 14-item page ends
                            // it and shows the no-more footer.
                            if (currentGoods.size() >= pageSize) {//判断数据是否不小于页面请求传递的数据条数，true：还有下一页数据
                                goodsListView.setHasMoreData(true);
                            } else {//没有下一页
                                AppUtils.showToast("已加载全部数据");
                                goodsListView.setHasMoreData(false);
                                goodsListView.setMore("没有更多了");
                            }
                            goodsAdapter.setData(allGoods);
                        } else {//没有数据
                            goodsListView.setHasMoreData(false);
                            goodsListView.setMore("没有更多了");
                            // The page came back empty, so it is rolled back and the next pull
                            // does not skip a page number.
                            pageIndex = lastPageIndex;
                            AppUtils.showToast("已加载全部数据");
                        }
                    } else {//执行默认加载模式
                        if (currentGoods != null && currentGoods.size() > 0) {//判断是否有数据
                            if (currentGoods.size() >= pageSize) {
                                goodsListView.setHasMoreData(true);
                            } else {
                                goodsListView.setHasMoreData(false);
                            }
                            // This replaces the list rather than appending, so a first load or a
                            // new search drops any older pages.
                            allGoods = currentGoods;
                            goodsAdapter.setData(allGoods);
                        } else {//没有数据
                            // An empty search result clears the list. An empty result with no
                            // keyword means nothing can be added, and confirming the dialog closes
                            // the screen.
                            if (!TextUtils.isEmpty(searchKeyword)) {//执行搜索没有结果
                                allGoods = new ArrayList<FlashGoods>();
                                goodsAdapter.setData(allGoods);
                                AppUtils.showToast("没有搜索到相关商品");
                            } else {
                                new ConfirmDialog(context).builder().setMessage("暂无商品可添加!").setSingleButton().setPositiveButton(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                }).show();
                            }
                        }
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, a full load only closes the dialog, while a load-more closes
                // the footer and rolls the page back.
                if (loadMode == 0) {
                    LoadingDialog.dismiss();
                } else {
                    goodsListView.finishLoading();
                    pageIndex = lastPageIndex;
                }
                AppUtils.showToast("数据异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                // The token is read each time the request builds its headers, so a token that
                // changes after this screen opens is still picked up.
                header.put("Authorization", "Bearer " + UserSession.getToken());
                return header;
            }
        };
        // The request goes on the application-wide queue, and onDestroy cancels that queue's
        // default requests.
        MyApplication.getInstance().addToRequestQueue(sRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the search launch in onClick. data is null when the search screen
        // closes without a result, so nothing reloads in that case.
        if (requestCode == 1) {//搜索
            if (data != null) {
                AppUtils.log(">>>收到le");
                searchKeyword = data.getStringExtra("strSearch");
                // The search restarts at page 1 in full mode, so the results replace the current
                // list instead of being appended.
                pageIndex = 1;
                loadMode = 0;
                loadGoods();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and cancels pending default requests before the screen is
        // torn down.
        Glide.get(context).clearMemory();
        MyApplication.getInstance().cancelDefaultRequests();
        super.onDestroy();
    }

    @Override
    public void onLoadMore(PullableListView pullableView) {
        // When offline, the footer is closed and pageIndex is left unchanged.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            goodsListView.finishLoading();
        } else {
            // The current page is saved before pageIndex advances, so both response handlers can
            // roll back to it.
            lastPageIndex = pageIndex;
            pageIndex++;
            loadMode = LOAD_MORE_MODE;

            loadGoods();
        }
    }

    /**
     * 添加商品到限时抢购
     */
    private void submitSelectedGoods() {
        // Reset first so a repeated save does not append to the ids from the last one; for
        // example, ids 3, 8 and 12 become "3,8,12".
        selectedGoodIds = "";
        for (int j = 0; j < selectedGoods.size(); j++) {
            if (TextUtils.isEmpty(selectedGoodIds)) {
                selectedGoodIds += selectedGoods.get(j).getGoods_id();
            } else {
                selectedGoodIds += "," + selectedGoods.get(j).getGoods_id();
            }
        }
        // The ids travel in the query string of the POST, not in a request body.
        String params = "?activity_id=" + activityId + "&goodIds=" + selectedGoodIds;
        LoadingDialog.show(context);
        StringRequest sRequest = new StringRequest(Request.Method.POST, "https://api.store.example/api/Activity/SaveTimeBuyItems" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                } else {
                    AppUtils.log(">>>" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    // Only a successful result closes the screen with data; the server's message
                    // is shown as a toast whether or not the save succeeded.
                    if (resultData.isSuccess()) {
                        // The result's data is converted back to JSON with Gson so the same list
                        // parser used for loading can read it.
                        List<FlashGoods> addedGoods = JsonUtils.parseFlashGoodsList(new Gson().toJson(resultData.getData()));
                        // The list is sent as Parcelables under the "list" extra with result code
                        // 1, and the caller reads it back by that key.
                        setResult(1, new Intent().putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) addedGoods));
                        finish();
                    }
                    AppUtils.showToast(resultData.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                AppUtils.showToast("数据异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + UserSession.getToken());
                return header;
            }
        };
        MyApplication.getInstance().addToRequestQueue(sRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibSearch://搜索

                // Request code 1 and flag 1 launch the search screen; its keyword comes back
                // through onActivityResult.
                startActivityForResult(new Intent(context, SearchActivity.class)
                        .putExtra("flag", 1), 1);
                break;
            case R.id.btnOK://确认选择
                // The selection comes from the adapter, and an empty selection only shows a prompt
                // without sending any request.
                selectedGoods = goodsAdapter.getSelectedGoods();
                if (selectedGoods.size() > 0) {
                    submitSelectedGoods();
                } else {
                    AppUtils.showToast("请选择添加商品");
                }
                break;
            default:
                break;
        }
    }
}
