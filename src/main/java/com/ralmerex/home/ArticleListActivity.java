/*
 * Shows a paged list of announcement articles from one fixed category, fetched with Volley and
 * shown through ArticleAdapter. The first load goes through loadData, pull-to-refresh through
 * onRefresh and scrolling to the end through onLoadMore. Each of these sets pageIndex and loadMode
 * and then calls requestArticleList, whose callbacks read loadMode to choose which progress
 * indicator to close and whether to replace or extend the list. savedPageIndex holds the page
 * number from before the latest change, so a failed or empty request can put it back. Tapping a
 * row opens ArticleInfoActivity for that article.
 */
package com.ralmerex.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.home.adapter.ArticleAdapter;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.model.Articles;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleListActivity extends BaseActivity2 implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private List<ArticleInfo> articles;
    private ArticleAdapter articleAdapter;
    /**
     * One-based page number sent to the server; onRefresh resets it to 1 and onLoadMore advances
     * it by one.
     */
    private int pageIndex=1;
    /**
     * Rows per page; a page shorter than this is taken as the last one, so load-more is switched
     * off.
     */
    private int pageSize=15;
    /**
     * Marker values for loadMode; its default 0 matches neither, which the callbacks treat as the
     * first full-screen load that swaps the loading view for the content view.
     */
    private final int MODE_REFRESH=-1;
    private final int MODE_LOAD_MORE=-2;
    private final int CATEGORY_ID=1250;//商城公告分类id
    private int loadMode;
    /**
     * Page number from before the last refresh or load-more, restored when the request fails or
     * brings no rows; e.g. at page 2 a load-more saves 2, asks for page 3 and falls back to 2 if
     * page 3 is empty.
     */
    private int savedPageIndex=1;

    @Override
    protected void initData() {
        titleView.setText("商城公告");
        backView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflate(R.layout.aty_article);
        initViews(contentView);
        return contentView;
    }

    @Override
    protected void initViews(View contentView) {
        refreshLayout=contentView.findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView=contentView.findViewById(R.id.content_view);
        listView.setOnLoadListener(this);
        // articles is still null here unless a response has already arrived, so load-more starts
        // disabled; only a full page of rows turns it on.
        if(articles==null || articles.size()<pageSize){
            listView.setHasMoreData(false);
        }else{
            listView.setHasMoreData(true);
        }

        articleAdapter = new ArticleAdapter(context);
        // The adapter is handed the same list object that load-more later appends to, and setData
        // is called again after each change to redraw.
        articleAdapter.setData(articles);
        listView.setAdapter(articleAdapter);
        listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * position indexes articles directly, so the adapter must show that list in the same order
     * with no extra rows.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent=new Intent(context,ArticleInfoActivity.class);
            intent.putExtra("article_id",articles.get(position).getArticle_id());
            startActivity(intent);
        }
    };

    @Override
    protected void loadData() {
        // The loading view stays up only when the network is reachable; otherwise it is swapped
        // for the error view at once.
        showLoadingView();
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            showErrorView();
        }else{
            requestArticleList();
        }
    }

    private void requestArticleList() {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        // e.g. the second page is requested as ?cateId=1250&pageIndex=2&pageSize=15.
        String query="?cateId="+CATEGORY_ID+"&pageIndex="+pageIndex+"&pageSize="+pageSize;
        StringRequest stringRequest = new StringRequest("https://api.shop.example/api/Article/GetList"+query, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes whichever indicator started this request before the body is handled, so
                // it stops even when the body is empty.
                if(loadMode==MODE_REFRESH){
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }else if(loadMode==MODE_LOAD_MORE){
                    listView.finishLoading();
                }else{
                    showContentView();
                }
                if(!TextUtils.isEmpty(response)){
                    AppUtils.log(">>>"+response);
                    // Load-more keeps the rows already shown and appends the new page; any other
                    // mode replaces the whole list with the rows returned.
                    if(loadMode==MODE_LOAD_MORE){
                        //进行加载更多
                        Articles data = JsonUtils.fromJson(response,Articles.class);
                        List<ArticleInfo> list=data.getRows();
                        // An empty page means the end was reached: load-more is disabled and
                        // pageIndex goes back to the last page that had rows.
                        if(list==null || list.size()==0){
                            listView.setHasMoreData(false);
                            pageIndex=savedPageIndex;
                        }else{
                            articles.addAll(list);
                            // With pageSize 15, a page of 15 rows leaves load-more on, while 7
                            // rows shows the end-of-list toast and turns it off.
                            if(list.size()>=pageSize){
                                listView.setHasMoreData(true);
                            }else{
                                AppUtils.showToast("已加载完全部信息");
                                listView.setHasMoreData(false);
                            }

                            articleAdapter.setData(articles);
                        }
                    }else{
                        Articles data = JsonUtils.fromJson(response,Articles.class);
                        articles= data.getRows();
                        // No rows on a first load or refresh shows the view built by
                        // createEmptyView.
                        if(articles==null || articles.size()==0){
                            showEmptyView();
                        }else{
                            if(articles.size()>=pageSize){
                                listView.setHasMoreData(true);
                            }else{
                                listView.setHasMoreData(false);
                            }
                            AppUtils.log("返回："+articles.size());
                            articleAdapter.setData(articles);
                        }
                    }

                }else{
                    // An empty body counts as a failure: the page counter is rolled back and the
                    // list is left as it was.
                    pageIndex=savedPageIndex;
                    AppUtils.showToast("数据异常，获取信息失败！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rolled back first, so the next refresh or load-more starts from the page shown
                // before this request.
                pageIndex=savedPageIndex;
                if (loadMode == MODE_REFRESH) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                } else if(loadMode==MODE_LOAD_MORE){
                    listView.finishLoading();
                } else {
                    showErrorView();
                }
                // No network response means no HTTP reply arrived, so the no-network message is
                // shown; a 401 sends the user to log in, and any other status shows a generic
                // failure message.
                if (error == null || error.networkResponse == null) {
                    //网络错误
                    AppUtils.showToastRes(R.string.not_network);
                }else{
                   if (error.networkResponse.statusCode == 401) {
                        LoginHelper.toLogin(context);
                    } else {
                        AppUtils.showToastRes(R.string.data_fail);
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Each request carries the session token as a bearer credential, read when Volley
                // builds the headers.
                Map<String,String> map = new HashMap<String,String>();
                map.put("Authorization", "Bearer "+ UserSession.getToken());
                return map;
            }
        };

        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }


    @Override
    protected View createEmptyView() {
        View empty = AppUtils.inflate(R.layout.loadpage_empty);
        TextView tvEmpty=empty.findViewById(R.id.tvEmpty);
        tvEmpty.setText("暂无消息~");
        return empty;
    }


    @Override
    public void onLoadMore(PullableListView pullableListView) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            // Without a network the footer is closed right away and the page counter is left
            // untouched.
            listView.finishLoading();
        }else{
            savedPageIndex=pageIndex;
            pageIndex++;
            loadMode=MODE_LOAD_MORE;
            requestArticleList();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if(!AppUtils.isNetworkAvailable()){
            AppUtils.showToastRes(R.string.not_network);
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
        }else{
            // Refresh always asks for page 1 but keeps the old page number, so a failed refresh
            // can restore it.
            savedPageIndex=pageIndex;
            pageIndex=1;
            loadMode=MODE_REFRESH;
            requestArticleList();
        }
    }
}
