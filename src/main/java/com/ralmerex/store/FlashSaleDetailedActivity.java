/*
 * Shows one flash-sale activity's details above its list of goods, and lets the user add, remove
 * and reprice those goods. The FlashSale passed in the intent fills the header texts and supplies
 * activityId, which every request uses. loadActivityInfo must run after the header views exist and
 * before loadGoods, because loadGoods reads activityId. Adding goods goes through FlashAddActivity
 * with request code 1, and the returned items are put at the top of the local list without a
 * reload. Remove and price-edit actions arrive from the adapter through GoodsActionListener, and
 * the local list or item changes only after the server reports success.
 */
package com.ralmerex.store;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.model.FlashSale;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.store.adapter.FlashSaleDetailedAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限时抢购详情
 */

public class FlashSaleDetailedActivity extends BaseFragmentActivity implements View.OnClickListener, FlashSaleDetailedAdapter.GoodsActionListener {
    private ListView goodsListView;
    private FlashSaleDetailedAdapter goodsAdapter;
    private TextView activityNameView, activityDescView, applyTimeView, releaseTimeView, startTimeView, cateNameView, rebateView;
    /**
     * The list handed to the adapter; it is also changed in place when goods are added or removed.
     */
    private List<FlashGoods> goodsList;
    private Button addGoodsButton;
    private final int defaultMode = 1;
    /**
     * May be null if the intent has no "flashSale" extra; activityId then stays 0.
     */
    private FlashSale flashSale;
    private int activityId;//限时抢购活动ID


    @Override
    protected void initLayout() {
        setContentView(R.layout.aty_flash_sale_detailed);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("限时抢购");
        goodsListView = findViewById(R.id.listView);
        addGoodsButton = findViewById(R.id.btnAddGoods);
        addGoodsButton.setOnClickListener(this);
        // The header is inflated without a parent and added before setAdapter, so it becomes the
        // first row of the list.
        View detailedHeader = LayoutInflater.from(context).inflate(R.layout.activity_detailed_header, null);//头部视图
        activityNameView = detailedHeader.findViewById(R.id.tvActivityName);
        activityDescView = detailedHeader.findViewById(R.id.tvActivityDesc);
        applyTimeView = detailedHeader.findViewById(R.id.tvApplyTime);
        releaseTimeView = detailedHeader.findViewById(R.id.tvReleaseTime);
        startTimeView = detailedHeader.findViewById(R.id.tvSartTime);
        cateNameView = detailedHeader.findViewById(R.id.tvCateName);
        rebateView = detailedHeader.findViewById(R.id.tvRebateshow);
        goodsListView.addHeaderView(detailedHeader);
        goodsAdapter = new FlashSaleDetailedAdapter(this);
        goodsListView.setAdapter(goodsAdapter);
        loadActivityInfo();//显示抢购活动信息
    }

    /**
     * 显示抢购活动信息
     */
    private void loadActivityInfo() {
        // Every header text and activityId come from this single intent extra.
        flashSale = getIntent().getParcelableExtra("flashSale");
        if (flashSale != null) {
            activityId = flashSale.getActivity_id();
            // The empty-string concatenation turns any value, even null, into text for setText.
            activityNameView.setText("" + flashSale.getActivity_name());
            activityDescView.setText("活动描述：" + flashSale.getActivity_desc());
            applyTimeView.setText("加入时间：" + flashSale.getApplystart_time() + " ~ " + flashSale.getApplyend_time());
            releaseTimeView.setText("发布时间：" + flashSale.getRelease_time());
            startTimeView.setText("开售时间：" + flashSale.getStart_time() + " ~ " + flashSale.getEnd_time());
            cateNameView.setText("参加活动分类：" + flashSale.getCateName());
            rebateView.setText("返点比例：" + flashSale.getRebateshow());
        }
        // loadGoods runs even when flashSale is null, and then sends activity_id=0.
        loadGoods();//获取限时抢购商品
    }

