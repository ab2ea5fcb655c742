/*
 * First step of password recovery: the user enters an account name, and sendVerifyCode posts a
 * signed request for a verification code. On a "Success" reply, the screen passes the name to
 * ResetPasswordActivity and closes. Views are set up through the base activity's initLayout and
 * initViews hooks, and initViews uses the inherited titleView and rightButton. From sending until
 * either Volley callback runs, the button is disabled and a loading dialog is shown, so repeated
 * taps are not delivered while a request is in flight.
 */
package com.example.online;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.SignUtils;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;

/**
 * 找回密码
 * 
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ClearEditText userNameInput;
	private Button nextStepButton;

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_forget_password);
	}

	@Override
	protected void initViews() {
		titleView.setText("忘记密码");
		rightButton.setVisibility(View.VISIBLE);
		userNameInput = findViewById(R.id.etUserName);

		nextStepButton = findViewById(R.id.btnNextStep);
		nextStepButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			sendVerifyCode();
			break;
		default:
			break;
		}
	}

	private void sendVerifyCode() {
		// Spaces are stripped wherever the name is used, so a name of only spaces counts as empty,
		// and the same stripped value is signed, sent and forwarded.
		if(TextUtils.isEmpty(userNameInput.getText().toString().replaceAll(" ", ""))){
			AppUtils.showToast("请输入账号名称");
			return;
		}

		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		

		/* 发送请求 */
		long timestamp = System.currentTimeMillis();
		// The signature is an MD5 over the parameter names and values joined in alphabetical order
		// (appkey, timestamp, user_name), followed by the secret. The query then carries that MD5
		// string uppercased.
		String sign = SignUtils.md5("appkeyYOUR_APP_KEYtimestamp" + timestamp + "user_name"+ userNameInput.getText().toString().replaceAll(" ", "") + "YOUR_APP_SECRET");
		
		// user_name is URL-encoded in the query but signed raw, so the server must verify against
		// the decoded value.
		final String query = "?user_name=" + Uri.encode(userNameInput.getText().toString().replaceAll(" ", "")) + "&appkey=YOUR_APP_KEY&timestamp="
				+ timestamp + "&sign=" + sign.toUpperCase();
		AppUtils.log(">>>" + query);
		nextStepButton.setEnabled(false);
		LoadingDialog.show(context);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,"https://api.shop.example/api/Smsverify/SendVerifyCode" + query,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				nextStepButton.setEnabled(true);
				LoadingDialog.dismiss();
				AppUtils.log(">>>成功...." + response);
				if (!TextUtils.isEmpty(response)) {
					ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
					if (result != null) {
						if ("Success".equals(result.getType())) {
							Intent intent = new Intent(context, ResetPasswordActivity.class);
							intent.putExtra("user_name", userNameInput.getText().toString().replaceAll(" ", ""));
							startActivity(intent);
							finish();
						} else {
							AppUtils.showToast(result.getContent());
						}
					} else {
						AppUtils.showToastRes(R.string.data_fail);
					}
				} else {
					AppUtils.showToastRes(R.string.data_fail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				nextStepButton.setEnabled(true);
				LoadingDialog.dismiss();
				// No networkResponse means no reply reached the app, so it is shown as a network
				// problem; a reply with a body is shown as a data failure.
				if (error == null) {
					AppUtils.showToastRes(R.string.data_fail);
				} else if (error.networkResponse == null) {
					AppUtils.showToastRes(R.string.abnormal_network);
				} else if (error.networkResponse.data == null) {
					AppUtils.showToastRes(R.string.abnormal_network);
				} else {
					AppUtils.showToastRes(R.string.data_fail);
				}
			}
		});
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}
}
