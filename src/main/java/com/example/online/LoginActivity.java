/*
 * Login screen, with login gated behind an update check. If it is brought to the front of an
 * existing task, it finishes at once. Otherwise initViews restores saved credentials, jumping
 * straight to WelcomeActivity when a password is stored, and starts UpdateManager; its three
 * callbacks decide whether to auto-login with the saved name and password. doLogin posts a
 * password-grant token request, and on success saves the name and hashed password in UserSession
 * and broadcasts refresh actions. updateState, set by onUpdateAvailable, blocks manual login while
 * a forced update is pending; permission results with code 2 resume the update download, and code
 * 3 places the hotline call.
 */
package com.example.online;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.SignUtils;
import com.ralmerex.util.UpdateManager;
import com.ralmerex.util.UserSession;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.service.DownloadUpdateService;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseFragmentActivity implements UpdateManager.UpdateListener {
	private ClearEditText userNameInput;
	private ClearEditText passwordInput;
	private String userName;
	private String password;
	
	/**热线号码*/
	private final String hotlineNumber="400-000-0000";
	
	/** 联系人查询字段 **/
	private static final String[] CONTACT_PROJECTION = {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	/** 不强制升级 **/
	private static final int MODE_DEFAULT = 0;
	/** 强制升级 **/
	private static final int MODE_FORCE = 1;
	/** 默认升级模式 **/
	private final int defaultMode = MODE_FORCE;

	/**
	 * Update mode from the last onUpdateAvailable; it stays 0 (MODE_DEFAULT) when no update was
	 * offered, and MODE_FORCE blocks the login button.
	 */
	private int updateState;
	/**
	 * Kept so the code-2 permission result can start the download after the user grants storage
	 * access.
	 */
	private String updateUrl;

	/**
	 * Captured when a login is sent, then read by getParams when Volley builds the body and saved
	 * on success, so edits made after tapping don't change what is submitted or stored.
	 */
	private String pendingUserName;
	private String pendingPassword;
	private int savedFlag;
	/**
	 * Cleared in initLayout when the activity closes itself, so fillSavedCredentials then skips
	 * filling the fields and the Welcome redirect.
	 */
	private boolean firstLaunch = true;

	@Override
	protected void initLayout() {
		// 从已有任务栈中被带到前台时直接关闭
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			AppUtils.log("LoginActivity>>>finish");
			finish();
			firstLaunch = false;
		} else {
			setContentView(R.layout.aty_login);
			if (extras != null) {
				savedFlag = extras.getInt("flag");
				AppUtils.log("flag>>>" + savedFlag);
			}
			requestStoragePermission();
		}
	}

	/**
	 * 请求存储卡权限
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1 has no case in onRequestPermissionsResult, so its result falls to the
			// default branch.
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		}
	}

	@Override
	protected void initViews() {
		rightButton.setVisibility(View.VISIBLE);
		userNameInput = findViewById(R.id.etUserName);
		passwordInput = findViewById(R.id.etPassword);
		fillSavedCredentials();
		// UpdateManager reports back through one of the three listener callbacks below, and each
		// of them may start an automatic login.
		new UpdateManager(context, this).checkUpdate();
	}


	/**
	 * 从本地读取用户账户信息，获得上次成功登录到账户
	 */
	protected void fillSavedCredentials() {
		// userName is read before the firstLaunch check, but password only on a first launch, so
		// on a repeat entry password stays unset and the update callbacks don't auto-login.
		userName = UserSession.getString("userName");
		if (!firstLaunch) {
			AppUtils.log("LoginActivity>>>多次进入");
		} else {
			// 不匹配Activity启动标志位
			if (!TextUtils.isEmpty(userName)) {
				userNameInput.setText(userName);
			}
			password = UserSession.getString("password");
			if (!TextUtils.isEmpty(password)) {
				passwordInput.setText(password);
				// 已保存密码，直接进入欢迎页
				startActivity(new Intent(context, WelcomeActivity.class));
				finish();				
			} else {
				passwordInput.setText("");
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			// While a forced update is pending, manual login is refused; MODE_DEFAULT or no update
			// lets it through.
			if (updateState == MODE_FORCE) {
				AppUtils.showToast("请先完成版本更新再登录！");
			} else {
				doLogin();
			}
			break;
		case R.id.tvRegister:
			startActivity(new Intent(context, RegisterInfoActivity.class));
			break;
		case R.id.tvFPass:
			startActivity(new Intent(context, ForgetPasswordActivity.class));
			break;
		case R.id.llPhone:
			// The dialog's positive button places the call. On Android M and above without
			// CALL_PHONE, it requests that permission with code 3 instead, and
			// onRequestPermissionsResult places the call once it is granted.
			new ConfirmDialog(context).builder().setTitle("温馨提示").setMessage("是否拨打该热线电话"+hotlineNumber).setPositiveText("拨打").setPositiveButton(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission(Manifest.permission.CALL_PHONE) != android.content.pm.PackageManager.PERMISSION_GRANTED){
							requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 3);						
						}else{
							try {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+hotlineNumber));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								AppUtils.showToastRes(R.string.not_call_phone);
								e.printStackTrace();
							}
						}
					}else{
						try {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+hotlineNumber));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (Exception e) {
							AppUtils.showToastRes(R.string.not_call_phone);
							e.printStackTrace();
						}
					}
				}
			}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Called from the login button and from the update callbacks; in the latter case the fields
	 * hold the values restored by fillSavedCredentials. Each check returns early with a toast, so
	 * no request is sent on empty input or without network.
	 */
	private void doLogin() {
		// 空判断
		if (TextUtils.isEmpty(userNameInput.getText().toString())) {
			AppUtils.showToast("请输入用户名！");
			return;
		}
		if (TextUtils.isEmpty(passwordInput.getText().toString())) {
			AppUtils.showToast("请输入密码！");
			return;
		}
		/* 判断网络连接是否有效 */
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}

		/* 发送请求 */
		pendingUserName = userNameInput.getText().toString();
		pendingPassword = passwordInput.getText().toString();
		// 未加密的密码先做MD5
		if (pendingPassword.length() != 32 || !pendingPassword.equals(password)) {
			pendingPassword = SignUtils.md5(passwordInput.getText().toString());
		}
		// Auto-login can run after fillSavedCredentials has already called finish for the Welcome
		// redirect; this stops the request in that case.
		if(isFinishing()){
			AppUtils.log(">>>已关闭");
			return;
		}
		LoadingDialog.show(context);
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/token", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				AppUtils.log(">>>成功...." + response);
				LoginInfo loginStatus = JsonUtils.parseLoginInfo(response);
				// success is compared as the string "true", so any other value, including a
				// missing one, goes to the failure toast.
				if ("true".equals(loginStatus.getSuccess())) {
					AppUtils.showToast("登录成功");
					// 保存登录状态
					UserSession.putInt("isNew", 1);
					UserSession.putString("userName", pendingUserName);
					UserSession.putString("password", pendingPassword);
					sendBroadcast(new Intent("czy.ACTION_CART"));
					sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
					sendBroadcast(new Intent("czy.ACTION_GOODS_INFO"));
					sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
					sendBroadcast(new Intent("czy.ACTION_HOME"));
					sendBroadcast(new Intent("czy.ACTION_SET"));
					
					setResult(1);
					finish();

					return;
				} else {
					if (!TextUtils.isEmpty(loginStatus.getMessage())) {
						AppUtils.showToast(loginStatus.getMessage());
					} else {
						AppUtils.showToast("登录失败");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				if (error == null) {
					AppUtils.showToastRes(R.string.abnormal_network);
				} else if (error.networkResponse == null) {
					AppUtils.showToastRes(R.string.abnormal_network);
				} else if (error.networkResponse.data == null) {
					AppUtils.showToastRes(R.string.abnormal_network);
				} else {
					// The error body is decoded with the platform default charset; a non-empty
					// body is passed to JsonUtils.handleErrorResponse for display.
					String strMsg = new String(error.networkResponse.data);
					AppUtils.log("strMsg>>>" + error);
					if (TextUtils.isEmpty(strMsg)) {
						AppUtils.showToastRes(R.string.abnormal_network);
					} else {
						AppUtils.log("strMsg>>>" + strMsg);
						JsonUtils.handleErrorResponse(new String(error.networkResponse.data));
					}
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				// Form body of the token request. The "" + prefix turns each value into a string,
				// with null becoming "null".
				Map<String, String> map = new HashMap<String, String>();
				map.put("grant_type", "password");
				map.put("username", "" + pendingUserName);
				map.put("password", "" + pendingPassword);
				map.put("ClientId", "" + AppUtils.getClientId());
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

	@Override
	public void onUpdateAvailable(String updateUrl, int mode) {
		this.updateUrl = updateUrl;
		this.updateState = mode;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			} else {
				// 启动下载升级服务
				AppUtils.log(">>>启动服务");
				Intent intent = new Intent(getApplicationContext(), DownloadUpdateService.class);
				intent.putExtra("url", updateUrl);
				startService(intent);
				if (mode == MODE_DEFAULT && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
					doLogin();
				}
			}
		} else {
			// 启动下载升级服务
			AppUtils.log(">>>启动服务");
			Intent intent = new Intent(getApplicationContext(), DownloadUpdateService.class);
			intent.putExtra("url", updateUrl);
			startService(intent);
			if (mode == MODE_DEFAULT && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
				doLogin();
			}
		}
	}

	@Override
	public void onUpdateCheckPassed() {
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			doLogin();
		}
	}

	@Override
	public void onUpdateCheckFailed() {
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			doLogin();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		AppUtils.log(">>>权限服务");
		switch (requestCode) {
		
		//储存权限
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 启动下载升级服务
				AppUtils.log(">>>启动服务");
				Intent intent = new Intent(this, DownloadUpdateService.class);
				intent.putExtra("url", updateUrl);
				startService(intent);
				if (updateState == MODE_DEFAULT && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
					doLogin();
				}
			} else {// Permission was denied or request was cancelled
				AppUtils.showToast("更新失败，请在设置中打开读写权限！");
			}
			break;
			
		
        //打电话权限
		case 3:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				
				// Checks the permission again before calling, re-requesting under code 3 if it is
				// still missing.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != android.content.pm.PackageManager.PERMISSION_GRANTED){
					requestPermissions(new String[] { Manifest.permission.CALL_PHONE }, 3);
				}else{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {// Permission was denied or request was cancelled
				AppUtils.showToastRes(R.string.not_call_phone);
				
			}
			break;

		default:
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppUtils.log(">>>onSaveInstanceState");
		// Writes flag 1 into the saved state; initLayout reads a "flag" int from extras into
		// savedFlag.
		outState.putInt("flag", 1);
	}

	// 返回到LoginActivity
	@Override
	protected void onNewIntent(Intent intent) {
		// When the existing instance is reused, the name field is refreshed from UserSession, so a
		// name saved elsewhere shows up here.
		if (intent != null) {
			userName = UserSession.getString("userName");
			if (!TextUtils.isEmpty(userName)) {
				userNameInput.setText(userName);
			}
		}
		super.onNewIntent(intent);
	}

}
