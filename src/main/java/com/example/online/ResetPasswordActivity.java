/*
 * Drives the password-reset screen for the account passed in the "user_name" extra. The user asks
 * for an SMS code, types the new password twice and enters the code, and the screen sends these to
 * the server. A shared Handler runs countdownTask once a second to keep the resend button disabled
 * for 60 seconds. The countdown starts when the views are set up and starts again after each
 * successful send. sendVerifyCode and resetPassword each disable their button and show a loading
 * dialog before queueing a Volley POST, and both listeners of each request re-enable the button
 * and dismiss the dialog.
 */
package com.example.online;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.SignUtils;
import com.ralmerex.util.UserSession;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	// 获取验证码
	private TextView smsCodeButton;
	// 输入新密码
	private ClearEditText newPasswordInput;
	// 再次输入新密码
	private ClearEditText confirmPasswordInput;
	// 输入验证码
	private ClearEditText smsCodeInput;
	// 下一步按钮
	private Button nextStepButton;

	// 用户帐号
	private String userName;

	/**
	 * 设置页面内容
	 */
	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_reset_pwd);
	}

	/**
	 * 初始化
	 */
	@Override
	protected void initViews() {

		titleView.setText("重置登录密码");
		backButton.setVisibility(View.VISIBLE);
		// Read once here; both requests and the saved login name use this value.
		userName = getIntent().getStringExtra("user_name");

		smsCodeInput = findViewById(R.id.etSmsverify);
		smsCodeButton = findViewById(R.id.tvSmsverify);
		newPasswordInput = findViewById(R.id.etNewPassword);
		confirmPasswordInput = findViewById(R.id.etRePassword);
		nextStepButton = findViewById(R.id.btnNextStep);

		nextStepButton.setOnClickListener(this);
		smsCodeButton.setOnClickListener(this);

		smsCodeButton.setText(countdownSeconds + "秒后重发");
		smsCodeButton.setEnabled(false); // 设置不可点击
		smsCodeButton.setTextColor(ContextCompat.getColor(context, R.color.white));// 设置字体颜色
		smsCodeButton.setBackgroundResource(R.color.txt_xian_gray);// 设置背景色
		// The button starts disabled in grey and the first tick is one second away, so resending
		// is not possible for the first 60 seconds after the screen opens.
		handler.postDelayed(countdownTask, 1000);
	}

	/**
	 * 监听按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnNextStep: // 下一步按钮
			resetPassword();
			break;

		case R.id.tvSmsverify: // 发送验证码

			sendVerifyCode();

			break;
		}
	}

	/**
	 * Created while the activity is built, so countdownTask runs on that thread and can update the
	 * button directly.
	 */
	Handler handler = new Handler();

	// 秒数
	private int countdownSeconds = 60;

	// 刷新任务
	Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Each tick decrements before showing the value, so starting from 60 the first tick
			// shows 59 and the sixtieth tick reaches 0.
			countdownSeconds--;
			smsCodeButton.setText(countdownSeconds + "秒后重发");
			// At zero the button is restored and the counter is reset to 60 without posting again,
			// which ends the loop; otherwise the runnable posts itself again one second later.
			if (countdownSeconds == 0) {
				smsCodeButton.setEnabled(true);
				smsCodeButton.setText("获取验证码");
				smsCodeButton.setTextColor(ContextCompat.getColor(context, R.color.txt_red));// 设置字体颜色
				smsCodeButton.setBackgroundResource(R.drawable.bg_selector);// 设置背景色
				countdownSeconds = 60;
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * 发送验证码
	 */
	private void sendVerifyCode() {
		// 检查网络连接
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}

		long timestamp = System.currentTimeMillis();

		// The MD5 covers the parameter names and values in a fixed order (appkey, timestamp,
		// user_name), followed by the app secret. The query below must carry the same timestamp
		// and user name, and the digest is sent upper-cased.
		String sign = SignUtils.md5("appkey" + "YOUR_APP_KEY" + "timestamp" + timestamp + "user_name" + userName + "YOUR_APP_SECRET");

		StringBuilder params = new StringBuilder();
		params.append("?");
		params.append("user_name=" + Uri.encode(userName));
		params.append("&appkey=YOUR_APP_KEY");
		params.append("&timestamp=" + timestamp);
		params.append("&sign=" + sign.toUpperCase());
		String paramsString = params.toString();
		AppUtils.log(">>>" + paramsString);

		// The parameters travel in the URL query even though the method is POST.
		final StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example" + "/api/Smsverify/SendVerifyCode" + paramsString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// The button is re-enabled before the result is checked. A "Success" type disables
				// it again and restarts the countdown, and any other outcome leaves it clickable.
				smsCodeButton.setEnabled(true);
				LoadingDialog.dismiss();// 关闭提交请求进度条

				AppUtils.log(">>>成功...." + response);
				if (!TextUtils.isEmpty(response)) {
					ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
					if (result == null) {
						AppUtils.showToast("请求发送验证码失败！");
					} else {
						if ("Success".equals(result.getType())) {
							smsCodeButton.setText(countdownSeconds + "秒后重发");
							smsCodeButton.setEnabled(false);
							smsCodeButton.setTextColor(ContextCompat.getColor(context, R.color.white));// 设置字体颜色
							smsCodeButton.setBackgroundResource(R.color.txt_xian_gray);// 设置背景色
							handler.postDelayed(countdownTask, 1000);
						}
						// The server message is shown for success and failure alike; the
						// empty-string prefix turns a null content into the text "null".
						AppUtils.showToast("" + result.getContent());
					}
				} else {
					AppUtils.showToast("请求发送验证码失败！");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// No response, or a response without data, gives the abnormal-network toast; a
				// null error, or a response with data, gives the generic failure toast.
				smsCodeButton.setEnabled(true);
				LoadingDialog.dismiss();// 关闭提交请求进度条
				// 是否为null
				if (error == null) {
					AppUtils.showToastRes(R.string.data_fail);
				} else if (error.networkResponse == null) {
					AppUtils.showToastRes(R.string.abnormal_network);// 数据异常
				} else if (error.networkResponse.data == null) {
					AppUtils.showToastRes(R.string.abnormal_network);// 数据异常
				} else {
					AppUtils.showToastRes(R.string.data_fail);// 获取数据失败
				}
			}
		});

		// 加载进度条
		smsCodeButton.setEnabled(false);
		// The button was disabled just before this so a second tap cannot send another request
		// while one is running; both listeners enable it again.
		LoadingDialog.show(context);
		MyApplication.getInstance().addToRequestQueue(request);
	}

	/**
	 * 重置密码
	 */
	private void resetPassword() {

		// 检查网络连接
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}

		// Checks run in order (length, match, code format), and only the first rule that fails is
		// reported; a 5- or 19-character password is rejected, while 6 through 18 characters pass.
		if (newPasswordInput.getText().toString().length() < 6 || newPasswordInput.getText().toString().length() > 18) {
			AppUtils.showToast("请输入6~18位的登录密码！");
			return;
		}

		if (!confirmPasswordInput.getText().toString().equals(newPasswordInput.getText().toString())) {
			AppUtils.showToast("两次输入的密码不一样！");
			return;
		}

		// The code must be exactly six characters and all digits: "123456" passes, while "12345a"
		// and "12345" are rejected.
		if (smsCodeInput.getText().toString().length() != 6 || !TextUtils.isDigitsOnly(smsCodeInput.getText().toString())) {
			AppUtils.showToast("输入验证码格式错误");
			return;
		}

		StringBuilder params = new StringBuilder();
		params.append("?");
		params.append("user_name=" + Uri.encode(userName));
		// The password is URI-encoded like the user name; the code is not, because it was already
		// checked to be digits only.
		params.append("&user_pwd=" + Uri.encode(newPasswordInput.getText().toString()));
		params.append("&verifycode=" + smsCodeInput.getText().toString());
		String paramsString = params.toString();
		AppUtils.log(">>>?user_name=" + userName);

		final StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example" + "/api/Users/ForgetPassword" + paramsString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				nextStepButton.setEnabled(true);
				LoadingDialog.dismiss();// 关闭提交请求进度条

				AppUtils.log(">>>成功...." + response);
				if (!TextUtils.isEmpty(response)) {
					ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
					if (result == null) {
						AppUtils.showToastRes(R.string.data_fail);
					} else {
						// On success the activity finishes, the account name is saved under
						// "userName" in UserSession and the login screen opens; the toast below
						// still shows the server message.
						if ("Success".equals(result.getType())) {

							finish();
							UserSession.putString("userName", userName);// 帐号保存到sp
							Intent intent = new Intent(context, LoginActivity.class);
							startActivity(intent);
						}

						AppUtils.showToast(result.getContent());
					}
				} else {
					AppUtils.showToastRes(R.string.data_fail);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				nextStepButton.setEnabled(true);
				LoadingDialog.dismiss();// 关闭提交请求进度条
				// 是否为null
				if (error == null) {
					AppUtils.showToastRes(R.string.data_fail);
				} else if (error.networkResponse == null) {
					AppUtils.showToastRes(R.string.abnormal_network);// 数据异常
				} else if (error.networkResponse.data == null) {
					AppUtils.showToastRes(R.string.abnormal_network);// 数据异常
				} else {
					AppUtils.showToastRes(R.string.data_fail);// 获取数据失败
				}
			}
		});

		// 加载进度条
		nextStepButton.setEnabled(false);
		LoadingDialog.show(context);
		MyApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void onDestroy() {
		// Removing the pending tick stops countdownTask from updating the button after the
		// activity is destroyed.
		handler.removeCallbacks(countdownTask);
		super.onDestroy();
	}
}
