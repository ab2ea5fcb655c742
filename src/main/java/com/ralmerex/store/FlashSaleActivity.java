/*
 * Fetches the list of flash-sale activities once, when the views are set up, and opens the detail
 * screen for a tapped row. loadFlashSales fills flashSales, and the click listener indexes that
 * list by row position, passing the chosen FlashSale under the "flashSale" extra. An empty
 * response or a network error shows a toast and closes the screen, because there is nothing to
 * show.
 */
package com.ralmerex.store;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.model.FlashSale;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.store.adapter.FlashSaleAdapter;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 限时抢购页面
 */

public class FlashSaleActivity extends BaseFragmentActivity {

    private ListView flashSaleListView;
    private FlashSaleAdapter flashSaleAdapter;
    /**
     * Stays null until a load succeeds; a tapped row's position indexes it directly because the
     * list has no header rows.
     */
    private List<FlashSale> flashSales;

    @Override
    protected void initLayout() {
        setContentView(R.layout.aty_flash_sale);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("限时抢购");
        flashSaleListView = findViewById(R.id.listView);
        flashSaleAdapter = new FlashSaleAdapter(this);
        flashSaleListView.setAdapter(flashSaleAdapter);
        flashSaleListView.setOnItemClickListener(itemClickListener);
        loadFlashSales();//抢购列表
    }

    /**
     * 抢购列表点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!AppUtils.isNetworkAvailable()) {
                AppUtils.showToastRes(R.string.not_network);
            } else {
                // The FlashSale is passed whole; FlashSaleDetailedActivity reads it back with
                // getParcelableExtra("flashSale").
                startActivity(new Intent(context, FlashSaleDetailedActivity.class).putExtra("flashSale", flashSales.get(position)));
            }
        }
    };

    /**
     * 获取限时抢购列表
     */
    private void loadFlashSales() {
        // The dialog opens before the request and is dismissed in both the success and the error
        // listener.
        LoadingDialog.show(context);
        StringRequest sRequest = new StringRequest("https://api.store.example/api/Activity/GetTimeBuyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.dismiss();
                if (TextUtils.isEmpty(response)) {
                    AppUtils.showToast("数据异常");
                    // Without data the screen has nothing to show, so it closes after the toast.
                    finish();
                } else {
                    flashSales = JsonUtils.parseFlashSaleList(response);
                    // An empty list leaves the adapter untouched, so no rows are shown.
                    if (flashSales.size() > 0) {
                        flashSaleAdapter.setData(flashSales);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();
                AppUtils.showToast("数据异常");
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                // A fresh bearer header is built for each request from the current session token.
                header.put("Authorization", "Bearer " + UserSession.getToken());
                return header;
            }
        };
        MyApplication.getInstance().addToRequestQueue(sRequest);
    }

    @Override
    protected void onDestroy() {
        // Clears Glide's memory cache and cancels pending default requests before the screen goes
        // away.
        Glide.get(context).clearMemory();
        MyApplication.getInstance().cancelDefaultRequests();
        super.onDestroy();
    }
}
