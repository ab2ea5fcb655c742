/*
 * Builds the shop/account tab: a pull-to-refresh page whose header shows the signed-in user's shop
 * name, logo and a team-or-promotion entry, and whose tiles open order, goods, asset and settings
 * screens. Header data comes from one authenticated Volley call, loadUserInfo(), whose callbacks
 * store the parsed MusUsersEntity in userInfo and redraw through refreshShopInfo(). That same
 * reload-or-clear path runs on pull-to-refresh and on the shop-edit broadcast. Tiles that need a
 * login send signed-out users to LoginActivity with a request code, and onActivityResult() uses
 * that code to open the tile's screen once login succeeds.
 */
package com.ralmerex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageLoader2;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.home.AddGoodsActivity;
import com.ralmerex.home.CustomOrderActivity;
import com.ralmerex.home.GoodsAdminActivity;
import com.ralmerex.home.MyAssetsActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.home.ReturnedOrderActivity;
import com.ralmerex.model.MusUsersEntity;
import com.ralmerex.model.Report;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.ListeningScrollView;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.ralmerex.store.EmployeesAdminActivity;
import com.ralmerex.store.FlashSaleActivity;
import com.ralmerex.store.MyPayActivity;
import com.ralmerex.store.MyPromotionActivity;
import com.ralmerex.store.MyRechargeActivity;
import com.ralmerex.store.MyTeamActivity;
import com.ralmerex.store.PromotionActivity;
import com.ralmerex.store.StoreSetActivity;
import com.example.online.BaseFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Session state lives in UserSession, not in this fragment, so every click and result re-reads the
 * user id, flags and permissions at the moment of use instead of relying on what was loaded
 * earlier.
 */
public class ShopFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		ListeningScrollView.ScrollYListener {
	private View rootView;
	private VpSwipeRefreshLayout refreshLayout;
	private ImageView shopLogoView;
	private TextView loginView;
	private TextView shopNameView;
	private TextView userNameView;
	/**
	 * Declared but not read or written by any shown method.
	 */
	private Report report;
	/**
	 * Last user profile parsed from GetUserInfo; null means signed out or not yet loaded, and both
	 * refreshShopInfo() and the shop-settings click branch on that.
	 */
	private MusUsersEntity userInfo;

	private RelativeLayout shopSetLayout;
	private LinearLayout generalizeLayout;
	private RelativeLayout customOrderLayout;
	private RelativeLayout orderLayout;
	private LinearLayout sellerLayout;
	private LinearLayout buyerLayout;
	private LinearLayout allOrdersLayout;
	private LinearLayout pendingPayLayout;
	private LinearLayout pendingShipLayout;
	private LinearLayout pendingReceiveLayout;

	private TextView orderAllLabel;
	private TextView orderPayLabel;
	private TextView orderShipLabel;
	private TextView orderReceiveLabel;

	private Button switchButton;
	private Button setButton;

	private RelativeLayout buyOrderLayout;
	private RelativeLayout myAssetsLayout;
	private RelativeLayout myPayLayout;
	private RelativeLayout rechargeLayout;
	private RelativeLayout storePreviewLayout;
	private RelativeLayout collectionLayout;
	private RelativeLayout inviteLayout;
	private RelativeLayout distroLayout;
	private RelativeLayout goodsAddLayout;

	private LinearLayout returnedOrderEntry;
	private LinearLayout distroEntry;
	private LinearLayout goodsAddEntry;
	private LinearLayout myAssetsEntry;
	private LinearLayout collectionEntry;

	private LinearLayout sysEntry;
	private LinearLayout flashSaleEntry;
	private LinearLayout inviteEntry;
	private LinearLayout productEntry;
	private LinearLayout departmentEntry;
	private LinearLayout rechargeEntry;
	private LinearLayout storePreviewEntry;

	private RelativeLayout titleBar;
	private ListeningScrollView scrollView;
	private ImageView bgLogoView;
	private ImageView bgHeadView;
	private ImageView logoView;
	/**
	 * Scroll distance in pixels over which the title bar fades from transparent to opaque;
	 * bindTitleViews() sets it.
	 */
	private int titleHeight;
	private LinearLayout employeeLayout;
	private ImageView sysIcon;
	private TextView sysLabel;
	private ImageView teamIcon;
	private TextView teamLabel;

