/*
 * Shows a two-pane category browser: a parent list on the left and a grid of the selected parent's
 * children, with a channel title link, a group-buy banner and a customer-service popup. loadData
 * picks a source. It reuses the category JSON cached in UserSession while the stored month and
 * minute stamp are fresh; otherwise it calls fetchConfig, which stores a new expiry and stamp and
 * then always continues to fetchCategories. fetchCategories drops the first server entry, fills
 * both adapters and writes the trimmed list back to the cache. The click handlers share
 * categories, selectedParentIndex and currentCateId to build the GoodsActivity extras, so a
 * category must be loaded before any tap can use them.
 */
package com.ralmerex.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.adapter.ParentCategoryAdapter;
import com.ralmerex.adapter.ChildCategoryAdapter;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.goods.PintuanGoodsActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.example.online.BaseFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment分类模块
 */
public class CategoryFragment extends BaseFragment implements OnClickListener {

    /**
     * Drives the left list; setData receives the selected cate_id so the adapter can mark the
     * active row.
     */
    private ParentCategoryAdapter parentAdapter;
    /**
     * Parent categories in display order, each holding its children; filled from the network or
     * the cache, and null until one of them succeeds.
     */
    private List<Category> categories;
    private ChildCategoryAdapter childAdapter;
    private TextView cateTitleView;
    private ScrollView cateScrollView;
    private ImageView serviceImage;
    /**
     * Created lazily on the first service click and then reused for every later show.
     */
    private PopupWindow servicePopup;
    /**
     * Natural height of the popup content, used to place the popup directly above the tapped view.
     */
    private int popupHeight;
    /**
     * Keys passed to contactService by the three rows of the service popup.
     */
    private final String sqServiceId = "SERVICE_ID_SQ", shServiceId = "SERVICE_ID_SH", tsServiceId = "SERVICE_ID_TS";
    /**
     * cate_id of the selected parent; when it is 0 the GoodsActivity intent also gets is_best=1.
     */
    private int currentCateId;
    /**
     * The children of the parent with this id are cached separately under the "children" key.
     */
    private final int featuredCateId = 2;
    /**
     * Children with these ids open GoodsActivity with their own sub-children instead of their
     * siblings.
     */
    private final int specialCateIdA = 8, specialCateIdB = 9;
    /**
     * Index into categories of the highlighted parent; it stays 0 until another parent is tapped.
     */
    private int selectedParentIndex;
    private ImageView pintuanImage;
    /**
     * Cache lifetime in minutes, read from the config response and compared against the minute
     * count built in loadData.
     */
    private int cacheExpireMinutes;
    private boolean initialized;
    /**
     * Banner image loaded into the group-buy entry view.
     */
    private String bannerUrl = "http://img.mall.example/static/cattopbanner.png";

    /*------------------------------------------------------------
    创建fragment视图
    ------------------------------------------------------------*/
    @Override
    protected View onCreateView() {
        View view = AppUtils.inflate(R.layout.fragment_main_category);
        // The views must be bound before loadData runs, because both load paths write into the
        // adapters and the title view.
        initViews(view);
        return view;
    }

    /*------------------------------------------------------------
    初始化控件
    ------------------------------------------------------------*/
    protected void initViews(View view) {
        pintuanImage = view.findViewById(R.id.ivPintuan);
        pintuanImage.setOnClickListener(this);
        // The banner is requested as soon as the view exists, independent of the category load.
        ImageLoader2.loadImage(context, bannerUrl, pintuanImage);

        ListView parentCateListView = view.findViewById(R.id.parentList);
        cateScrollView = view.findViewById(R.id.slCate);

        GridView childCateListView = view.findViewById(R.id.childrenList);
        cateTitleView = view.findViewById(R.id.tvCate);
        cateTitleView.setOnClickListener(this);
        // Both adapters start empty and are filled later by showCachedCategories or by a parent
        // tap.
        parentAdapter = new ParentCategoryAdapter(getContext());
        parentCateListView.setAdapter(parentAdapter);
        parentCateListView.setOnItemClickListener(parentItemClickListener);

        childAdapter = new ChildCategoryAdapter(getContext());
        childCateListView.setOnItemClickListener(childItemClickListener);
        childCateListView.setAdapter(childAdapter);

    }

