/*
 * Lets the user create a new invite code or change the add-price of an existing one, with the
 * "invite_id" intent extra choosing the mode. When an id is given, loadData fetches the entity and
 * fills the price field. The save click then posts either to Add or to Edit. A successful save
 * sends the "czy.ACTION_InviteCode" broadcast and closes the screen. Every request carries a
 * bearer token from UserSession, and an HTTP 401 answer sends the user to login instead of showing
 * the generic failure toast.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.InviteCode;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.ralmerex.myview.LoadingDialog;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

public class InviteCodeEditActivity extends BaseActivity2 implements
		View.OnClickListener {

	/**
	 * Its text is sent as "addprice" on save, and it is pre-filled from the loaded entity in edit
	 * mode.
	 */
	private EditText priceInput;
	private TextView priceLabel;
	/**
	 * The coin icon from the shared layout is hidden on this screen.
	 */
	private ImageView coinIcon;
	/**
	 * Holds the last entity parsed from GetEntity; it is only read to fill priceInput.
	 */
	private InviteCode inviteCode;
	/**
	 * Zero selects the create path in loadData and onClick; any other value selects the edit path
	 * and is also posted as "invite_id".
	 */
	private int inviteId;

	@Override
	protected void initData() {
		// The title bar's right button becomes the save action and is routed to this activity's
		// onClick.
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("保存");
		rightButton.setOnClickListener(this);
		// An id of 0 means a new invite code is being created
		inviteId = getIntent().getIntExtra("invite_id", 0);
		if (inviteId == 0)
			titleView.setText("生成邀请码");
		else
			titleView.setText("返利设置");
	}

	@Override
	protected View createContentView() {
		View v = AppUtils.inflate(R.layout.aty_subscribe_edit);
		initViews(v);
		return v;
	}

	@Override
	protected void initViews(View view) {
		priceInput = view.findViewById(R.id.etAddPrice);
		priceLabel = view.findViewById(R.id.tvAddPrice);
		priceLabel.setOnClickListener(this);
		coinIcon = view.findViewById(R.id.ivXjb);
		coinIcon.setVisibility(View.GONE);

	}

	@Override
	protected void loadData() {
		// The loading view is shown first; it is then replaced by the error view when offline, by
		// the content view in create mode, or by the result of loadInviteCode in edit mode.
		showLoadingView();
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			showErrorView();
		} else {
			// Create mode has nothing to fetch, so the empty form is shown at once.
			if (inviteId != 0)
				loadInviteCode();
			else 
				showContentView();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Save uses the same inviteId test as loadData, so a screen opened with an id always posts
		// to Edit and never to Add.
		case R.id.btnSave: {
			if (inviteId == 0)
				addInviteCode();
			else
				editInviteCode();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a GET with the id in the query string; for example inviteId 12 gives
	 * "…/GetEntity?invite_id=12".
	 */
	private void loadInviteCode() {

		String params = "?invite_id=" + inviteId;
		StringRequest request = new StringRequest(
				"https://api.shop.example/api/Invitecode/GetEntity" + params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The content view is shown before parsing, so the page leaves the loading
						// state even when the body is empty or parses to null.
						showContentView();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log("返回结果：" + response);
							inviteCode = JsonUtils.fromJson(response,
									InviteCode.class);
							if (inviteCode != null) {
								priceInput.setText(""+inviteCode.getAddprice());
							}
						} else {
							AppUtils.showToastRes(R.string.data_fail);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Any failure shows the error view; a 401 also opens login, and other
						// statuses or a missing network response show the data_fail toast.
						showErrorView();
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

	/**
	 * Posts a new code for the current user. The network check comes before the loading dialog, so
	 * no dialog is left open when offline.
	 */
	private void addInviteCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Method.POST,
				"https://api.shop.example/api/Invitecode/Add",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Both listeners dismiss the dialog first, so it closes whatever the
						// outcome.
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log("返回结果：" + response);
							ResultMessage msg = JsonUtils
									.fromJson(response, ResultMessage.class);

							// Only a type of "Success" broadcasts and finishes; the server's
							// content message is shown as a toast either way.
							if ("Success".equals(msg.getType())) {
								Intent broadcast = new Intent(
										"czy.ACTION_InviteCode");
								sendBroadcast(broadcast);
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
				params.put("addprice", priceInput.getText().toString());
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

	/**
	 * Works like addInviteCode but posts to Edit and adds the code's id to the form.
	 */
	private void editInviteCode() {
		if (!AppUtils.isNetworkAvailable()) {
			AppUtils.showToastRes(R.string.not_network);
			return;
		}
		LoadingDialog.show(context);
		StringRequest request = new StringRequest(Method.POST,
				"https://api.shop.example/api/Invitecode/Edit",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LoadingDialog.dismiss();
						if (!TextUtils.isEmpty(response)) {
							AppUtils.log("返回结果：" + response);
							ResultMessage msg = JsonUtils
									.fromJson(response, ResultMessage.class);
							if ("Success".equals(msg.getType())) {
								Intent broadcast = new Intent(
										"czy.ACTION_InviteCode");
								sendBroadcast(broadcast);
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
				// The int is turned into form text, so 12 becomes "12".
				params.put("invite_id", inviteId+"");
				params.put("addprice", priceInput.getText().toString());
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

	@Override
	protected View createEmptyView() {
		return AppUtils.inflate(R.layout.loadpage_empty);
	}
}