	private ConfirmDialog loadingDialog = null;

	/**
	 * Request codes passed to startActivityForResult() when a signed-out user taps a tile; they
	 * must stay distinct because onActivityResult() switches on them to decide which screen to
	 * open after login.
	 */
	private final int requestGeneralize = 1, requestCustom = 2, requestOrder = 3, requestAllOrders = 4,
			requestPendingPay = 5, requestPendingShip = 6, requestPendingReceive = 7, requestReturned = 8,
			requestMyAssets = 9, requestGoodsAdd = 10, requestCollection = 11, requestProduct = 12,
			requestDepartment = 13, requestStorePreview = 14, requestRecharge = 15, requestSys = 16;
	private final int requestFallback = requestGeneralize;

	/**
	 * Reacts to shop edits made elsewhere: a signed-in user's profile is fetched again, while a
	 * signed-out session clears userInfo and resets the header at once, with no network call.
	 */
	private BroadcastReceiver shopEditReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("czy.ACTION_SHOP_EDIT")) {// 监听商铺变化
				if (!TextUtils.isEmpty(UserSession.getUserId())) {
					loadUserInfo();
				} else {
					userInfo = null;
					refreshShopInfo();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered here and removed in onDestroy(), so the two calls must stay paired.
		registerShopReceiver();
	}

	public ShopFragment() {
	}

	/**
	 * 注册全局广播
	 */
	public void registerShopReceiver() {
		// Registered through getActivity() so shop edits made on other screens redraw this header. Only the
		// one action is added.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("czy.ACTION_SHOP_EDIT");
		// Uses the host activity's context, so onDestroy() must unregister through getActivity()
		// as well, and getActivity() must be non-null when onCreate() runs.
		getActivity().registerReceiver(shopEditReceiver, intentFilter);
	}

	@Override
	public View onCreateView() {
		// Inflates the tab and wires every tile that exists in the base layout to this fragment's
		// onClick(); views looked up only in bindTitleViews() are not wired here.
		rootView = AppUtils.inflate(R.layout.fragment_main_shop);
		refreshLayout = rootView.findViewById(R.id.swipeLayout);
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);

		// Distance is in pixels, so a larger value needs a longer drag before onRefresh() fires.
		refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(SwipeRefreshLayout.LARGE);
		refreshLayout.setOnRefreshListener(this);

		shopLogoView = rootView.findViewById(R.id.ivShopLogo);
		loginView = rootView.findViewById(R.id.tvLogin);
		shopNameView = rootView.findViewById(R.id.tvShopName);
		userNameView = rootView.findViewById(R.id.tvUserName);

		shopSetLayout = rootView.findViewById(R.id.rlShopSet);
		shopSetLayout.setOnClickListener(this);
		generalizeLayout = rootView.findViewById(R.id.llGeneralize);
		generalizeLayout.setOnClickListener(this);

		customOrderLayout = rootView.findViewById(R.id.rlCustom);
		customOrderLayout.setOnClickListener(this);
		orderLayout = rootView.findViewById(R.id.rlOrder);
		orderLayout.setOnClickListener(this);

		allOrdersLayout = rootView.findViewById(R.id.llAll);
		allOrdersLayout.setOnClickListener(this);
		pendingPayLayout = rootView.findViewById(R.id.llDfk);
		pendingPayLayout.setOnClickListener(this);
		pendingShipLayout = rootView.findViewById(R.id.llDfh);
		pendingShipLayout.setOnClickListener(this);
		pendingReceiveLayout = rootView.findViewById(R.id.llDsh);
		pendingReceiveLayout.setOnClickListener(this);

		returnedOrderEntry = rootView.findViewById(R.id.llYwc);
		returnedOrderEntry.setOnClickListener(this);
		myAssetsEntry = rootView.findViewById(R.id.llMyAssets);
		myAssetsEntry.setOnClickListener(this);
		goodsAddEntry = rootView.findViewById(R.id.llGoodsAdd);
		goodsAddEntry.setOnClickListener(this);
		collectionEntry = rootView.findViewById(R.id.llCollection);
		collectionEntry.setOnClickListener(this);

		sysEntry = rootView.findViewById(R.id.llSys);
		sysEntry.setOnClickListener(this);
		inviteEntry = rootView.findViewById(R.id.llYqm);
		inviteEntry.setOnClickListener(this);
		productEntry = rootView.findViewById(R.id.llProduct);
		productEntry.setOnClickListener(this);
		distroEntry = rootView.findViewById(R.id.llDistro);
		distroEntry.setOnClickListener(this);

		departmentEntry = rootView.findViewById(R.id.llDepartment);
		departmentEntry.setOnClickListener(this);
		rechargeEntry = rootView.findViewById(R.id.llRecharge);
		rechargeEntry.setOnClickListener(this);
		storePreviewEntry = rootView.findViewById(R.id.llStorePreview);
		storePreviewEntry.setOnClickListener(this);
		employeeLayout = rootView.findViewById(R.id.llMyEmployee);// 我的店员
		employeeLayout.setOnClickListener(this);
		flashSaleEntry = rootView.findViewById(R.id.llFlash);// 限时抢购
		flashSaleEntry.setOnClickListener(this);

		sysLabel = rootView.findViewById(R.id.tvSys);
		sysIcon = rootView.findViewById(R.id.ivSys);
		teamLabel = rootView.findViewById(R.id.tvMyTeam);
		teamIcon = rootView.findViewById(R.id.ivMyTeam);

		// Header data is only requested when a user id exists; a signed-out user keeps the
		// layout's default header until refresh or a broadcast resets it.
		if (!TextUtils.isEmpty(UserSession.getUserId())) {
			loadUserInfo();
		}
		return rootView;
	}

	/**
	 * Binds the collapsing-title views and the buyer/seller blocks, and is the only place that
	 * registers this fragment as the scroll listener, so onScrollYChanged() cannot run before
	 * titleBar, bgHeadView and bgLogoView are assigned here.
	 */
	private void bindTitleViews() {
		titleBar = rootView.findViewById(R.id.rlTitle);
		// getHeight() returns 0 before layout has run, so the measured value is only logged and
		// the fixed 132 below is what the fade calculation uses.
		titleHeight = titleBar.getHeight();
		AppUtils.log("height>>>" + titleHeight);
		titleHeight = 132;
		scrollView = rootView.findViewById(R.id.scrollView);
		scrollView.setScrollYViewListener(this);
		buyerLayout = rootView.findViewById(R.id.llBuyer);
		sellerLayout = rootView.findViewById(R.id.llSeller);
		switchButton = rootView.findViewById(R.id.btnQiehuan);
		switchButton.setOnClickListener(this);
		setButton = rootView.findViewById(R.id.btnSet);
		setButton.setOnClickListener(this);

		// Looks up the same id as onCreateView(), so the field keeps pointing at the same view.
		userNameView = rootView.findViewById(R.id.tvUserName);

		logoView = rootView.findViewById(R.id.ivLogo);
		bgLogoView = rootView.findViewById(R.id.ivBgLogo);
		bgHeadView = rootView.findViewById(R.id.ivBgHead);

		buyOrderLayout = rootView.findViewById(R.id.rlBuyOrder);
		buyOrderLayout.setOnClickListener(this);
		myAssetsLayout = rootView.findViewById(R.id.rlMyAssets);
		myAssetsLayout.setOnClickListener(this);

		myPayLayout = rootView.findViewById(R.id.rlMyPay);
		myPayLayout.setOnClickListener(this);
		rechargeLayout = rootView.findViewById(R.id.rlRecharge);
		rechargeLayout.setOnClickListener(this);
		storePreviewLayout = rootView.findViewById(R.id.rlStorePreview);
		storePreviewLayout.setOnClickListener(this);

		collectionLayout = rootView.findViewById(R.id.rlCollection);
		collectionLayout.setOnClickListener(this);
		inviteLayout = rootView.findViewById(R.id.rlYqm);
		inviteLayout.setOnClickListener(this);

		distroLayout = rootView.findViewById(R.id.rlDistro);
		distroLayout.setOnClickListener(this);
		goodsAddLayout = rootView.findViewById(R.id.rlGoodsAdd);
		goodsAddLayout.setOnClickListener(this);

		// Starts another profile request when signed in, on top of the one onCreateView() may
		// already have sent.
		if (!TextUtils.isEmpty(UserSession.getUserId())) {
			loadUserInfo();
		}
	}

	/**
	 * Redraws the header from userInfo and always stops the refresh spinner first, so every
	 * successful load or sign-out path ends the pull-to-refresh animation.
	 */
	private void refreshShopInfo() {
		refreshLayout.setRefreshing(false);
		if (userInfo != null) {
			// Reads the "team" flag as the literal string "true"; a missing or any other value
			// shows the promotion icon and label, which PromotionActivity matches in onClick().
			if ("true".equals(UserSession.getString("team"))) {
				teamIcon.setImageResource(R.drawable.icon_wdtd);
				teamLabel.setText("我的团队");
			} else {
				teamIcon.setImageResource(R.drawable.icon_sytg);
				teamLabel.setText("一键推广");
			}
			loginView.setVisibility(View.GONE);
			userNameView.setText(userInfo.getUserName());
			// An empty shop name falls back to the user name plus a fixed suffix, so a user named
			// "Ann" with no shop name shows "Ann的店铺".
			if (!TextUtils.isEmpty(userInfo.getShopName())) {
				shopNameView.setText(userInfo.getShopName());
			} else {
				shopNameView.setText(userInfo.getUserName() + "的店铺");
			}
			if (!TextUtils.isEmpty(userInfo.getShopLogo())) {
				// The logo is only fetched while the fragment has a context; with no logo URL the
				// previous image stays in place.
				if (null != context) {
					ImageLoader2.loadImage(AppUtils.getContext(), userInfo.getShopLogo(), shopLogoView);
				}
			}
		} else {
			// Signed-out state: promotion entry, bundled default logo, blank names and a visible
			// login prompt.
			teamIcon.setImageResource(R.drawable.icon_sytg);
			teamLabel.setText("一键推广");
			shopLogoView.setImageResource(R.drawable.logo);
			userNameView.setText("");
			shopNameView.setText("");
			loginView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRetry() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			showErrorPage();
		} else {
			loadData();
		}
	}

	/**
	 * Sends a GET for the current user's profile with the user id as the UserId query parameter.
	 * Success parses the body into userInfo and redraws; an empty body, a non-401 error or an
	 * error without a response only stops the spinner and shows a toast, leaving userInfo
	 * unchanged.
	 */
	private void loadUserInfo() {
		String param = "?UserId=" + UserSession.getUserId();
		StringRequest request = new StringRequest("https://api.mall.example/api/Users/GetUserInfo" + param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							refreshLayout.setRefreshing(false);
							AppUtils.showToast("数据异常");
						} else {
							userInfo = JsonUtils.fromJson(response, MusUsersEntity.class);
							refreshShopInfo();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshLayout.setRefreshing(false);
						if (error != null && error.networkResponse != null) {
							if (error.networkResponse.statusCode == 401) {
								// HTTP 401 is treated as an expired session and hands control to
								// LoginHelper instead of showing the generic toast.
								LoginHelper.toLogin(context);
							} else {
								AppUtils.showToast("数据异常");
							}
						} else {
							AppUtils.showToast("数据异常");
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
		// Goes on the application-wide queue, so the callbacks can arrive after the user has left
		// this tab.
		MyApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	public void onClick(View v) {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
		} else {
			Intent intent;
			switch (v.getId()) {
			case R.id.rlShopSet:
				// Shop settings opens login with plain startActivity(), so unlike the other tiles
				// nothing resumes here after the user signs in.
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					if (userInfo == null) {
						// Without a loaded profile StoreSetActivity gets no extras; otherwise the
						// current shop name and logo URL go along.
						intent = new Intent(getActivity(), StoreSetActivity.class);
						startActivity(intent);
					} else {
						intent = new Intent(getActivity(), StoreSetActivity.class).putExtra("shop_name", userInfo.getShopName())
								.putExtra("logo", userInfo.getShopLogo());
						startActivity(intent);
					}
				}
				break;
			case R.id.llGeneralize:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestGeneralize);
				} else {
					// Same flag check as refreshShopInfo(), so the screen opened matches the label
					// shown: "true" opens MyTeamActivity, anything else PromotionActivity.
					if (!"true".equals(UserSession.getString("team"))) {
						intent = new Intent(context, PromotionActivity.class);
						startActivity(intent);
					} else {
						intent = new Intent(context, MyTeamActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.rlCustom:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestCustom);
				} else {
					intent = new Intent(context, CustomOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.rlOrder:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestOrder);
				} else {
					// The order list filter is passed through UserSession under "type" instead of
					// as an intent extra; each order tile writes its own negative value, and
					// onActivityResult() writes the same value for the same tile.
					UserSession.putInt("type", -1);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llAll:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestAllOrders);
				} else {
					UserSession.putInt("type", -4);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llDfk:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestPendingPay);
				} else {
					UserSession.putInt("type", -5);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llDfh:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestPendingShip);
				} else {
					UserSession.putInt("type", -3);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llDsh:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestPendingReceive);
				} else {
					UserSession.putInt("type", -2);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llYwc:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestReturned);
				} else {
					intent = new Intent(context, ReturnedOrderActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llMyAssets:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestMyAssets);
				} else {
					intent = new Intent(context, MyAssetsActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llGoodsAdd:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestGoodsAdd);
				} else {
					// Allowed when "allow_product" is "1" or when "ctype" is not 3; a missing
					// ctype reads as 0 and is allowed. Example: allow_product "0" with ctype 3
					// gets the permission toast, while allow_product "0" with ctype 2 opens
					// AddGoodsActivity.
					if ("1".equals(UserSession.getString("allow_product"))
							|| UserSession.getInt("ctype", 0) != 3) {
						intent = new Intent(context, AddGoodsActivity.class);
						startActivity(intent);
					} else {
						AppUtils.showToast("您没有此权限");
					}
				}
				break;
			case R.id.llCollection:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestCollection);
				} else {
					intent = new Intent(context, CollectionActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llProduct:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestProduct);
				} else {
					if ("1".equals(UserSession.getString("allow_product"))
							|| UserSession.getInt("ctype", 0) != 3) {
						intent = new Intent(context, GoodsAdminActivity.class);
						startActivity(intent);
					} else {
						AppUtils.showToast("您没有此权限");
					}
				}
				break;
			case R.id.llDepartment:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestDepartment);
				} else {
					// This tile opens MyPayActivity, and the store-preview tile below opens
					// MyPromotionActivity; onActivityResult() mirrors these same targets.
					intent = new Intent(context, MyPayActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llStorePreview:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestStorePreview);
				} else {
					intent = new Intent(context, MyPromotionActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llRecharge:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestRecharge);
				} else {
					intent = new Intent(context, MyRechargeActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.llSys:
				if (TextUtils.isEmpty(UserSession.getUserId())) {
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, requestSys);
				} else {
					intent = new Intent(context, WebGoodsActivity.class);
					intent.putExtra("urlStr", "https://m.mall.example/Home/Gift?isFromApp=1");
					startActivity(intent);
				}
				break;

			case R.id.llDistro:
				// Distributor and invite-code tiles check only the "clayer" value, not the user
				// id: "3" is refused with a toast, and any other value, including a missing one,
				// opens the screen.
				if ("3".equals(UserSession.getString("clayer"))) {
					AppUtils.showToast("您没有此权限");
				} else {
					intent = new Intent(getActivity(), DistrosActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.llYqm:
				if ("3".equals(UserSession.getString("clayer"))) {
					AppUtils.showToast("您没有此权限");
				} else {
					intent = new Intent(getActivity(), InviteCodeAdminActivity.class);// 邀请码
					startActivity(intent);
				}
				break;

			// Flash sale and employee tiles open their screens with no login or permission check.
			case R.id.llFlash:// 限时抢购
				intent = new Intent(getActivity(), FlashSaleActivity.class);
				startActivity(intent);
				break;

			case R.id.llMyEmployee:// 我的店员
				intent = new Intent(getActivity(), EmployeesAdminActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver added in onCreate(); Android throws IllegalArgumentException
		// for a receiver that is not registered, which is caught and printed, and the field is
		// nulled so a second call skips this block.
		AppUtils.log(">>>" + "广播注销l");
		if (null != shopEditReceiver) {
			try {
				getActivity().unregisterReceiver(shopEditReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			shopEditReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent;
		// Any other result code, such as a cancelled login, leaves the user on this tab.
		if (1 == resultCode) {
			if (!TextUtils.isEmpty(UserSession.getUserId())) {
				switch (requestCode) {
				case requestGeneralize:
					if (!"true".equals(UserSession.getString("team"))) {
						intent = new Intent(context, PromotionActivity.class);
						startActivity(intent);
					} else {
						intent = new Intent(context, MyTeamActivity.class);
						startActivity(intent);
					}
					break;
				case requestCustom:
					intent = new Intent(context, CustomOrderActivity.class);
					startActivity(intent);
					break;
				case requestOrder:
					UserSession.putInt("type", -1);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
					break;
				case requestAllOrders:
					UserSession.putInt("type", -4);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
					break;
				case requestPendingPay:
					UserSession.putInt("type", -5);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
					break;
				case requestPendingShip:
					UserSession.putInt("type", -3);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
					break;
				case requestPendingReceive:
					UserSession.putInt("type", -2);
					intent = new Intent(context, PlateformOrderActivity.class);
					startActivity(intent);
					break;
				case requestReturned:
					intent = new Intent(context, ReturnedOrderActivity.class);
					startActivity(intent);
					break;
				case requestMyAssets:
					intent = new Intent(context, MyAssetsActivity.class);
					startActivity(intent);
					break;
				case requestGoodsAdd:
					if ("1".equals(UserSession.getString("allow_product"))
							|| UserSession.getInt("ctype", 0) != 3) {
						intent = new Intent(context, AddGoodsActivity.class);
						startActivity(intent);
					} else {
						AppUtils.showToast("您没有此权限");
					}
					break;
				case requestSys:
					intent = new Intent(context, WebGoodsActivity.class);
					intent.putExtra("urlStr", "https://m.mall.example/Home/Gift?isFromApp=1");
					startActivity(intent);
					break;
				case requestCollection:
					intent = new Intent(context, CollectionActivity.class);
					startActivity(intent);
					break;
				case requestProduct:
					if ("1".equals(UserSession.getString("allow_product"))
							|| UserSession.getInt("ctype", 0) != 3) {
						intent = new Intent(context, GoodsAdminActivity.class);
						startActivity(intent);
					} else {
						AppUtils.showToast("您没有此权限");
					}
					break;
				case requestDepartment:
					intent = new Intent(context, MyPayActivity.class);
					startActivity(intent);
					break;
				case requestStorePreview:
					intent = new Intent(context, MyPromotionActivity.class);
					startActivity(intent);
					break;
				case requestRecharge:
					intent = new Intent(context, MyRechargeActivity.class);
					startActivity(intent);
					break;
				}
			}
		}
	}

	@Override
	public void onScrollYChanged(int y) {
		AppUtils.log("y>>>>" + y);
		// Negative y shows the head background; zero and positive y show the logo background
		// instead.
		if (y < 0) {
			bgHeadView.setVisibility(View.VISIBLE);
			bgLogoView.setVisibility(View.INVISIBLE);
		} else {
			bgHeadView.setVisibility(View.INVISIBLE);
			bgLogoView.setVisibility(View.VISIBLE);
		}
		if (y <= 0) {
			titleBar.setBackgroundColor(Color.argb(0, 241, 41, 56));
		} else if (y > 0 && y <= titleHeight) {
			// The float division keeps the fraction; integer division would jump straight from 0
			// to 255 at y equal to titleHeight.
			float scale = (float) y / titleHeight;
			float alpha = 255 * scale;
			titleBar.setBackgroundColor(Color.argb((int) alpha, 241, 41, 56));
		} else {
			titleBar.setBackgroundColor(Color.argb(255, 241, 41, 56));
		}
	}

	@Override
	public void onRefresh() {
		if (!TextUtils.isEmpty(UserSession.getUserId())) {
			loadUserInfo();
		} else {
			userInfo = null;
			refreshShopInfo();
		}

	}
}
