/*
 * Submits a personal invite code and, when the server accepts it, resets the signed-in state.
 * submitInviteCode checks the input and POSTs it with the saved bearer token. On a Success result
 * it clears web cookies, the Udesk XMPP connection, the session (keeping userName and guide) and
 * notifications, then calls fetchAccessToken. fetchAccessToken requests a client_credentials token
 * and closes this screen in both of its listeners. It then either stores the tokens and opens
 * LoginActivity, or opens WelcomeActivity and finishes every activity in ActivityStack. Both
 * requests go through the application's shared Volley queue, and each shows the loading dialog
 * until its listener runs.
 */
package com.ralmerex.set;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import cn.udesk.UdeskSDKManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.LoginInfo;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ClearEditText;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.LoginActivity;
import com.example.online.MyApplication;
import com.example.online.R;
import com.example.online.WelcomeActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人邀请码
 */
public class IncodeSetActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ClearEditText inviteCodeInput;
    private Button submitButton;

    @Override
    protected void initLayout() {
        setContentView(R.layout.aty_incode_set);
    }

    @Override
    protected void initViews() {
        titleView.setText("邀请码设置");
        backButton.setVisibility(View.VISIBLE);
        // The invite code is read from the view with id etUserName, and btnNextStep submits it.
        inviteCodeInput = findViewById(R.id.etUserName);
        submitButton = findViewById(R.id.btnNextStep);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNextStep:
            submitInviteCode();
            break;

            default:
        }

    }

    private void submitInviteCode() {
        // All spaces are removed before the empty check and again before sending, so a code of
        // only spaces counts as empty and "AB 12" is sent as AB12.
        if (TextUtils.isEmpty(inviteCodeInput.getText().toString().replaceAll(" ", ""))) {
            AppUtils.showToast("请输入邀请码");
        } else if (!AppUtils.isNetworkAvailable()) {
            AppUtils.showToastRes(R.string.not_network);
        } else {
            // The code travels in the query string, percent-encoded by Uri.encode; this request
            // overrides no body parameters.
            final String params = "?inviteCode=" + Uri.encode(inviteCodeInput.getText().toString().replaceAll(" ", ""));
            AppUtils.log(">>>" + params);

            // The button stays disabled until one of the two listeners re-enables it, so repeated
            // taps cannot queue a second request meanwhile.
            submitButton.setEnabled(false);
            LoadingDialog.show(context);
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/api/Invitecode/inviteCode" + params,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            submitButton.setEnabled(true);
                            LoadingDialog.dismiss();

                            AppUtils.log(">>>成功...." + response);
                            // An empty body and one that does not parse both show data_fail.
                            if (!TextUtils.isEmpty(response)) {
                                ResultMessage result = JsonUtils.fromJson(response, ResultMessage.class);
                                if (result == null) {
                                    AppUtils.showToastRes(R.string.data_fail);
                                } else {
                                    // The server's content text is shown for every parsed result,
                                    // whether it succeeded or not.
                                    AppUtils.showToast(result.getContent());
                                    // Only the type Success resets the session; any other type
                                    // leaves everything as it is.
                                    if ("Success".equals(result.getType())) {

                                        /*Udesk*/
                                        // 清除cookie
                                        CookieSyncManager.createInstance(AppUtils.getContext());
                                        // Web cookies are removed, and CookieSyncManager then
                                        // flushes the change.
                                        CookieManager.getInstance().removeAllCookie();
                                        CookieSyncManager.getInstance().sync();
                                        // 断开Udesk连接
                                        UdeskSDKManager.getInstance().disConnectXmpp();
                                        /*Udesk end*/

                                        String userName = UserSession.getString("userName");
                                        UserSession.clear();
                                        UserSession.putInt("guide", 1);
                                        UserSession.putString("userName", userName);
                                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                                        fetchAccessToken();
                                    }
                                }
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    submitButton.setEnabled(true);
                    LoadingDialog.dismiss();

                    if (error == null) {
                        AppUtils.showToastRes(R.string.data_fail);
                    } else {
                        // A missing networkResponse means no HTTP reply came back at all.
                        if (error.networkResponse == null) {
                            AppUtils.showToastRes(R.string.abnormal_network);
                        } else {
                            // A 401 sends the user to login. Separately, a second toast follows:
                            // abnormal_network when the reply has no body, data_fail when it has
                            // one.
                            if (error.networkResponse.statusCode == 401) {
                                LoginHelper.toLogin(context);
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                            if (error.networkResponse.data == null) {
                                AppUtils.showToastRes(R.string.abnormal_network);
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The header is built each time the request is sent, so it carries whatever
                    // token the session holds at that moment.
                    headers.put("Authorization", "Bearer " + UserSession.getToken());
                    return headers;
                }
            };
            //添加到请求队列
            MyApplication.getInstance().addToRequestQueue(request);
        }


    }

    /**
     * 获取token,保存token信息
     *
     */
    private void fetchAccessToken() {
        LoadingDialog.show(context);
        // POSTs to the token endpoint with the form fields from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop.example/token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();

                        AppUtils.log(">>>成功....");
                        LoginInfo login = JsonUtils.fromJson(response, LoginInfo.class);
                        // The screen is finished and czy.ACTION_SET is broadcast before the result
                        // is checked, so both happen whether or not a token was granted.
                        finish();
                        context.sendBroadcast(new Intent("czy.ACTION_SET"));
                        // success is compared as a string, so only the exact text true counts.
                        if ("true".equals(login.getSuccess())) {
                            //成功登录
                            UserSession.putInt("isNew", 1);
                            //保存token信息
                            UserSession.setAccessToken(login.getAccess_token());
                            // Access and refresh tokens are stored before the three broadcasts are
                            // sent and LoginActivity is started.
                            UserSession.setRefreshToken(login.getRefresh_token());
                            context.sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
                            context.sendBroadcast(new Intent("czy.ACTION_HOME"));
                            context.sendBroadcast(new Intent("czy.ACTION_SET_JIGUANG_SDK"));
                            startActivity(new Intent(context, LoginActivity.class));
                        } else {
                            // On failure the server's message is shown if there is one, then the
                            // app restarts from WelcomeActivity and every activity in
                            // ActivityStack is finished.
                            if (!TextUtils.isEmpty(login.getMessage())) {
                                AppUtils.showToast(login.getMessage());
                            }
                            startActivity(new Intent(context, WelcomeActivity.class));
                            ActivityStack.getInstance().finishAll();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadingDialog.dismiss();

                // A transport or HTTP error also closes the screen and restarts from
                // WelcomeActivity before the error is reported.
                finish();
                startActivity(new Intent(context, WelcomeActivity.class));
                ActivityStack.getInstance().finishAll();

                if (error == null) {
                    AppUtils.showToastRes(R.string.data_fail);
                } else {
                    if (error.networkResponse == null) {
                        AppUtils.showToastRes(R.string.data_fail);
                    } else {
                        if (error.networkResponse.data == null) {
                            AppUtils.showToastRes(R.string.data_fail);
                        } else {
                            byte[] htmlBodyBytes = error.networkResponse.data;
                            AppUtils.log("strMsg>>>" + error);
                            // A non-empty error body goes to JsonUtils.handleErrorResponse; an
                            // empty one shows data_fail.
                            if (!TextUtils.isEmpty(new String(htmlBodyBytes))) {
                                AppUtils.log("strMsg>>>" + new String(htmlBodyBytes));
                                //存储
                                JsonUtils.handleErrorResponse(new String(htmlBodyBytes));
                            } else {
                                AppUtils.showToastRes(R.string.data_fail);
                            }
                        }
                    }
                }

            }
        }) {
            // 添加相关参数
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded body of the POST, with grant type
                // client_credentials.
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "client_credentials");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                return params;
            }

        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

}
