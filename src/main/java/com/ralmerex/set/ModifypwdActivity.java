/*
 * Changes the login password through one form: old password, new password and a repeat of the new
 * one. Input is checked locally first: the new password must be 6 to 18 characters and both new
 * entries must match. It is then posted with the user id under a bearer token. A "Success" reply
 * closes the screen. A 401 sends the user to login. There is no initial fetch, so loadData shows
 * the form straight away.
 */
package com.ralmerex.set;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class ModifypwdActivity extends BaseActivity2 implements View.OnClickListener{
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText rePasswordInput;
	private Button submitButton;
	@Override
	protected void initViews(View view) {
		oldPasswordInput = view.findViewById(R.id.etPassword);
		newPasswordInput = view.findViewById(R.id.etNewPassword);
		rePasswordInput = view.findViewById(R.id.etRePassword);
		submitButton = view.findViewById(R.id.btnOk);
		submitButton.setOnClickListener(this);
	}
	/**
	 * Checks run in order and stop at the first failure: network, then minimum length, maximum
	 * length, and match. For example, "abc12" (5 chars) stops at the minimum check, and a 19-char
	 * entry stops at the maximum. The old password is not checked locally.
	 */
	private void submitModify(){
		if (!AppUtils.isNetworkAvailable()){
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		if (newPasswordInput.getText().toString().length() < 6){
			AppUtils.showToast("请输至少6个字符长度的密码！");
			return;
		}
		if (newPasswordInput.getText().toString().length() > 18){
			AppUtils.showToast("设置的密码过长，请控制在18个字符以内");
			return;
		}
		if (!rePasswordInput.getText().toString().equals(newPasswordInput.getText().toString())){
			AppUtils.showToast("两次输入的新密码不一样！");
			return;
		}
		
		// The dialog is shown only after every check passes, so each early return leaves no dialog
		// to dismiss.
		LoadingDialog.show(context);
		// Passwords are sent in the form body
		final String oldPassword = oldPasswordInput.getText().toString();
		final String newPassword = newPasswordInput.getText().toString();
		StringRequest request = new StringRequest(Method.POST,
				"https://api.shop.example/api/Users/Modifypwd", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				if (!TextUtils.isEmpty(response)){
					AppUtils.log("返回结果：" + response);
					ResultMessage msg = JsonUtils
							.fromJson(response, ResultMessage.class);
					// Only "Success" closes the screen; the server message is toasted in both
					// cases so a wrong old password is reported to the user.
					if ("Success".equals(msg.getType())){
						finish();
					}
					AppUtils.showToast(msg.getContent());
				} else{
					// An empty body gets its own password-failure text rather than the shared
					// data_fail string.
					AppUtils.showToast("修改密码失败");
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();

				if (error == null || error.networkResponse == null) {
					AppUtils.showToastRes(R.string.data_fail);
				} else {
					// 401 means the token was rejected, so the user is sent to login instead of
					// getting a toast.
					if (error.networkResponse.statusCode == 401){
						LoginHelper.toLogin(context);
					}
					else
						AppUtils.showToastRes(R.string.data_fail);
				}
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", UserSession.getUserId());
				params.put("oldpwd", oldPassword);
				params.put("newpwd", newPassword);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			submitModify();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		titleView.setText("密码修改");
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View v = AppUtils.inflate(R.layout.aty_modify_pwd);
		initViews(v);
		return v;
	}

	@Override
	protected View createEmptyView() {
		// Returns null because this page never reaches an empty state.
		return null;
	}

	@Override
	protected void loadData() {
		// No data is fetched, so the form is shown immediately.
		showContentView();
	}

}
