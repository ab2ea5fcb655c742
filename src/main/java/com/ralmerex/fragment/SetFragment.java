/*
 * Account and settings screen: a fragment whose rows open account pages, whose three toggles send
 * display and agent settings to a REST backend, and whose exit button logs the user out. What it
 * shows comes from UserSession, and refreshView is the one place that maps those session values
 * onto row visibility and toggle states. refreshView runs when the view is built, after each
 * toggle request finishes, after the logout token fetch succeeds, and whenever the
 * "czy.ACTION_SET" broadcast arrives. Toggle changes go through onCheckedChanged, which
 * ignoreToggleEvents mutes while refreshView sets states itself. Rows that need a login start
 * LoginActivity for a result and continue in onActivityResult.
 */
package com.ralmerex.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.udesk.UdeskSDKManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.ralmerex.home.BankSelectActivity;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.MusUsersEntity;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadState;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.set.AboutActivity;
import com.ralmerex.set.AddressAdminActivity;
import com.ralmerex.set.CartActivity;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.set.IncodeSetActivity;
import com.ralmerex.set.InviteCodeAdminActivity;
import com.ralmerex.set.ModifypwdActivity;
import com.ralmerex.set.PaymentPwdActivity;
import com.ralmerex.set.PriceSetActivity;
import com.ralmerex.set.SalesmanAdminActivity;
import com.ralmerex.set.SubscribesActivity;
import com.ralmerex.set.UserInfoActivity;
import com.example.online.BaseStateFragment;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is both the click listener for every row and the exit button and the checked-change
 * listener for all three toggles, so each handler tells its sources apart by view id or by
 * identity.
 */
