/*
 * Resets the payment password using an SMS verification code. One button requests the code; a
 * successful send disables that button and starts a 60-second resend countdown on the handler. The
 * submit button checks for a 6-digit numeric password, a matching repeat and a 6-digit numeric
 * code, then posts them with the user id. Both requests use a bearer token, and a 401 sends the
 * user to login. onDestroy removes any pending tick so the countdown stops with the screen.
 */
package com.ralmerex.set;

import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class PaymentPwdActivity extends BaseActivity2 implements
		View.OnClickListener {

	private EditText newPasswordInput;
	private EditText rePasswordInput;
	private EditText verifyCodeInput;
	private TextView sendCodeButton;
	private Button submitButton;
	/**
	 * Created with the activity, so countdownTask runs on the thread that built it and may touch
	 * the views.
	 */
	Handler handler = new Handler();
	/**
	 * Seconds left before a resend is allowed. It is counted down by countdownTask and set back to
	 * 60 when it reaches zero.
	 */
	private int countdownSeconds = 60;

	@Override
	protected void initViews(View view) {
		verifyCodeInput = view.findViewById(R.id.etSmsverify);
		sendCodeButton = view.findViewById(R.id.tvSmsverify);
		newPasswordInput = view.findViewById(R.id.etNewPassword);
		rePasswordInput = view.findViewById(R.id.etRePassword);
		sendCodeButton.setOnClickListener(this);
		submitButton = view.findViewById(R.id.btnOk);
		submitButton.setOnClickListener(this);
	}

	private void submitPaymentPwd() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		// Both the length and the digits test must pass, so "12345a" or "1234567" is rejected; an
		// empty entry fails on length even though isDigitsOnly accepts it.
		if (newPasswordInput.getText().toString().length() != 6
				|| !TextUtils.isDigitsOnly(newPasswordInput.getText().toString())) {
			AppUtils.showToast("请输入6位数字作为密码！");
			return;
		}

		if (!rePasswordInput.getText().toString()
				.equals(newPasswordInput.getText().toString())) {
			AppUtils.showToast("两次输入的密码不一样！");
			return;
		}
		// The code is checked the same way as the password: exactly six digits.
		if (verifyCodeInput.getText().toString().length() != 6
				|| !TextUtils.isDigitsOnly(verifyCodeInput.getText().toString())) {
			AppUtils.showToast("输入验证码格式错误");
			return;
		}
		LoadingDialog.show(context);
		
		// The values are captured once after validation, so getParams sends exactly what was
		// checked.
		final String newPassword = newPasswordInput.getText().toString();
		final String verifyCode = verifyCodeInput.getText().toString();
		StringRequest request = new StringRequest(Method.POST,
				"https://api.shop.example/api/Users/ModifyCashPwd", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log("返回结果：" + response);
							ResultMessage msg = JsonUtils
									.fromJson(response, ResultMessage.class);
							if ("Success".equals(msg.getType())) {
								finish();
							}
							AppUtils.showToast(msg.getContent());
						} else {
							AppUtils.showToastRes(R.string.data_fail);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();

						if (error == null || error.networkResponse == null) {
							AppUtils.showToastRes(R.string.data_fail);
						} else {

							if (error.networkResponse.statusCode == 401) {
								LoginHelper.toLogin(context);
							} else
								AppUtils.showToastRes(R.string.data_fail);
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", UserSession.getUserId());
				// Only the new password and the SMS code are sent; there is no old payment
				// password on this form.
				params.put("newpwd", newPassword);
				params.put("verifycode", verifyCode);
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

	private void sendVerifyCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		// The user id goes in the query string even though the request is a POST with no form
		// parameters.
		String params = "?user_id=" + UserSession.getUserId();
		StringRequest request = new StringRequest(Method.POST,
				"https://api.shop.example/api/Smsverify/SendVerifyCode" + params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log("返回结果：" + response);
							ResultMessage msg = JsonUtils
									.fromJson(response, ResultMessage.class);
							// The countdown only starts on a "Success" reply; on failure the
							// button stays enabled so the user can retry at once.
							if ("Success".equals(msg.getType())) {
								// The label shows the full count before the first tick, for
								// example "60秒后重发", and it changes to 59 one second later.
								sendCodeButton.setText(countdownSeconds
										+ "秒后重发");
								sendCodeButton.setEnabled(false);
								sendCodeButton.setTextColor(ContextCompat.getColor(context,
										R.color.white));
								sendCodeButton
										.setBackgroundResource(R.color.txt_xian_gray);
								// The first tick is scheduled one second out, and each tick then
								// schedules the next itself.
								handler.postDelayed(countdownTask, 1000L);
							}

							AppUtils.showToast(msg.getContent());
						} else {
							AppUtils.showToastRes(R.string.data_fail);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LoadingDialog.dismiss();

						if (error == null || error.networkResponse == null) {
							AppUtils.showToastRes(R.string.data_fail);
						} else {
							if (error.networkResponse.statusCode == 401) {
								LoginHelper.toLogin(context);
							} else
								AppUtils.showToastRes(R.string.data_fail);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization",
						"Bearer " + UserSession.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueue(request);
	}

	// Ticks the resend countdown once per second and re-enables the button at zero
	Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			// Counts down once per run; starting at 60, the 60th run reaches zero and stops
			// rescheduling.
			countdownSeconds--;
			sendCodeButton.setText(countdownSeconds + "秒后重发");
			if (countdownSeconds == 0) {
				sendCodeButton.setEnabled(true);
				sendCodeButton.setText("获取验证码");
				sendCodeButton.setTextColor(ContextCompat.getColor(context,
						R.color.txt_red));
				sendCodeButton
						.setBackgroundResource(R.drawable.bg_selector);
				// Resetting here means the next successful send counts from 60 again.
				countdownSeconds = 60;
			} else {
				handler.postDelayed(this, 1000L);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			submitPaymentPwd();
			break;
		case R.id.tvSmsverify:
			sendVerifyCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData() {
		titleView.setText("重置支付密码");
		rightButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected View createContentView() {
		View v = AppUtils.inflate(R.layout.aty_payment_pwd);
		initViews(v);
		return v;
	}

	@Override
	protected View createEmptyView() {
		return null;
	}

	@Override
	protected void loadData() {
		showContentView();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending tick so it cannot update the button after the activity is gone.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
