/*
 * Shows the signed-in user's shopping cart as a refreshable list, with per-item selection, a
 * running total of the selected items and a checkout button. fetchCartList loads the cart from the
 * server and drops entries whose over_time contains a minus sign, then hands the list to
 * CartAdapter. The adapter's row listeners feed back into the shared selectedCarts, totalAmount
 * and countdown-timer map, which the fragment and its network callbacks (quantity edit, delete,
 * add to favorites) keep in step. Each row shows a per-item countdown, and when one ends the item
 * leaves the list. A broadcast with action "czy.ACTION_CART" triggers a full reload.
 */
package com.ralmerex.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.OrderSubmitActivity;
import com.ralmerex.model.Cart;
import com.ralmerex.model.ProductModel;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadState;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.PriceCalculator;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragment;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the pull-to-refresh listener and as the click listener for the checkout button,
 * select-all box and bottom bar.
 */
public class ShopCartFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private ListView listView;
	private CheckBox selectAllBox;

	private TextView totalPriceView;
	private TextView settlementView;

	private CartAdapter adapter;

	/**
	 * Holds the rows the adapter shows after filtering; the adapter keeps a reference to this same
	 * list, so removals here show up after notifyDataSetChanged. Null until the first successful
	 * load.
	 */
	private List<Cart> carts;
	/**
	 * Holds the Cart objects the user has ticked, and only those; selection is by object identity,
	 * via contains and remove.
	 */
	private List<Cart> selectedCarts = new ArrayList<Cart>();
	private VpSwipeRefreshLayout refreshLayout;

	/**
	 * Kept in step with selectedCarts: each add, remove or quantity change adjusts it by cprice
	 * times nums.
	 */
	private double totalAmount;// 购物车选择商品总金额
	/**
	 * Set by the edit dialog just before updateNumber, so the success callback can take the old
	 * line amount out of totalAmount.
	 */
	private double previousTotal;// 修改数量前该商品的金额

	/**
	 * Keyed by list position, not by cart; whenever positions shift (reload, delete, expiry),
	 * every timer is cancelled and the map cleared so getView can start fresh ones from each
	 * cart's stored remaining time.
	 */
	private Map<Integer, CartAdapter.ItemCountDownTimer> countDownTimers = new HashMap<Integer, CartAdapter.ItemCountDownTimer>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registered here and unregistered in onDestroyView, so the reload broadcast is only
		// handled while the view exists.
		registerCartReceiver();
	}

	@Override
	protected View onCreateView() {
		AppUtils.log(">>>>createSuccessView");
		View view = AppUtils.inflate(R.layout.fragment_main_cart);

		initViews(view);

		return view;
	}

	/*
	 * 初始化视图控件
	 */
	protected void initViews(View v) {
		refreshLayout = v.findViewById(R.id.swipeLayout);
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(SwipeRefreshLayout.LARGE);
		refreshLayout.setOnRefreshListener(this);

		// Gives the bottom bar a click listener; onClick has no case for its id, so clicks there
		// are consumed without further action.
		v.findViewById(R.id.rlBottom).setOnClickListener(this);

		settlementView = v.findViewById(R.id.tvSettlement);
		settlementView.setOnClickListener(this);

		totalPriceView = v.findViewById(R.id.tvTotalPrice);

		selectAllBox = v.findViewById(R.id.cbAll);
		/*
		 * 仅在用户点击时才根据全选按钮状态更新选择
		 */
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppUtils.log(">>>>cbAll");
				// Item checkboxes call selectAllBox.setChecked when the selection becomes complete
				// or partial; without the isPressed check those calls would run selectAll and
				// reselect or clear every item.
				if (buttonView.isPressed()) {
					selectAll(isChecked);
				}
			}
		});

		selectAllBox.setOnClickListener(this);

		listView = v.findViewById(R.id.listView);
		adapter = new CartAdapter();
		listView.setAdapter(adapter);
		// Position from the click indexes the fragment's carts list, which is the list the adapter
		// shows.
		listView.setOnItemClickListener(itemClickListener);
	}

	/*
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		showLoading();// 如果有加载状态页面先修改为加载状态页面

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);

			showErrorPage();
		} else {
			fetchCartList();
		}
	}

	/**
	 * 获取购物车列表数据
	 */
	private void fetchCartList() {
		// Before refetching, all old timers are stopped and the selection, total and button texts
		// are reset, because the new list replaces the old one and its positions start over.
		if (carts != null && carts.size() > 0) {
			for (int i = 0; i < carts.size(); i++) {
				if (countDownTimers.get(i) != null) {
					countDownTimers.get(i).cancel();
				}
			}

			countDownTimers.clear();
			carts.clear();
			selectedCarts.clear();
			totalAmount = 0;
			totalPriceView.setText("￥0.00");
			settlementView.setText("结算(0)");
			selectAllBox.setChecked(false);
		}

		// The user id goes in the query string and the bearer token in the header built below.
		String url = "https://api.shop.example/api/Cart/GetList" + "?user_id=" + UserSession.getUserId();

		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Stops the pull-to-refresh spinner on every response path, so a reload from the
				// swipe gesture always ends its animation.
				refreshLayout.setRefreshing(false);
				showSuccessPage();

				if (!TextUtils.isEmpty(response)) {
					AppUtils.log(">>>" + response);
					carts = JsonUtils.parseCartList(response);

					if (carts != null && carts.size() != 0) {
						List<Cart> newList = new ArrayList<Cart>();
						for (int i = 0; i < carts.size(); i++) {
							// Keeps only carts whose over_time has no minus sign; if every entry
							// is dropped, the empty page is shown instead of an empty list.
							if (!carts.get(i).getOver_time().contains("-")) {
								newList.add(carts.get(i));
							}
						}

						carts = newList;
						if (carts.size() == 0) {
							showEmptyPage();
						} else {
							adapter.setCarts(carts);
						}
						AppUtils.log("carts.size()>>>" + carts.size());
					} else {
						showEmptyPage();
					}
				} else {
					showErrorPage();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				refreshLayout.setRefreshing(false);
				showErrorPage();
				// A null error or missing network response means no HTTP status came back, so it
				// is reported as a network problem.
				if (error == null || error.networkResponse == null) {
					AppUtils.showToastRes(R.string.not_network);
					return;
				}

				// Status 401 sends the user to login instead of showing the generic failure toast.
				if (error.networkResponse.statusCode == 401) {// 密钥过期
					LoginHelper.toLogin(context);
				} else {
					AppUtils.showToastRes(R.string.data_fail);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Authorization", "Bearer " + UserSession.getToken());
				return map;
			}
		};

		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 增减商品数量
	 */
	private void updateNumber(final int num, final Cart cart, final TextView tvNumber) {

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			// Parameters are appended to the URL of the POST below as a query string, not sent in
			// the body.
			RequestParams params = new RequestParams();
			params.put("user_id", cart.getUser_id() + "");
			params.put("product_id", cart.getProduct_id() + "");
			params.put("nums", num + "");
			AppUtils.log(">>>" + params.toString());

			LoadingDialog.show(context);

			StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Cart/Edit?" + params.toString(), new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					LoadingDialog.dismiss();
					if (!TextUtils.isEmpty(response)) {
						AppUtils.log("返回结果：" + response);
						ResultMessage msg = JsonUtils.fromJson(response, ResultMessage.class);
						if (null == msg) {
							AppUtils.showToastRes(R.string.data_fail);
							return;
						}
						AppUtils.showToast(msg.getContent());

						// The cart is only mutated when the server type is "Success"; the server
						// message is toasted in every case where it parsed.
						if (selectedCarts.contains(cart) && "Success".equals(msg.getType())) {// 若修改前被选中，则跟新所需字段
							// Stock moves opposite to quantity: with store_num 10, nums 2 and a
							// new value of 5, store becomes 10 + (2 - 5) = 7, so the edit dialog's
							// limit of nums plus store_num stays at 12.
							cart.setStore_num(cart.getStore_num() + (cart.getNums() - num));
							cart.setNums(num);

							// With cprice 12.5 and nums going from 2 to 5, previousTotal 25 comes
							// out and 62.5 goes in, a net change of +37.5 to the selected total.
							totalAmount = PriceCalculator.subtract(totalAmount, previousTotal);
							totalAmount = PriceCalculator.add(totalAmount, cart.getNums() * cart.getCprice());
							totalPriceView.setText("￥" + AppUtils.formatPrice(totalAmount));

							// The checkout button shows the summed quantity of the selected items,
							// not the number of rows.
							int count = 0;
							for (int i = 0; i < selectedCarts.size(); i++) {
								count += selectedCarts.get(i).getNums();
							}
							settlementView.setText("结算(" + count + ")");

							tvNumber.setText(cart.getNums() + "");
						} else if ("Success".equals(msg.getType())) {
							cart.setStore_num(cart.getStore_num() + (cart.getNums() - num));
							cart.setNums(num);
							tvNumber.setText(num + "");
						}

					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LoadingDialog.dismiss();
					if (error == null || error.networkResponse == null) {
						AppUtils.showToastRes(R.string.not_network);
						return;
					}

					// On 401 the login screen is opened and the generic failure toast is still
					// shown afterwards.
					if (error.networkResponse.statusCode == 401) {
						LoginHelper.toLogin(context);
					}

					AppUtils.showToastRes(R.string.data_fail);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + UserSession.getToken());
					return headers;
				}
			};

			MyApplication.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * 删除购物车商品
	 */
	private void deleteCart(final Cart cart) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			// The line amount is captured before the request so the callback can subtract it even
			// though the cart object is then removed.
			final double price = cart.getNums() * cart.getCprice();

			LoadingDialog.show(context);

			StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Cart/Delete", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					LoadingDialog.dismiss();

					if (!TextUtils.isEmpty(response)) {
						AppUtils.log("返回结果：" + response);
						ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);

						if (result != null && "Success".equals(result.getType())) {
							// totalAmount only changes if the deleted item was part of the
							// selection.
							if (selectedCarts.contains(cart)) {
								totalAmount = PriceCalculator.subtract(totalAmount, price);
								totalPriceView.setText("￥" + AppUtils.formatPrice(totalAmount));

								selectedCarts.remove(cart);
							}

							// Timers are cancelled before the removal because positions after the
							// deleted row shift by one; the adapter refresh restarts timers from
							// each cart's stored time.
							for (int i = 0; i < carts.size(); i++) {
								if (countDownTimers.get(i) != null) {
									countDownTimers.get(i).cancel();
								}
							}
							countDownTimers.clear();

							carts.remove(cart);
							adapter.setCarts(carts);
							AppUtils.log("size>>>>" + carts.size());
							if (carts.size() == 0) {
								showEmptyPage();
							}

							AppUtils.showToast("成功删除该商品");

							// Recounted from the remaining selection so the button matches the new
							// state.
							int count = 0;
							for (int i = 0; i < selectedCarts.size(); i++) {
								count += selectedCarts.get(i).getNums();
							}

							settlementView.setText("结算(" + count + ")");
						} else {
							AppUtils.showToast("删除购物车失败");
						}
					} else {
						AppUtils.showToast("数据异常，删除购物车失败");
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LoadingDialog.dismiss();
					if (error == null || error.networkResponse == null) {
						AppUtils.showToastRes(R.string.not_network);
						return;
					}

					if (error.networkResponse.statusCode == 401) {
						LoginHelper.toLogin(context);
					}

					AppUtils.showToastRes(R.string.data_fail);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + UserSession.getToken());
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", UserSession.getUserId());
					// The server takes a JSON-style array of product ids; for a single item this
					// gives, for example, "[123]".
					map.put("ids", "[" + cart.getProduct_id() + "]");
					return map;
				}
			};

			MyApplication.getInstance().addToRequestQueue(request);
		}
	}

	/**
	 * 加入收藏
	 */
	private void addToFavorite(final Cart cart) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		} else {
			LoadingDialog.show(context);

			StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Favorite/AddFromJson", new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					LoadingDialog.dismiss();

					if (!TextUtils.isEmpty(response)) {
						AppUtils.log("返回结果：" + response);
						ResultMessage msg = JsonUtils.fromJson(response, ResultMessage.class);
						// An empty server message counts as failure, since there would be nothing
						// to show the user.
						if (msg == null || TextUtils.isEmpty(msg.getContent())) {
							AppUtils.showToast("商品收藏失败");
						} else {
							AppUtils.showToast(msg.getContent());
						}
					} else {
						AppUtils.showToast("商品收藏失败");
					}

				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					LoadingDialog.dismiss();
					if (error == null || error.networkResponse == null) {
						AppUtils.showToastRes(R.string.not_network);
						return;
					}

					if (error.networkResponse.statusCode == 401) {
						LoginHelper.toLogin(context);
					}
					AppUtils.showToastRes(R.string.data_fail);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", "Bearer " + UserSession.getToken());
					return headers;
				}

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", UserSession.getUserId());
					map.put("goods_id", cart.getGoods_id() + "");
					map.put("product_id", cart.getProduct_id() + "");
					map.put("product_sn", cart.getProduct_sn());
					map.put("goods_name", cart.getGoods_name());
					map.put("cprice", cart.getCprice() + "");

					return map;
				}
			};

			MyApplication.getInstance().addToRequestQueue(request);
		}
	}

	/*
	 * 监听器
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSettlement:
			// Checkout needs at least one selected item and a network connection; otherwise it
			// stops with a toast.
			if (selectedCarts.size() == 0) {
				AppUtils.showToast("请先添加商品进行结算");
				return;
			}

			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastRes(R.string.not_network);
				return;
			}

			// Each selected cart is copied into a ProductModel, with the cart quantity carried as
			// activityNums and the cart price as saleprice.
			List<ProductModel> products = new ArrayList<ProductModel>();
			for (int i = 0; i < selectedCarts.size(); i++) {
				ProductModel product = new ProductModel();
				product.setGoods_name(selectedCarts.get(i).getGoods_name());
				product.setGoods_id(selectedCarts.get(i).getGoods_id());
				product.setProduct_id(selectedCarts.get(i).getProduct_id());
				product.setSaleprice(selectedCarts.get(i).getCprice());
				product.setActivityNums(selectedCarts.get(i).getNums());
				product.setImg_default(selectedCarts.get(i).getImg_default());
				product.setSupplier_id(selectedCarts.get(i).getSupplier_id());
				product.setProduct_sn(selectedCarts.get(i).getProduct_sn());
				product.setPcate_id(selectedCarts.get(i).getPcate_id());
				products.add(product);
			}

			Intent intent = new Intent(getActivity(), OrderSubmitActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("source", 1);
			// The order screen receives the precomputed selected total together with source 1 and
			// the product list.
			bundle.putDouble("amount", totalAmount);
			bundle.putParcelableArrayList("products", (ArrayList<? extends Parcelable>) products);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 是否选择全部商品
	 */
	public void selectAll(boolean isAll) {
		// Rebuilds the selection from scratch, so repeated calls never double-count.
		totalAmount = 0;
		selectedCarts.clear();

		if (isAll) {// 选择
			AppUtils.log(">>>>true");

			for (int i = 0; i < carts.size(); i++) {
				carts.get(i).setIsOk(1);
				selectedCarts.add(carts.get(i));
				// Adds each item's cprice times nums through PriceCalculator; for two items at 9.9
				// x 2 and 5 x 1 the total is 24.8.
				totalAmount = PriceCalculator.add(totalAmount, carts.get(i).getCprice() * carts.get(i).getNums());
			}

		} else {// 全不选
			AppUtils.log(">>>>false");
			for (int i = 0; i < carts.size(); i++) {
				carts.get(i).setIsOk(0);
			}
		}

		totalPriceView.setText("￥" + AppUtils.formatPrice(totalAmount));
		adapter.notifyDataSetChanged();

		int count = 0;
		for (int i = 0; i < selectedCarts.size(); i++) {
			count += selectedCarts.get(i).getNums();
		}

		settlementView.setText("结算(" + count + ")");
	}

	@Override
	public void onRefresh() {
		// Without a network connection the spinner is stopped at once, because no response
		// callback will come to stop it.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);

			refreshLayout.setRefreshing(false);
		} else {
			fetchCartList();
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void registerCartReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only this action is delivered to cartReceiver, and onReceive checks it again before
		// reloading.
		filter.addAction("czy.ACTION_CART");

		// The receiver is assigned by a field initializer, so it is already set when this runs
		// from onActivityCreated.
		if (cartReceiver != null) {
			getActivity().registerReceiver(cartReceiver, filter);
		} else {
			AppUtils.log(">>>广播为空");
		}
	}

	private BroadcastReceiver cartReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloading goes through loadData, so the loading page and network check apply as on
			// first load.
			if (intent.getAction().equals("czy.ACTION_CART")) {
				loadData();
			}
		}
	};

	@Override
	protected View createEmptyView() {
		View view = AppUtils.inflate(R.layout.loadpage_empty);
		final TextView tvEmpty = view.findViewById(R.id.tvEmpty);
		tvEmpty.setText("购物车未添加~");
		tvEmpty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty message retries the load.
				loadData(); // 重新加载数据
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		if (cartReceiver != null) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; it
			// is caught so view teardown can finish.
			try {
				getActivity().unregisterReceiver(cartReceiver); // fragment销毁时取消广播注册
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		// Stops every countdown so no timer fires into views that are being destroyed, and clears
		// the list and selection.
		if (carts != null) {
			for (int i = 0; i < carts.size(); i++) {
				if (countDownTimers.get(i) != null) {
					countDownTimers.get(i).cancel();
				}
			}
			countDownTimers.clear();
			carts.clear();
			selectedCarts.clear();
		}
		totalAmount = 0;
		// Marks the state as empty before showing the empty page, so the fragment starts from that
		// page when its view is built again.
		loadState = LoadState.STATE_EMPTY;
		showEmptyPage();

		super.onDestroyView();
	}

	/********************************************************************
	 * 
	 * 购物车列表适配器
	 * 
	 ********************************************************************/
	class CartAdapter extends BaseAdapter {
		/**
		 * Points to the same list as the fragment's carts once setCarts runs; the adapter shows
		 * positions straight from it.
		 */
		private List<Cart> carts;

		/**
		 * Working quantity for the edit dialog, updated by the watcher and the plus and minus
		 * buttons.
		 */
		private int pendingNumber;
		private InputMethodManager imm;

		public void setCarts(List<Cart> carts) {
			this.carts = carts;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Reports zero rows until setCarts has been called, so the list can be attached before
			// data arrives.
			return carts == null ? 0 : carts.size();
		}

		@Override
		public Object getItem(int position) {
			return carts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppUtils.log("position>>>" + position);
			Cart cart = (Cart) getItem(position);

			final ViewHolder holder;
			// Listeners are attached once per inflated row and read the current cart from view
			// tags, because recycled rows are rebound to other positions.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.cart_item, null);

				holder.picView = convertView.findViewById(R.id.ivPic);
				holder.nameView = convertView.findViewById(R.id.tvName);
				holder.snView = convertView.findViewById(R.id.tvGoodsSn);
				holder.numberView = convertView.findViewById(R.id.tvNumber);
				holder.priceView = convertView.findViewById(R.id.tvPrice);
				holder.checkBox = convertView.findViewById(R.id.cbOk);
				holder.expireTimeView = convertView.findViewById(R.id.tvTimeValue);
				holder.deleteButton = convertView.findViewById(R.id.btnDel);
				holder.favoriteButton = convertView.findViewById(R.id.btnEdit);

				holder.numberView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!AppUtils.isNetworkAvailable()) {
							AppUtils.showToastRes(R.string.not_network);
							return;
						} else {
							// The tag set in the binding step gives the cart shown in this row
							// now, not the one it was inflated for.
							Cart cart = (Cart) holder.numberView.getTag();
							showEditDialog((TextView) v, cart);
						}
					}
				});

				holder.favoriteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the cart from numberView's tag; every bind sets it to the same
						// cart as favoriteButton's tag.
						Cart cart = (Cart) holder.numberView.getTag();
						addToFavorite(cart);
					}
				});

				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The deletion only runs after the user confirms in the dialog.
						final Cart cart = (Cart) holder.deleteButton.getTag();
						new ConfirmDialog(getActivity()).builder().setMessage("确定删除该商品？").setPositiveButton(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								deleteCart(cart);
							}
						}).show();
					}
				});

				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						AppUtils.log("position>>>" + position);
						// Setting the checkbox during binding also fires this listener, so it acts
						// on the tagged cart and guards against adding or removing the same cart
						// twice.
						Cart cart = (Cart) holder.checkBox.getTag();

						if (isChecked) {
							cart.setIsOk(1);
							// The contains check keeps totalAmount from counting a cart twice when
							// a bind re-checks an already selected row.
							if (!selectedCarts.contains(cart)) {
								selectedCarts.add(cart);
								totalAmount = PriceCalculator.add(totalAmount, cart.getCprice() * cart.getNums());
							}

							// Once every row is selected the select-all box is ticked; that
							// programmatic change does not count as a press, so selectAll is not
							// called.
							if (selectedCarts.size() == carts.size()) {
								selectAllBox.setChecked(true);
							}

							AppUtils.log("添加了>>>" + position);
							AppUtils.log("mCarts.size()>>>" + selectedCarts.size());
							AppUtils.log("carts.size()>>>" + carts.size());
						} else {
							if (selectedCarts.contains(cart)) {
								selectedCarts.remove(cart);
								cart.setIsOk(0);

								AppUtils.log("移除了>>>" + position);
								// Any deselection clears the select-all box, again without running
								// selectAll.
								selectAllBox.setChecked(false);

								AppUtils.log("mCarts.size()>>>" + selectedCarts.size());
								AppUtils.log("carts.size()>>>" + carts.size());

								// Subtracts the same cprice times nums that was added when the
								// cart was selected.
								totalAmount = PriceCalculator.subtract(totalAmount, cart.getCprice() * cart.getNums());

								if (selectedCarts.size() != carts.size()) {
								}
							}
						}

						totalPriceView.setText("￥" + AppUtils.formatPrice(totalAmount));

						int count = 0;
						for (int i = 0; i < selectedCarts.size(); i++) {
							count += selectedCarts.get(i).getNums();
						}

						settlementView.setText("结算(" + count + ")");
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Tags must be set before setChecked below, because the checked listener reads the
			// cart from the tag.
			holder.numberView.setTag(cart);
			holder.checkBox.setTag(cart);

			holder.nameView.setText(cart.getGoods_name());
			holder.numberView.setText(cart.getNums() + "");
			holder.snView.setText("编码：" + cart.getProduct_sn());
			holder.priceView.setText("￥" + AppUtils.formatPrice(cart.getCprice()));
			// The row position is stored on the countdown view; a timer compares it with its own
			// position to detect that the view was recycled for another row.
			holder.expireTimeView.setTag(position);
			holder.deleteButton.setTag(cart);
			holder.favoriteButton.setTag(cart);

			String time = "";
			String[] dates = null;
			// over_time is read as "h:m:s"; rows without a three-part value show no countdown.
			if (!TextUtils.isEmpty(cart.getOver_time())) {
				dates = cart.getOver_time().split(":");
			}
			if (dates != null && dates.length == 3) {
				// Hours and minutes are pre-multiplied by 1000 so the sum below is in
				// milliseconds.
				long hour = Long.valueOf(dates[0]) * 1000;
				long min = Long.valueOf(dates[1]) * 1000;
				long sec = Long.valueOf(dates[2]);

				// For "1:05:30": 1000 x 3600 + 5000 x 60 + 30 x 1000 = 3,930,000 ms.
				long millis = hour * 3600 + min * 60 + sec * 1000;

				// Starts at most one timer per position; it is created with the position read back
				// from the view tag just set above.
				if (!countDownTimers.containsKey(position)) {
					ItemCountDownTimer timer = new ItemCountDownTimer(millis, 1000, (Integer) holder.expireTimeView.getTag(), holder.expireTimeView);
					timer.start();
					countDownTimers.put(position, timer);
				} else {
					// A timer is already running for this position, so the stored remaining time
					// is shown zero-padded, e.g. "1:5:3" becomes "1:05:03".
					String m = dates[1];
					String s = dates[2];
					if (m.length() == 1) m = "0" + m;
					if (s.length() == 1) s = "0" + s;
					time = dates[0] + ":" + m + ":" + s;
					holder.expireTimeView.setText(time);
				}
			}

			// isOk carries the selection across rebinds; 0 means unticked and anything else
			// ticked.
			if (cart.getIsOk() == 0) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}

			if (!TextUtils.isEmpty(cart.getImg_default())) {
				// Uses the application context so image loading is not tied to this fragment's
				// lifecycle.
				Glide.with(context.getApplicationContext()).load(cart.getImg_default()).into(holder.picView);
			} else {
				holder.picView.setImageResource(R.drawable.icon_tpjzsb_s);
			}

			return convertView;
		}

		/**
		 * 修改商品数量弹出框
		 */
		private void showEditDialog(final TextView tvNumber, final Cart cart) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.edit_number_dialog, null);
			final EditText etNumber = layout.findViewById(R.id.etNumber);
			Button cutButton = layout.findViewById(R.id.btnReduce);
			Button addButton = layout.findViewById(R.id.btnAdd);

			// Starts from the quantity shown in the row, which matches cart.getNums after a
			// successful update.
			etNumber.setText(tvNumber.getText().toString());
			// Kept in a field so the OK and cancel buttons can hide the keyboard.
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			etNumber.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (!TextUtils.isEmpty(etNumber.getText().toString())) {
						// The watcher runs again after each setText below, but the corrected value
						// is already in range, so it settles after one round.
						pendingNumber = Integer.valueOf(tvNumber.getText().toString());
						if (Integer.valueOf(etNumber.getText().toString()) == 0) {
							etNumber.setText("1");
							pendingNumber = 1;
						}

						// The limit is the row's quantity plus remaining stock; with 2 shown and
						// store_num 3, at most 5 can be entered.
						int number = Integer.valueOf(tvNumber.getText().toString()) + cart.getStore_num();
						if (Integer.valueOf(etNumber.getText().toString()) > number) {
							// Values above the limit are replaced by the limit, and the user is
							// told the maximum.
							etNumber.setText(number + "");

							AppUtils.showToast("库存紧张，最多只能买" + number + "件哦~");
							pendingNumber = number;
						}
					}
				}
			});

			cutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The minus button never goes below 1.
					if (!TextUtils.isEmpty(etNumber.getText())) {
						pendingNumber = Integer.valueOf(etNumber.getText().toString());

						if (pendingNumber > 1) {
							pendingNumber--;
							etNumber.setText(pendingNumber + "");
						}
					}
				}
			});

			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(etNumber.getText())) {
						pendingNumber = Integer.valueOf(etNumber.getText().toString());

						// Uses the same limit as the watcher; at the limit it only shows the stock
						// message.
						int number = cart.getStore_num() + Integer.valueOf(tvNumber.getText().toString());

						if (number > pendingNumber) {
							pendingNumber++;
							etNumber.setText(pendingNumber + "");
						} else {
							AppUtils.showToast("库存紧张，最多只能买" + number + "件哦~");
						}
					}
				}
			});

			final Dialog dialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			// The dialog takes 85% of the screen width; a 1080-pixel-wide display gives 918
			// pixels.
			p.width = (int) (display.getWidth() * 0.85);
			dialog.getWindow().setAttributes(p);
			dialog.getWindow().setContentView(layout);

			layout.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(etNumber.getText().toString())) {
						imm.hideSoftInputFromWindow(etNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						dialog.dismiss();

						// Integer.valueOf here reads the already clamped text in the box.
						int number = Integer.valueOf(etNumber.getText().toString());

						// Zero removes the item; any other value that differs from the current
						// quantity is sent as an update, and an unchanged value sends nothing.
						if (number == 0) {
							deleteCart(cart);
						} else if (number != cart.getNums()) {
							// Must be set before updateNumber, whose success callback subtracts it
							// from totalAmount.
							previousTotal = cart.getNums() * cart.getCprice();

							updateNumber(number, cart, tvNumber);
						}
					}
				}
			});

			layout.findViewById(R.id.btnCanl).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(etNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					dialog.dismiss();
				}
			});

			etNumber.requestFocus();
			etNumber.setFocusable(true);
		}

		/********************************************************************
		 * 
		 * 购物车的倒计时
		 * 
		 ********************************************************************/

		class ItemCountDownTimer extends CountDownTimer {
			/**
			 * Counts down one row's remaining time once a second, writing it to that row's view
			 * and back into the cart so a restarted timer resumes from it. position is the list
			 * index; timeView may later be rebound to another row.
			 */
			int position;
			TextView timeView;

			public ItemCountDownTimer(long millisInFuture, long countDownInterval, int position, TextView timeView) {
				super(millisInFuture, countDownInterval);
				this.position = position;
				this.timeView = timeView;
			}

			@Override
			public void onFinish() {
				int firstVisiblePosition = listView.getFirstVisiblePosition();

				// Only acts if the position still exists; an earlier removal may have shortened
				// the list.
				if (carts.size() > position) {
					for (int i = 0; i < carts.size(); i++) {
						if (countDownTimers.get(i) != null) {
							countDownTimers.get(i).cancel();
						}
					}

					countDownTimers.clear();
					selectAllBox.setChecked(false);

					// Removes the cart at this position; every timer was cancelled above because
					// the removal shifts later positions.
					carts.remove(carts.get(position));
					// Clears the selection and total and refreshes the list, which starts new
					// timers from each remaining cart's stored time.
					selectAll(false);// 清空选择并刷新列表

					if (carts.size() == 0) {
						loadState = LoadState.STATE_EMPTY;
						showEmptyPage();
					}
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				int firstVisiblePosition = listView.getFirstVisiblePosition();
				int index = position - firstVisiblePosition;

				// For 3,930,000 ms: hour = 1, min = 330,000 / 60,000 = 5, sec = 30,000 / 1000 =
				// 30, giving "1:05:30"; hours are not zero-padded.
				long hour = millisUntilFinished / 1000 / 3600;
				long min = (millisUntilFinished - hour * 1000 * 3600) / 1000 / 60;
				long sec = (millisUntilFinished - hour * 1000 * 3600 - min * 1000 * 60) / 1000;

				String m = String.valueOf(min);
				String s = String.valueOf(sec);
				if (m.length() == 1) m = "0" + m;
				if (s.length() == 1) s = "0" + s;
				String strTime = hour + ":" + m + ":" + s;

				int tag = (int) timeView.getTag();
				// A matching tag means the view still belongs to this row, so both the display and
				// the cart's stored time are updated.
				if (position == tag) {
					if (carts.size() > position) {
						carts.get(position).setOver_time(strTime);
					}

					timeView.setText(strTime);
				} else {
					AppUtils.log("strTime>>>" + strTime);
					AppUtils.log(">>>不匹配");

					if (carts != null) {
						for (int i = 0; i < carts.size(); i++) {
							if (countDownTimers.get(i) != null) {
								countDownTimers.get(i).cancel();
							}
						}
						countDownTimers.clear();
					}

					// Runs after all timers are cancelled, so rebinding starts one timer per
					// visible position from the times saved on each tick.
					adapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Caches the row's child views so a recycled row is rebound without another findViewById.
		 */
		class ViewHolder {
			ImageView picView;
			TextView nameView;
			TextView snView;
			TextView spareView;

			TextView numberView;
			TextView priceView;
			CheckBox checkBox;
			TextView expireTimeView;
			Button deleteButton;
			Button favoriteButton;
		}
	}

	/**
	 * 点击商品跳转到商品详情
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opening the detail screen needs a network connection; without one only a toast is
			// shown.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastRes(R.string.not_network);
			} else {
				Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
				intent.putExtra("goods_name", carts.get(position).getGoods_name());
				intent.putExtra("goods_id", carts.get(position).getGoods_id());
				startActivity(intent);
			}
		}
	};
}
