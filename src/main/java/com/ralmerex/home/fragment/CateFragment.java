/*
 * Shows one category of the group-buying products as a grid. newInstance stores every category id
 * plus this page's index in the arguments, and loadData picks the id at that index. It then
 * requests the goods with a Volley StringRequest that carries the session token as a Bearer
 * header. It switches between loading, empty, error and success pages according to the result, and
 * tapping a product opens GoodsInfoActivity with its goods_id.
 */
package com.ralmerex.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.online.BaseFragment;
import com.example.online.MyApplication;
import com.example.online.R;
import com.ralmerex.adapter.ProductGridAdapter;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.model.Product;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼团活动中一个分类的页面：参数为全部分类id和本页的序号
 */
public class CateFragment extends BaseFragment {

	private ProductGridAdapter gridAdapter;

	public static CateFragment newInstance(List<Integer> cateIds, int index) {
		CateFragment fragment = new CateFragment();
		Bundle args = new Bundle();
		// The ids are copied into an ArrayList because a Bundle stores only ArrayList<Integer>,
		// not any List.
		args.putIntegerArrayList("cateIds", new ArrayList<Integer>(cateIds));
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View onCreateView() {
		View view = AppUtils.inflate(R.layout.fragment_pintuan_cate);
		MyGridView gridView = view.findViewById(R.id.gridView);
		gridAdapter = new ProductGridAdapter(context);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is used directly as the adapter index, which relies on the
				// grid having no header cells.
				startActivity(new Intent(getActivity(), GoodsInfoActivity.class).putExtra("goods_id",
						gridAdapter.getItem(position).getGoods_id()));
			}
		});
		return view;
	}

	// 加载本分类的拼团商品
	@Override
	protected void loadData() {
		// The loading page is shown first, so the offline path replaces it with the error page
		// straight away.
		showLoading();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			showErrorPage();
			return;
		}
		// index must be a valid position in cateIds. Example: ids [5, 8, 12] with index 1 request
		// cate_id=8.
		int cateId = getArguments().getIntegerArrayList("cateIds").get(getArguments().getInt("index"));
		StringRequest request = new StringRequest("https://api.shop.example/api/Activity/GetFighActivityGoods?cate_id="
				+ cateId, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				List<Product> products = JsonUtils.parseProductList(response);
				// A null result from parsing and an empty list are both shown as the empty page,
				// and the grid data is left unchanged.
				if (products == null || products.size() <= 0) {
					showEmptyPage();
					return;
				}
				gridAdapter.setData(products);
				showSuccessPage();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error page is shown for every failure. A response with status 401 also sends
				// the user to login, and other responses show data_fail as well.
				showErrorPage();
				if (null != error && null != error.networkResponse) {
					// 判断用户登录凭证过期
					if (error.networkResponse.statusCode == 401) {
						LoginHelper.toLogin(getActivity());
					}
					AppUtils.showToastRes(R.string.data_fail);
				} else {
					// No network response at all, such as a timeout or an unreachable host, is
					// reported as no network.
					AppUtils.showToastRes(R.string.not_network);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Volley calls getHeaders when it sends the request, so the token is read from the
				// session then and not when the request is built.
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
}
