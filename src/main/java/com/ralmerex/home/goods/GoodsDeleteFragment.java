/*
 * Lists the user's goods with a checkbox on each row and deletes every ticked goods on the server
 * when the delete button is tapped. getLoadingState starts one request for up to 100 goods and
 * returns SUCCESS at once; the response later fills goodsList and redraws the list. selectedGoods
 * is shared by the row checkboxes, the select-all box and the delete click, and always holds
 * Product objects taken from goodsList. Each delete is its own POST, and a goods leaves both lists
 * only when that request's response reports success.
 */
package com.ralmerex.home.goods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.Product;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadState;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.UserSession;
import com.example.online.BaseStateFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows goods with per-row checkboxes and a delete button. Each ticked goods is deleted on the
 * server and leaves the list once the server accepts it.
 */
public class GoodsDeleteFragment extends BaseStateFragment implements View.OnClickListener{

    private ListView listView;
    private GoodsDeleteAdapter adapter;
    private TextView deleteButton;
    private CheckBox selectAllBox;
    /**
     * Rows shown by the adapter; filled by the initData response and shrunk one item per
     * successful delete.
     */
    private List<Product> goodsList;
    /**
     * Ticked goods, kept in step with the row checkboxes and the select-all box; an item stays
     * here until the server confirms its delete.
     */
    private List<Product> selectedGoods;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show();
    }

    @Override
    protected View createContentView() {
        View contentView = AppUtils.inflate(R.layout.fragment_goods_scpt);
        deleteButton = contentView.findViewById(R.id.tvDel);
        deleteButton.setOnClickListener(this);
        selectAllBox = contentView.findViewById(R.id.cbAll);
        // Wired before the list is filled, so toggling select-all while goodsList is still empty
        // selects nothing.
        selectAllBox.setOnCheckedChangeListener(selectAllListener);
        listView = contentView.findViewById(R.id.lvScpt);
        adapter = new GoodsDeleteAdapter();
        listView.setAdapter(adapter);
        return contentView;
    }

    @Override
    protected LoadState.LoadResult getLoadingState() {
        // The request is only queued here, so the SUCCESS returned does not mean the data has
        // arrived; the list fills in asynchronously.
        initData();
        return LoadState.LoadResult.SUCCESS;
    }

    private void initData(){
        // Both lists are created before the request is queued, so the adapter and the click
        // handler never see them null once data loading has begun.
        goodsList = new ArrayList<Product>();
        selectedGoods = new ArrayList<Product>();
        // 仓库中的商品，一次取完
        StringRequest request = new StringRequest("https://api.store.example/api/Goods/GetStores?user_id="
                + UserSession.getUserId() + "&page_index=1&page_size=100", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Product> goods = JsonUtils.parseProductList(response);
                // A null parse result leaves the list empty with no message to the user.
                if (goods != null) {
                    goodsList.addAll(goods);
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppUtils.showToastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Each request sends the current session token as a bearer token.
                headers.put("Authorization", "Bearer " + UserSession.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDel:
                // One request is sent per ticked goods; removals happen later in each response
                // callback, so this loop reads an unchanged list, and with nothing ticked the
                // click does nothing.
                for (int i = 0; i < selectedGoods.size(); i++) {
                    deleteGoods(selectedGoods.get(i));
                }
                break;
            default:
                break;
        }
    }

    /** The same request as GoodsListFragment's delete; on success the goods leaves the list. */
    private void deleteGoods(final Product goods) {
        // With no network each selected goods shows its own toast and nothing is sent.
        if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("user_id", UserSession.getUserId());
        params.put("goods_id", "" + goods.getGoods_id());
        // A loading dialog is shown per request, and both the success and the error callback
        // dismiss it.
        LoadingDialog.show(context);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.store.example/api/Goods/Delete?" + params.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        // An empty body is treated as a failure and the goods stays selected.
                        if (TextUtils.isEmpty(response)) {
                            AppUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
                        if (result.getType().equals("Success")) {
                            AppUtils.showToast("已删除该商品");
                            // The same Product object is held by both lists, so it is removed from
                            // the rows and from the selection together before the redraw.
                            goodsList.remove(goods);
                            selectedGoods.remove(goods);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-success result the server's message is shown and the goods
                            // keeps its row and tick.
                            AppUtils.showToast(result.getContent());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                // A 401 sends the user to login and still shows the failure toast; an error
                // without an HTTP response counts as a network problem.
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
     * Ticking select-all copies every current row into the selection, and unticking clears it; the
     * redraw then re-ticks each checkbox from selectedGoods.
     */
    public void onSelectAllChanged(boolean checkAll) {
        selectedGoods.clear();
        if (checkAll) {
            selectedGoods.addAll(goodsList);
        }
        adapter.notifyDataSetChanged();
    }
    class GoodsDeleteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
                    // goodsList is null until initData runs, so the list shows zero rows before
                    // that.
                    return goodsList == null ? 0 : goodsList.size();
                }

        @Override
        public Object getItem(int position) {
            return goodsList != null ? goodsList.get(position) : null;
                }

        @Override
        public long getItemId(int position) {
            return position;
                }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItem can return null only while goodsList is null, and getCount is then zero, so
            // getView is not reached in that case.
            final Product product = (Product) getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                convertView = AppUtils.inflate(R.layout.goods_edit_item);
                holder = new ViewHolder();
                holder.nameText = convertView
                        .findViewById(R.id.tvGoodsName);
                holder.checkBox = convertView.findViewById(R.id.cbDel);
                // The listener is attached once per inflated view and is reused for whichever row
                // the view later shows.
                holder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView,
                                    boolean isChecked) {
                                // The product is read from the tag rather than captured, because a
                                // recycled view shows a different product than the one it was
                                // inflated for.
                                Product taggedProduct = (Product) holder.checkBox
                                        .getTag();
                                if (!isChecked) {
                                    selectedGoods.remove(taggedProduct);
                                } else if (!selectedGoods.contains(taggedProduct)) {
                                    selectedGoods.add(taggedProduct);
                                }
                            }
                        });
                convertView.setTag(holder);
                // The tag is set before setChecked below, so the listener fired by setChecked acts
                // on this row's product and not on the previous one.
                holder.checkBox.setTag(product);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.checkBox.setTag(product);
            }
            // The box is set from the selection itself, so the listener it fires finds nothing to
            // change.
            holder.checkBox.setChecked(selectedGoods.contains(product));
                        holder.nameText.setText(product.getGoods_name());
            return convertView;
                    }

        private class ViewHolder {

            private CheckBox checkBox;
            private TextView nameText;
        }
    }

    private CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            // Reads the box's own state, which is the same value as isChecked.
            onSelectAllChanged(buttonView.isChecked());
                    }
    };
}