    /**
     * 获取限时抢购商品列表
     */
    private void loadGoods() {
        LoadingDialog.show(context);
        // Example: activityId 12 gives "?activity_id=12".
        String params = "?activity_id=" + activityId;
        StringRequest sRequest = new StringRequest("https://api.store.example/api/Activity/GetTimeBuyGoods" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                } else {
                    AppUtils.log(">>>" + response);
                    List<FlashGoods> currentGoods = JsonUtils.parseFlashGoodsList(response);//获取商品列表
                    // On an empty result goodsList is left as it was, so it can still be null when
                    // later code adds to it.
                    if (currentGoods != null && currentGoods.size() > 0) {//判断是否有数据
                        goodsList = currentGoods;
                        goodsAdapter.setData(goodsList);
                    } else {//没有数据
                        AppUtils.showToast("暂未添加商品");
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // An HTTP 401 sends the user to the login screen and still shows the network
                // toast. Errors with no network response, such as a timeout or no connection, get
                // the generic message.
                if (error!=null&& error.networkResponse!=null){
                    if (error.networkResponse.statusCode== 401) {
                        LoginHelper.toLogin(context);
                    }
                    AppUtils.showToastRes(R.string.abnormal_network);
                } else {
                    AppUtils.showToast("数据异常，商品添加失败");
                }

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
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else {
            switch (v.getId()) {
                case R.id.btnAddGoods://添加商品
                    // activityId is set only when flashSale is non-null, so a value of 0 or less
                    // here also keeps flashSale from being dereferenced below.
                    if (activityId <= 0) {
                        AppUtils.showToast("数据异常");
                    } else {
                        // A canput value of 0 means the activity does not accept new goods right
                        // now.
                        if (flashSale.getCanput() == 0) {
                            AppUtils.showToast("当前时间不允许添加商品！");
                        } else {
                            // Request code 1 is matched in onActivityResult, which picks up the
                            // added goods.
                            startActivityForResult(new Intent(context, FlashAddActivity.class).putExtra("activity_id", activityId), 1);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, not the result code. data is null when
        // FlashAddActivity closes without setResult, so nothing changes.
        if (requestCode == 1) {//添加商品
            if (data != null) {
                AppUtils.log(">>>收到");
                List<FlashGoods> addedGoods = data.getParcelableArrayListExtra("list");
                if (addedGoods != null && addedGoods.size() > 0) {
                    if (goodsList == null) {
                        goodsList = new ArrayList<>();
                    }
                    // Added goods go in at index 0 so they appear first; the list is created here
                    // if the first load found no goods.
                    goodsList.addAll(0, addedGoods);
                    goodsAdapter.setData(goodsList);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onEditPrice(FlashGoods goods) {//修改商品价格
        showPriceDialog(goods);
    }

    @Override
    public void onRemove(final FlashGoods goods) {//删除商品
        // cancelGoods runs only when the user confirms the dialog.
        new ConfirmDialog(context).builder().setMessage("确定从活动中移除该商品？").setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelGoods(goods);
            }
        }).show();
    }

    /**
     * 从活动中移除商品
     */
    private void cancelGoods(final FlashGoods goods) {
        // Removal is keyed by actitem_id, the activity item's id, not by the goods id.
        String params = "?actitemIdStr=" + goods.getActitem_id();
        LoadingDialog.show(context);
        StringRequest sRequest = new StringRequest(Request.Method.POST, "https://api.store.example/api/Activity/CancelTimeBuyGoods" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                } else {
                    AppUtils.log(">>>" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        // The same object the adapter passed in is removed, so the list loses that
                        // exact row.
                        goodsList.remove(goods);
                        goodsAdapter.setData(goodsList);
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

    /**
     * 编辑限时抢购商品价格
     */
    private void updateActivityPrice(final FlashGoods goods, final String newPrice) {
        // newPrice is sent exactly as typed; for example, "19.9" adds "&activityPrice=19.9".
        String params = "?activity_id=" + activityId + "&actitem_id=" + goods.getActitem_id() + "&activityPrice=" + newPrice;
        AppUtils.log(">>>" + params);
        LoadingDialog.show(context);
        StringRequest sRequest = new StringRequest(Request.Method.POST, "https://api.store.example/api/Activity/EditTimeBuyItemsPrice" + params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                } else {
                    AppUtils.log(">>>" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        // After success the item is updated in place from the same string, and
                        // notifyDataSetChanged redraws it without replacing the list.
                        goods.setActivityprice(Double.parseDouble(newPrice));
                        goodsAdapter.notifyDataSetChanged();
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

    /**
     * 显示修改价格对话框
     */
    private void showPriceDialog(final FlashGoods goods) {
        View dialogView = AppUtils.inflate(this, R.layout.edit_price_dialog);
        Button saveButton = dialogView.findViewById(R.id.btnSave);
        final EditText priceInput = dialogView.findViewById(R.id.etPrice);
        // The current price is filled in and the cursor placed at its end so the user can edit it
        // directly.
        priceInput.setText("" + goods.getActivityprice());
        priceInput.setSelection(priceInput.getText().length());
        final Dialog dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.show();//显示价格修改对话框
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input keeps the dialog open; otherwise the dialog closes before the
                // request is sent.
                if (TextUtils.isEmpty(priceInput.getText().toString())) {
                    AppUtils.showToast("请输入商品价格！");
                } else {
                    dialog.dismiss();
                    updateActivityPrice(goods, priceInput.getText().toString());
                }
            }
        });
        // The custom layout replaces the dialog window's content after the dialog is shown and the
        // save listener is wired.
        dialog.getWindow().setContentView(dialogView);
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and cancels pending default requests as the screen is
        // destroyed.
        Glide.get(context).clearMemory();
        MyApplication.getInstance().cancelDefaultRequests();
        super.onDestroy();
    }

}