    /*------------------------------------------------------------
    子项点击事件
    ------------------------------------------------------------*/
    private OnItemClickListener childItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getContext(), GoodsActivity.class);
            intent.putExtra("position", position);
            // pCateId is the selected parent and cate_id is the tapped child, so GoodsActivity
            // gets both levels.
            intent.putExtra("pCateId", categories.get(selectedParentIndex).getCate_id());
            intent.putExtra("cate_id", categories.get(selectedParentIndex).getChildren().get(position).getCate_id());
            if (currentCateId == 0) {
                intent.putExtra("is_best", 1);
            }
            Bundle bundle = new Bundle();
            // For an ordinary child, the whole sibling list is sent and position marks the tapped
            // one. For child 8 or 9, its own children are sent and position is reset to 0, so the
            // next screen opens at the first sub-child.
            if (categories.get(selectedParentIndex).getChildren().get(position).getCate_id() != specialCateIdB
                    && categories.get(selectedParentIndex).getChildren().get(position).getCate_id() != specialCateIdA) {
                // The cast assumes the children list from the JSON parser is an ArrayList; any
                // other List type would throw ClassCastException here.
                ArrayList<Category> children = (ArrayList<Category>) categories.get(selectedParentIndex).getChildren();
                bundle.putParcelableArrayList("children", children);
            } else {
                intent.putExtra("position", 0);
                bundle.putParcelableArrayList("children", (ArrayList<Category>) categories.get(selectedParentIndex).getChildren().get(position).getChildren());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    /*------------------------------------------------------------
    主项点击事件
    ------------------------------------------------------------*/
    private OnItemClickListener parentItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Scrolls the child area back to the top on every tap, even when the same parent is
            // tapped again.
            cateScrollView.smoothScrollTo(0, 0);
            // A repeated tap on the current parent stops here, so the adapters are not rebuilt.
            if (selectedParentIndex == position) {
                return;
            }
            selectedParentIndex = position;
            currentCateId = categories.get(position).getCate_id();
            // Passing the new cate_id lets the parent list redraw its highlight.
            parentAdapter.setData(categories, categories.get(position).getCate_id());
            childAdapter.setData(categories.get(position).getChildren());
            childAdapter.notifyDataSetChanged();
            // The title becomes "enter <name> channel" and opens the goods list for currentCateId
            // when tapped.
            cateTitleView.setText("进入" + categories.get(position).getCate_name() + "频道  >");
        }
    };

    /*-----------------------------------------------
        显示分类数据
    -----------------------------------------------*/
    private void showCachedCategories() {
        // Guards against an empty or failed parse, which would otherwise make get(0) throw.
        if (categories != null && categories.size() > 0) {
            // The title, highlight and currentCateId always take the first parent, while the grid
            // takes selectedParentIndex, which is 0 on a first load.
            cateTitleView.setText("进入" + categories.get(0).getCate_name() + "频道  >");
            parentAdapter.setData(categories, categories.get(0).getCate_id());
            currentCateId = categories.get(0).getCate_id();
            childAdapter.setData(categories.get(selectedParentIndex).getChildren());
        }
    }

    /**
     * 创建客服弹窗
     */
    private void showServicePopup() {
        // The popup is built once; later calls find it already set and do nothing.
        if (servicePopup == null) {
            View view = com.ralmerex.util.AppUtils.inflate(getContext(), R.layout.pop_service);
            TextView tvSq = view.findViewById(R.id.tvSq);
            TextView tvSh = view.findViewById(R.id.tvSh);
            TextView tvTs = view.findViewById(R.id.tvTs);

            // The rows route back to onClick, which calls contactService and then dismisses the
            // popup.
            tvSq.setOnClickListener(this);
            tvSh.setOnClickListener(this);
            tvTs.setOnClickListener(this);

            if (servicePopup == null) {
                servicePopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            servicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            servicePopup.setFocusable(true);
            // Being focusable and touchable outside, with a background drawable set, lets a tap
            // outside the popup close it.
            servicePopup.setOutsideTouchable(true);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.transparent));
            // Measuring with 0,0 (unspecified) gives the content's natural size before it is
            // shown, so popupHeight is known before the first showAtLocation.
            servicePopup.getContentView().measure(0, 0);
            popupHeight = servicePopup.getContentView().getMeasuredHeight();
            AppUtils.log("height>>>>" + popupHeight);
            servicePopup.setBackgroundDrawable(colorDrawable);
        }
    }

    /*------------------------------------------------------------
    获取分类数据
    ------------------------------------------------------------*/
    @Override
    protected void loadData() {
        // The loading state stays until a branch below or a request callback switches to the
        // success or empty page.
        showLoading();
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            showEmptyPage();
        } else {
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            // Minutes since the start of the month. For example, day 5 at 13:20 gives 5*1440 +
            // 13*60 + 20 = 8000.
            int times = day * 24 * 60 + hour * 60 + calendar.get(Calendar.MINUTE);
            // A refresh is needed when the month differs from the stored month or the elapsed
            // minutes exceed the stored expiry. For example, stored stamp 7900, now 8000 and
            // expiry 60 gives 100 > 60, so the config is fetched again. With nothing stored, both
            // the stamp and the expiry default to 0, so any later minute in the month triggers a
            // refresh.
            if (month != UserSession.getInt("month", 0) || times - UserSession.getInt("currenttime", 0) > UserSession.getInt("catecacheexpired", 0)) {
                fetchConfig();
            } else {
                // The cache is fresh but there may be no list yet, such as when an earlier
                // fetchCategories failed; then only the list is downloaded.
                if (TextUtils.isEmpty(UserSession.getString("categories"))) {
                    fetchCategories();
                } else {
                    // The cached JSON was written after the first entry was removed, so it is
                    // shown as is without another remove(0).
                    categories = JsonUtils.jsonToCategories(UserSession.getString("categories"));
                    showCachedCategories();
                    showSuccessPage();
                }
            }
        }
    }

    /*------------------------------------------------------------
        获取分类配置
    ------------------------------------------------------------*/
    private void fetchConfig() {
        StringRequest mStringRequest = new StringRequest("https://api.mall.example/api/Generals/GetConfig",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismisses the loading dialog on success.
                        LoadingDialog.dismiss();
                        AppUtils.log("返回结果：" + response);
                        // An empty body still leads to fetchCategories, so categories are shown
                        // without a new expiry or stamp being saved.
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToast("数据异常.获取数据失败！");
                            fetchCategories();
                            return;
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // Expects a JSON array whose first object has catecacheexpired as a
                            // numeric string.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Parse or JSON errors are caught below, which skips saving the
                            // expiry, month and stamp; the categories are still fetched
                            // afterwards.
                            cacheExpireMinutes = Integer.valueOf(jsonObject.getString("catecacheexpired"));
                            UserSession.putInt("catecacheexpired", cacheExpireMinutes);
                            Calendar calendar = Calendar.getInstance();
                            int month = calendar.get(Calendar.MONTH);
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int minute = calendar.get(Calendar.MINUTE);
                            // Same minute-of-month formula as loadData, so the two values can be
                            // subtracted there.
                            int times = day * 24 * 60 + hour * 60 + minute;
                            UserSession.putInt("month", month);
                            UserSession.putInt("currenttime", times);
                        } catch (Exception e) {
                        }

                        // Runs on every success path, so each config request is followed by a
                        // category download.
                        fetchCategories();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToast("数据异常,获取数据失败！");
                // A config failure still downloads the categories, so the screen does not depend
                // on the config endpoint.
                fetchCategories();
                if (error != null) {
                    if (error.networkResponse != null) {
                        AppUtils.log("code>>>" + error.networkResponse.statusCode);
                        // Only an HTTP 401 opens the login screen; other errors just show the
                        // toast.
                        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            LoginHelper.toLogin(getContext());
                        }
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mHeader = new HashMap<>();
                // Both requests send the session token as a Bearer header each time they go out.
                mHeader.put("Authorization", "Bearer " + UserSession.getToken());
                return mHeader;
            }
        };
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    /*------------------------------------------------------------
        下载分类数据
    ------------------------------------------------------------*/
    private void fetchCategories() {
        StringRequest mStringRequest = new StringRequest("https://api.mall.example/api/Category/GetList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                AppUtils.log(">>>成功...." + response);
                // The page switches to success before the body is checked; the branches below
                // switch it to the empty page when nothing usable arrives.
                showSuccessPage();
                if (!TextUtils.isEmpty(response)) {
                    categories = JsonUtils.jsonToCategories(response);
                    if (categories != null && categories.size() > 0) {
                        // The first server entry is dropped before display and caching, so all
                        // indexes and the cache refer to the trimmed list.
                        categories.remove(0);
                        showCachedCategories();
                        //缓存
                        Gson gson = new Gson();
                        // This is the JSON that loadData reads back on a fresh cache hit.
                        UserSession.putString("categories", gson.toJson(categories));
                        AppUtils.log("大漆：" + gson.toJson(categories));
                        // Stores the day of the month of the last download; loadData does not read
                        // it.
                        UserSession.putInt("categories_time", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                        List<Category> featureChildren = null;
                        // Stops at the first parent whose id equals featuredCateId; if none
                        // matches, nothing is written under "children".
                        for (int i = 0; i < categories.size(); i++) {
                            AppUtils.log(">>>" + categories.get(i).getCate_name() + "," + categories.get(i).getCate_id());
                            if (categories.get(i).getCate_id() == featuredCateId) {
                                featureChildren = categories.get(i).getChildren();
                                break;
                            }
                        }
                        if (featureChildren != null) {
                            UserSession.putString("children", gson.toJson(featureChildren));
                        }

                        AppUtils.log("返回：" + categories.size());
                        // Sets the same value that showCachedCategories already set; the return
                        // skips the empty-page branches below.
                        currentCateId = categories.get(0).getCate_id();
                        return;
                    } else {
                        // A body that parses to an empty or null list shows the empty page with a
                        // "no categories" toast.
                        showEmptyPage();
                        AppUtils.showToast("暂无分类");
                    }
                } else {
                    showEmptyPage();
                    AppUtils.showToastRes(R.string.data_fail);
                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showEmptyPage();
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 sends the user to login; the empty page is shown for any error.
                    LoginHelper.toLogin(context);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> mHeader = new HashMap<>();
                mHeader.put("Authorization", "Bearer " + UserSession.getToken());
                return mHeader;
            }
        };
        MyApplication.getInstance().addToRequestQueue(mStringRequest);
    }

    /*------------------------------------------------------------
    客服入口，当前为空实现
    ------------------------------------------------------------*/
    private void contactService(String serviceID) {
    }

    /*------------------------------------------------------------
    点击事件
    ------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivService:
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if (servicePopup == null) {
                    showServicePopup();
                }
                // Gravity.TOP with y = anchor top minus popupHeight places the popup just above
                // the tapped view. For example, an anchor at y=1200 with a 300-pixel popup shows
                // it at y=900.
                servicePopup.showAtLocation(v, Gravity.TOP, location[0], location[1] - popupHeight);

                break;
            case R.id.ivPintuan:
                startActivity(new Intent(context, PintuanGoodsActivity.class));
                break;
            case R.id.tvCate:
                // 进入当前分类的商品列表
                AppUtils.log("cateId>>>" + currentCateId);
                Intent intent = new Intent(context, GoodsActivity.class);
                // Position -1 marks that no child was chosen, unlike the grid click, which passes
                // the child's index.
                intent.putExtra("position", -1);
                intent.putExtra("pCateId", currentCateId);
                // pCateId and cate_id are both the parent's id, because the whole channel is
                // opened rather than one child.
                intent.putExtra("cate_id", currentCateId);
                if (currentCateId == 0) {
                    intent.putExtra("is_best", 1);
                }
                Bundle bundle = new Bundle();
                // Passes the children of the parent at selectedParentIndex along with
                // currentCateId.
                ArrayList<Category> children = (ArrayList<Category>) categories.get(selectedParentIndex).getChildren();
                bundle.putParcelableArrayList("children", children);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tvSq:
                contactService(sqServiceId);
                // Every service row closes the popup after contactService returns.
                servicePopup.dismiss();
                break;
            case R.id.tvSh:
                contactService(shServiceId);
                servicePopup.dismiss();
                break;
            case R.id.tvTs:
                contactService(tsServiceId);
                servicePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /*---------------------------------------------------------------
    fragment销毁
    ---------------------------------------------------------------*/
    @Override
    public void onDestroyView() {
        // Adds nothing beyond the base class teardown; the cached categories stay in UserSession
        // for the next loadData.
        super.onDestroyView();
    }
}