public class SetFragment extends BaseStateFragment implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	private View rootView;
	private ImageView logoView;
	private TextView userNameView;
	private TextView accountView;
	private MusUsersEntity userEntity;
	private RelativeLayout personLayout;
	private RelativeLayout userInfoLayout;
	private RelativeLayout salesmanLayout;
	private RelativeLayout addressLayout;
	private RelativeLayout subscribeLayout;
	private RelativeLayout jjszLayout;
	private RelativeLayout yqmglLayout;
	private RelativeLayout cartLayout;
	private RelativeLayout collectionLayout;
	private RelativeLayout modifyPwdLayout;
	private RelativeLayout paymentPwdLayout;
	private RelativeLayout distroLayout;
	private RelativeLayout kfSetLayout;
	private RelativeLayout bankLayout;
	private RelativeLayout aboutLayout;
	private Button exitButton;
	private RelativeLayout showPriceLayout;
	private ToggleButton priceToggle;
	private RelativeLayout showFandianLayout;
	private ToggleButton fandianToggle;
	private ToggleButton kfDistroToggle;
	
	private RelativeLayout incodeLayout;
	/**
	 * 忽略togglebutton的事件
	 */
	private boolean ignoreToggleEvents=true;
	/**
	 * The ACTION_SET receiver is registered here, and onDestroy is the matching place that
	 * unregisters it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerLoginReceiver();
		show();
	}
	@SuppressLint("InlinedApi")
	@Override
	protected View createContentView() {

		// All rows are looked up and wired once. The toggle listeners are attached before
		// refreshView runs, and refreshView raises ignoreToggleEvents around its own setChecked
		// calls, so setting the initial states sends no requests.
		rootView = AppUtils
				.inflate(R.layout.fragment_main_set);
		logoView = rootView.findViewById(R.id.ivLogo);
		userNameView = rootView.findViewById(R.id.tvUserName);
		accountView = rootView.findViewById(R.id.tvAccount);
		kfSetLayout=rootView.findViewById(R.id.rlKfSet);
		
		personLayout = rootView.findViewById(R.id.rlPerson);
		personLayout.setOnClickListener(this);

		userInfoLayout = rootView
				.findViewById(R.id.rlUserInfo);
		userInfoLayout.setOnClickListener(this);

		salesmanLayout = rootView
				.findViewById(R.id.rlSalesmanAdmin);
		salesmanLayout.setOnClickListener(this);

		addressLayout = rootView
				.findViewById(R.id.rlAddressAdmin);
		addressLayout.setOnClickListener(this);

		subscribeLayout = rootView
				.findViewById(R.id.rlSubscribe);
		subscribeLayout.setOnClickListener(this);

		jjszLayout = rootView.findViewById(R.id.rlJjsz);
		jjszLayout.setOnClickListener(this);

		yqmglLayout = rootView.findViewById(R.id.rlYqmgl);
		yqmglLayout.setOnClickListener(this);

		cartLayout = rootView.findViewById(R.id.rlCart);
		cartLayout.setOnClickListener(this);

		collectionLayout = rootView.findViewById(R.id.rlScj);
		collectionLayout.setOnClickListener(this);

		modifyPwdLayout = rootView
				.findViewById(R.id.rlModifypwd);
		modifyPwdLayout.setOnClickListener(this);

		distroLayout = rootView.findViewById(R.id.rlDistro);
		distroLayout.setOnClickListener(this);
		//是否显示邀请码
		incodeLayout = rootView.findViewById(R.id.rlIncode);
		incodeLayout.setOnClickListener(this);
		
		

		exitButton = rootView.findViewById(R.id.btnExit);
		exitButton.setOnClickListener(this);

		paymentPwdLayout = rootView
				.findViewById(R.id.rlPaymentpwd);
		paymentPwdLayout.setOnClickListener(this);

		bankLayout = rootView.findViewById(R.id.rlBank);
		bankLayout.setOnClickListener(this);

		aboutLayout = rootView.findViewById(R.id.rlAbout);
		aboutLayout.setOnClickListener(this);
		
		kfSetLayout=rootView.findViewById(R.id.rlKfSet);
		//开发代理
		kfDistroToggle=rootView.findViewById(R.id.kfTBtn);
		kfDistroToggle.setOnCheckedChangeListener(this);
		showPriceLayout = rootView.findViewById(R.id.rlShowPrice);
		priceToggle=rootView.findViewById(R.id.mToggleButton);
		priceToggle.setOnCheckedChangeListener(this);
		showFandianLayout=rootView.findViewById(R.id.rlShowFandian);
		fandianToggle=rootView.findViewById(R.id.fanTbtn);
		fandianToggle.setOnCheckedChangeListener(this);
		// On API 19 and below, the three toggles get wrap-content size and a fixed 420-pixel left
		// margin, and all three share one LayoutParams object.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
			layoutParams.setMargins(420, 0, 0, 0);
			priceToggle.setLayoutParams(layoutParams);
			fandianToggle.setLayoutParams(layoutParams);
			kfDistroToggle.setLayoutParams(layoutParams);
		}
		refreshView();
		return rootView;
	}
	/**
	 * A non-empty user id counts as logged in. In that case the method shows the account-only rows
	 * and copies the stored flags into the toggles with events muted. Otherwise it hides those
	 * rows and leaves events muted.
	 */
	private void refreshView() {
		if (!TextUtils.isEmpty(UserSession.getUserId())) {
			ignoreToggleEvents=true;
			//邀请码显示控制
			if ("0".equals(UserSession.getString("is_inviteCode"))) {
				incodeLayout.setVisibility(View.VISIBLE);
			}else{
				incodeLayout.setVisibility(View.GONE);
			}
			exitButton.setVisibility(View.VISIBLE);
			showPriceLayout.setVisibility(View.VISIBLE);
			showFandianLayout.setVisibility(View.VISIBLE);
			AppUtils.log("isVisiblePrice>>>"+UserSession.getInt("isVisiblePrice", 0));
			// For example, with isVisiblePrice stored as 1, priceToggle becomes checked. Its
			// listener fires, but ignoreToggleEvents is still true, so modifyShowPrice is not
			// called.
			if (UserSession.getInt("isVisiblePrice", 0)==1) {
				priceToggle.setChecked(true);
			}else{
				priceToggle.setChecked(false);
			}
			if(UserSession.getInt("isShowflprice", 0)==1){
				fandianToggle.setChecked(true);
			}else{
				fandianToggle.setChecked(false);
			}
			//控制显示返点开关
			if(UserSession.getInt("isShowflpriceControll", 0)==1){
				showFandianLayout.setVisibility(View.VISIBLE);
			}else{
				showFandianLayout.setVisibility(View.GONE);
			}
			// The kfSet row appears only when "clayer" is the string "1".
			if ("1".equals(UserSession.getString("clayer"))) {
				kfSetLayout.setVisibility(View.VISIBLE);
			}else{
				kfSetLayout.setVisibility(View.GONE);
			}
			// allow_kfdistro is kept as the text "true" or "false", because modifyKfDistro stores
			// it with ""+flag, so a string comparison decides the toggle.
			if ("true".equals(UserSession.getString("allow_kfdistro"))) {
				kfDistroToggle.setChecked(true);
			}else{
				kfDistroToggle.setChecked(false);
			}
			// From here on, toggle changes made by the user reach onCheckedChanged and start
			// server requests.
			ignoreToggleEvents=false;
		} else {
			// Logged out: the flag stays true, so the hidden toggles cannot start requests.
			exitButton.setVisibility(View.GONE);
			showPriceLayout.setVisibility(View.GONE);
			showFandianLayout.setVisibility(View.GONE);
			kfSetLayout.setVisibility(View.GONE);
			//邀请码控制隐藏
			incodeLayout.setVisibility(View.GONE);
			ignoreToggleEvents=true;
		}
	}

	@Override
	public LoadState.LoadResult getLoadingState() {
		return LoadState.LoadResult.SUCCESS;
	}

	@Override
	public void onClick(View v) {
		// The network check comes before the switch. With no network, every row and the exit
		// button only show the not_network toast, including rows that open local pages.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		switch (v.getId()) {
		
		case R.id.rlAbout:// 关于我们
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.rlUserInfo:// 个人信息
			// A logged-out tap starts LoginActivity with requestCodeUserInfo, and onActivityResult
			// opens UserInfoActivity once login returns loginResultCode. The address, bank,
			// password and payment-password rows follow the same pattern with their own request
			// codes.
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class),requestCodeUserInfo);
			} else {
				startActivity(new Intent(context, UserInfoActivity.class));
			}
			break;
		case R.id.rlAddressAdmin:// 地址管理
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class),requestCodeAddress);
			} else {
				startActivity(new Intent(context, AddressAdminActivity.class));
			}
			break;

		case R.id.rlBank:// 银行卡管理
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class),requestCodeBank);
			} else {
				// The "flag" extra of "set" is also attached in onActivityResult, so both paths
				// open the bank screen the same way.
				startActivity(new Intent(context, BankSelectActivity.class).putExtra("flag", "set"));
			}
			break;

		// The cart, distro, incode, jjsz, person, salesman, collection, subscribe and invite-code
		// rows open directly, without a login check.
		case R.id.rlCart://购物车
			startActivity(new Intent(getActivity(), CartActivity.class));
			break;

		case R.id.rlDistro://代理
			startActivity(new Intent(getActivity(), DistrosActivity.class));
			break;
		case R.id.rlIncode:
			startActivity(new Intent(context, IncodeSetActivity.class));
			break;
		case R.id.rlJjsz:// 价格设置
			startActivity(new Intent(getActivity(), PriceSetActivity.class));
			break;

		case R.id.rlModifypwd:// 修改密码
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class), requestCodeModifyPwd);
			} else {
				startActivity(new Intent(context, ModifypwdActivity.class));
			}
			break;

		case R.id.rlPaymentpwd: {
			if (TextUtils.isEmpty(UserSession.getUserId())) {
				startActivityForResult(new Intent(context, LoginActivity.class),
						requestCodePaymentPwd);
			} else {
				startActivity(new Intent(context, PaymentPwdActivity.class));
			}
		}
			break;

		case R.id.rlPerson://个人中心
			startActivity(new Intent(getActivity(), UserInfoActivity.class));
			break;
		case R.id.rlSalesmanAdmin://业务员管理
			startActivity(new Intent(getActivity(), SalesmanAdminActivity.class));
			break;
		case R.id.rlScj://收藏夹
			startActivity(new Intent(getActivity(), CollectionActivity.class));
			break;

		case R.id.rlSubscribe://预订记单
			startActivity(new Intent(getActivity(), SubscribesActivity.class));
			break;

		case R.id.rlYqmgl://邀请码
			startActivity(new Intent(getActivity(), InviteCodeAdminActivity.class));
			break;
		case R.id.btnExit://退出
			// Logout runs only after the user confirms in the dialog. The positive button then
			// runs the teardown steps in order.
			new ConfirmDialog(context).builder().setMessage("确定要注销登录？").setPositiveText("退出")
					.setPositiveButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// createInstance must come before CookieSyncManager.getInstance(),
							// which requires an existing instance. The WebView cookies are then
							// removed, and sync flushes the removal.
							CookieSyncManager.createInstance(AppUtils.getContext());
							CookieManager cookieManager = CookieManager
									.getInstance();
							cookieManager.removeAllCookie();
							CookieSyncManager.getInstance().sync();
							// 断开客服连接
							UdeskSDKManager.getInstance().disConnectXmpp();
							// The user name is read before clear() and written back afterwards, so
							// it survives the wipe. The guide flag is likewise set to 1 again
							// after clear().
							String uName=UserSession.getString("userName");
							UserSession.clear(); // 清除用户登录信息
							UserSession.putInt("guide", 1);
							UserSession.putString("userName",uName );
							AppUtils.showToast("已退出登录");
							// 清除通知
							((NotificationManager) context
									.getSystemService(Context.NOTIFICATION_SERVICE))
									.cancelAll();
							// With the user's tokens cleared, a new client token is requested. Its
							// callbacks decide which screen comes next.
							fetchAccessToken();
						}
					}).show();

			break;

		default:
			break;
		}
	}
	/**
	 * 获取accessToken
	 */
	private void fetchAccessToken() {
		// The token comes from a form POST whose fields are supplied by getParams. The loading
		// dialog is dismissed first in both callbacks, so it closes on every outcome.
		LoadingDialog.show(context);
		String url = "https://api.shop.example/token";

		StringRequest postReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						AppUtils.log(">>>成功....");
						LoginInfo loginInfo = JsonUtils
								.fromJson(response, LoginInfo.class);
						// A response that does not parse into LoginInfo restarts the app at
						// WelcomeActivity, and every activity tracked by ActivityStack is
						// finished.
						if (loginInfo == null) {
							startActivity(new Intent(context, WelcomeActivity.class));
							ActivityStack.getInstance().finishAll();
						} else {
							// Only a success field equal to the string "true" counts. Then the new
							// tokens are stored, refreshView redraws the logged-out layout, three
							// broadcasts tell other screens to rebuild and reconfigure push, and
							// LoginActivity is opened.
							if("true".equals(loginInfo.getSuccess())){
								UserSession.putInt("isNew", 1);
								UserSession.setAccessToken(loginInfo.getAccess_token());
								UserSession.setRefreshToken(loginInfo.getRefresh_token());
								refreshView();
								context.sendBroadcast(new Intent(
										"czy.ACTION_SHOP_EDIT"));
								context.sendBroadcast(new Intent("czy.ACTION_HOME"));
								// 设置推送
								context.sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
								startActivity(new Intent(context, LoginActivity.class));
							}else{
								// On refusal, the server's message is shown if it has one, and the
								// app restarts at WelcomeActivity as in the null case.
								if (!TextUtils.isEmpty(loginInfo.getMessage())) {
									AppUtils.showToast(loginInfo.getMessage());
								}
								startActivity(new Intent(context, WelcomeActivity.class));
								ActivityStack.getInstance().finishAll();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						// Every network failure restarts at WelcomeActivity first. The checks
						// below only choose which message to show.
						startActivity(new Intent(context, WelcomeActivity.class));
						ActivityStack.getInstance().finishAll();
						if (error != null&&error.networkResponse!=null&&error.networkResponse.data!=null) {
							byte[] byteArray = error.networkResponse.data;
							AppUtils.log("strMsg>>>" + error);
							// The error body is decoded with the platform default charset. An
							// empty body gets the generic data_fail toast, and anything else goes
							// to JsonUtils.handleErrorResponse.
							if (TextUtils.isEmpty(new String(byteArray))) {
								AppUtils.showToastRes(R.string.data_fail);
							} else {
								AppUtils.log("strMsg>>>" + new String(byteArray));
								JsonUtils.handleErrorResponse(new String(byteArray));
							}
						}else{
							AppUtils.showToastRes(R.string.data_fail);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The request uses the client_credentials grant, so the token is issued for the
				// app rather than for a user.
				params.put("grant_type", "client_credentials");
				params.put("client_id",
						"YOUR_CLIENT_ID");
				params.put("client_secret",
						"YOUR_CLIENT_SECRET");
				return params;
			};

		};
		MyApplication.getInstance().addToRequestQueue(postReq);
	}
	/**
	 * 修改开发代理设置
	 * @param flag
	 */
	private void modifyKfDistro(final boolean flag) {
		// With no network, the method returns before the loading dialog appears and no request is
		// made. The boolean goes into the query string as "true" or "false".
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		} else {
			LoadingDialog.show(context);
		}
		String urlString = "https://api.shop.example/api/Users/UpdateAllowKfdistro?allow_kfdistro="+flag;
		StringRequest request = new StringRequest(Request.Method.POST, urlString,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (TextUtils.isEmpty(response)) {
							AppUtils.showToast("数据异常，设置失败");
						} else {
							AppUtils.log("返回结果：" + response);
							ResultMessage result = JsonUtils
									.fromJson(response,
											ResultMessage.class);
							if (result != null) {
								// The new value is stored only when Type equals "Success". The
								// server's Content text is shown whatever the type.
								if (result.getType() !=null&&result.getType().equals("Success")) {
									UserSession.putString("allow_kfdistro", ""+flag);
								}
								AppUtils.showToast(""+result.getContent());
							} else {
								AppUtils.showToast("数据异常，设置失败");
							}						
						}
						// refreshView runs after every response. If the setting was not stored, it
						// puts the toggle back. For example, the user switches it on and the
						// server replies with a type other than Success: allow_kfdistro stays
						// "false", so refreshView unchecks the toggle with events muted, and no
						// second request goes out.
						refreshView();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();
						AppUtils.showToast("数据异常，设置失败");
						refreshView();
						// A 401 sends the user to log in through LoginHelper. Other failures only
						// show the toast.
						if (error != null&&error.networkResponse!=null) {
							if (error.networkResponse.statusCode == 401) {
								LoginHelper.toLogin(context);
							}
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put(
						"Authorization",
						"Bearer "
								+ UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	
	/**
	 * 设置价格是否显示
	 * @param isCheck
	 */
	private void modifyShowPrice(final int isCheck){
		// isCheck is 1 or 0, as chosen in onCheckedChanged, and is sent as the isShowprice query
		// parameter.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		} else {
			LoadingDialog.show(context);
		}
		String urlString="https://api.shop.example/api/Users/modifyisshowprice?isShowprice="+isCheck;
		StringRequest request = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常，设置失败");
				} else {
					ResultData result=JsonUtils.fromJson(response, ResultData.class);
					// Only a parsed, successful result stores isVisiblePrice and broadcasts
					// ACTION_GOODS_INFO so goods screens redraw prices. The toast falls back to a
					// fixed failure text when parsing fails.
					if(result!=null&&result.isSuccess()){
						AppUtils.log("response>>>" + response);
						context.sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
						UserSession.putInt("isVisiblePrice", isCheck);//1表示由显示价格
					}
					AppUtils.showToast(result==null?"数据异常，设置失败":result.getMessage());
				}
				refreshView();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				AppUtils.showToast("数据异常，设置失败");
				// The session value is unchanged on error, so this refreshView returns the toggle
				// to its stored state.
				refreshView();
				if (error != null&&error.networkResponse!=null) {
					if (error.networkResponse.statusCode == 401) {
						LoginHelper.toLogin(context);
					}
				}
			}
		}){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+ UserSession.getToken());
				return headers;
			}};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	/**
	 * 设置返点是否显示
	 * @param isCheck 1表示显示
	 */
	private void modifyShowFandian(final int isCheck){
		// This method follows the same flow as modifyShowPrice, but stores isShowflprice and sends
		// it as the isShowflprice query parameter.
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		} else {
			LoadingDialog.show(context);
		}
		String urlString="https://api.shop.example/api/Users/modifyisshowflprice?isShowflprice="+isCheck;
		StringRequest request = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				if (TextUtils.isEmpty(response)) {
					AppUtils.showToast("数据异常，设置失败");
				} else {
					ResultData result=JsonUtils.fromJson(response, ResultData.class);
					// On success the value is stored before the broadcast is sent, and refreshView
					// below then reflects it.
					if(result!=null&&result.isSuccess()){
						AppUtils.log("response>>>" + response);
						UserSession.putInt("isShowflprice", isCheck);
						context.sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
					}
					AppUtils.showToast(result==null?"数据异常，设置失败":result.getMessage());
					
				}
				refreshView();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				AppUtils.showToast("数据异常，设置失败");
				refreshView();
				if (error != null&&error.networkResponse!=null) {
					// The status code is logged before the 401 check. Errors without a network
					// response are logged with no code.
					AppUtils.log("response>>>" + error.networkResponse.statusCode);
					if (error.networkResponse.statusCode == 401) {
						LoginHelper.toLogin(context);
					}
				}else{
					AppUtils.log("response>>>");
				}
			}
		}){

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+ UserSession.getToken());
				return headers;
			}};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle is matched by identity and checked on its own. The price and fandian toggles
		// map checked to 1 and unchecked to 0, while the kf toggle passes its boolean through.
		if (buttonView==priceToggle&&!ignoreToggleEvents) {
			if (isChecked) {
				modifyShowPrice(1);
			}else{
				modifyShowPrice(0);
			}
		}
		if (buttonView==fandianToggle&&!ignoreToggleEvents) {
			if (isChecked) {
				modifyShowFandian(1);
			}else{
				modifyShowFandian(0);
			}
		}
		if (buttonView==kfDistroToggle&&!ignoreToggleEvents) {
			modifyKfDistro(isChecked);
		}
	}
	public void registerLoginReceiver() {
		// The receiver is registered on the host activity, which exists from onCreate onward. It
		// listens only for ACTION_SET.
		IntentFilter filter = new IntentFilter();
		filter.addAction("czy.ACTION_SET");
		getActivity().registerReceiver(loginReceiver, filter);
	}

	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every ACTION_SET redraws the screen from the current session, which is how other
			// screens report a login or logout here.
			if (intent.getAction().equals(
					"czy.ACTION_SET")) {
				refreshView();
			}
		}
	};
	@Override
	public void onDestroy() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so it is caught here. Setting the field to null makes a second onDestroy
		// skip this block.
		if (loginReceiver != null) {
			AppUtils.log(">>>广播被取消了");
			try {
				getActivity().unregisterReceiver(loginReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			loginReceiver = null;
		}
		super.onDestroy();
	}
	/**
	 * Codes 1 to 5 tag the LoginActivity launches made from onClick. loginResultCode is the only
	 * result code that onActivityResult acts on.
	 */
	private final int requestCodeUserInfo=1;
	private final int requestCodeModifyPwd=2;
	private final int requestCodePaymentPwd=3;
	private final int requestCodeBank=4;
	private final int requestCodeAddress=5;
	private final int requestCodeSix=6;
	private final int requestCodeSeven=7;
	private final int requestCodeEight=8;
	private final int requestCodeNine=9;
	private final int requestCodeTen=10;
	private final int requestCodeEleven=11;
	private final int loginResultCode=1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For example, a logged-out tap on the bank row starts LoginActivity with code 4. If login
		// returns result code 1, BankSelectActivity opens with flag "set". Any other result code,
		// such as a cancelled login, opens nothing.
		if (loginResultCode==resultCode) {
			switch (requestCode) {
			case requestCodeUserInfo:
				startActivity(new Intent(context, UserInfoActivity.class));
				break;
			case requestCodeModifyPwd:
				startActivity(new Intent(context, ModifypwdActivity.class));	
				break;
			case requestCodePaymentPwd:
				startActivity(new Intent(context, PaymentPwdActivity.class));
				break;
			case requestCodeBank:
				startActivity(new Intent(context, BankSelectActivity.class).putExtra("flag", "set"));
				break;
			case requestCodeAddress:
				startActivity(new Intent(context, AddressAdminActivity.class));
				break;
			default:
				break;
			}
		}
	}

}
