/*
 * Screen for filing a complaint about one goods item against a supplier. The goods id and supplier
 * id arrive as intent extras when the views are built. Tapping the type label opens an action
 * sheet, and each choice sets complaintType. Only the fourth choice, type 3, shows the free-text
 * field. Submit checks connectivity and then posts a form request with a bearer token. A result of
 * type "Success" closes the screen, and a 401 error sends the user to login.
 */
package com.ralmerex.goods;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.model.ResultMessage;
import com.ralmerex.myview.ActionSheetDialog;
import com.ralmerex.myview.ActionSheetDialog.OnSheetItemClickListener;
import com.ralmerex.myview.ActionSheetDialog.SheetItemColor;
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

public class PublishedEvaluationActivity extends BaseActivity2 implements OnClickListener{

	private TextView typeView;
	private Button submitButton;
	private TextView contentView;
	private EditText contentInput;
	
	private String supplierId;
	private int goodsId;
	/**
	 * Defaults to 0, the same value as the first sheet option, so submitting without opening the
	 * sheet sends type 0.
	 */
	private int complaintType=0;
	/**
	 * Overwritten from the input field when the complaint is submitted, so these resets only
	 * matter in combination with clearing the field.
	 */
	private String complaintIntro="";
	
	@Override
	protected void initData() {
		titleView.setText("投诉建议");		
	}

	@Override
	protected View createContentView() {
		View view = AppUtils.inflate(R.layout.aty_published_evaluation);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		typeView = view.findViewById(R.id.tvType);
		submitButton = view.findViewById(R.id.btnSubmit);
		contentView = view.findViewById(R.id.tvContent);
		contentInput = view.findViewById(R.id.etContent);

		typeView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		// goods_id falls back to 0 when the extra is absent; supplier_id is left null in that case
		// and goes into the form params as is.
		goodsId = getIntent().getIntExtra("goods_id", 0);
		supplierId=getIntent().getStringExtra("supplier_id");
	}

	@Override
	protected void loadData() {
		// There is no remote data to fetch before the form is usable, so the content view is shown
		// straight away.
		showContentView();
	}
	
	@Override
	protected View createEmptyView() {
		return AppUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.btnSubmit:
			// The check runs before the loading dialog is shown, so nothing is queued and no
			// dialog is left open while offline.
			if (!AppUtils.isNetworkAvailable()) {
				AppUtils.showToastRes(R.string.not_network);			
				break;
			}
			submitComplaint();
			break;
		case R.id.tvType:
			new ActionSheetDialog(this)
			.builder()
			.setTitle("请选择操作")
			.setCancelable(true)
			.setCanceledOnTouchOutside(true)
			.addSheetItem("价格太高", SheetItemColor.Black, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					complaintType=0;
					typeView.setText("价格太高");
					// Types 0 to 2 hide the text field and clear it, so text typed earlier under
					// "other" is not sent with them.
					contentView.setVisibility(View.GONE);
					contentInput.setVisibility(View.GONE);
					contentInput.setText("");
					complaintIntro="";
				}
			}).addSheetItem("价格太低", SheetItemColor.Black, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					complaintType=1;
					typeView.setText("价格太低");
					contentView.setVisibility(View.GONE);
					contentInput.setVisibility(View.GONE);
					contentInput.setText("");
					complaintIntro="";
				}
			})
			.addSheetItem("描述不符", SheetItemColor.Black, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					complaintType=2;
					typeView.setText("描述不符");
					contentView.setVisibility(View.GONE);
					contentInput.setVisibility(View.GONE);
					contentInput.setText("");
					complaintIntro="";
				}
			})
			.addSheetItem("其他", SheetItemColor.Black, new OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					complaintType=3;
					typeView.setText("其他");
					// Type 3 only reveals the field and keeps any text that was typed earlier.
					contentView.setVisibility(View.VISIBLE);
					contentInput.setVisibility(View.VISIBLE);
				}
			})
			
			.show();
			break;
		}
		
	}
	
	private void submitComplaint(){
		// Read at submit time; for types 0 to 2 this is an empty string, because their sheet
		// handlers cleared the field.
		complaintIntro=contentInput.getText().toString();
		
		// Both the success and error listeners dismiss this dialog, so each outcome closes it.
		LoadingDialog.show(context);
		
		final StringRequest sr = new StringRequest(Method.POST, "https://api.shop.example/api/GoodsComplaints/Add",new Listener<String>(){
 			@Override
			public void onResponse(String response) {
				LoadingDialog.dismiss();
				ResultMessage msg = null;
				
				if (TextUtils.isEmpty(response)){
					AppUtils.showToast("数据异常");				
				} else { 
					msg = JsonUtils.fromJson(response, ResultMessage.class);
					// Only the exact type string "Success" counts as accepted, and any other type
					// shows the failure toast.
					if ("Success".equals(msg.getType())) {
						finish();
						AppUtils.showToast("投诉已提交");
					} else {
						AppUtils.showToast("投诉失败");				
					}					
				}								
			}
        }, new ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				// A 401 also opens login, but the generic failure toast below is still shown for
				// every error, including 401.
				if (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==401){
					LoginHelper.toLogin(context);
				}							
				AppUtils.showToastRes(R.string.data_fail);			
			}
		}){			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> head = new HashMap<String, String>();
			    // The token is read when Volley asks for the headers, not when the request object
			    // is created.
			    head.put("Authorization", "Bearer " + UserSession.getToken());			    
				return head;
			}
			
			@Override
			protected Map<String, String> getParams() {				
				Map<String, String> params = new HashMap<String, String>();
				// Values are read when Volley builds the body, so complaintIntro already holds the
				// text taken at submit. For example, goods 42 with type 3 sends goods_id "42" and
				// ctype "3".
				params.put("user_id", "" + UserSession.getUserId());
				params.put("supplier_id", supplierId);
				params.put("goods_id", "" +goodsId);
				params.put("ctype", "" +complaintType);
				params.put("intro", complaintIntro);
				return params;
			}
		};
		MyApplication.getInstance().addToRequestQueue(sr);
	}
}
