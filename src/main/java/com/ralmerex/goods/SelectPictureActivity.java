/*
 * Grid screen for choosing pictures from a list of paths passed in as extras, and then saving the
 * chosen ones through ImageDownloader. Every incoming path starts selected. On Android M and
 * later, storage permission is requested first, and the grant callback repeats the download. The
 * preview action opens SelectPictureViewActivity, which reports back through a
 * "czy.ACTION_SELECT_PIC" broadcast. That broadcast carries either updated galleries with a total,
 * or an ok flag meaning the pictures were saved. Once saved, a nonzero goods id triggers a share
 * request before closing; otherwise the screen closes and broadcasts a detail-display action.
 */
package com.ralmerex.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.goods.adapter.PicSelectAdapter;
import com.ralmerex.goods.adapter.PicSelectAdapter.OnSelectListener;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageDownloader;
import com.ralmerex.util.ImageDownloader.OnDownloadFinishListener;
import com.ralmerex.util.LoginHelper;
import com.ralmerex.util.UserSession;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectPictureActivity extends BaseFragmentActivity implements
		OnClickListener, OnDownloadFinishListener,OnSelectListener {

	/**
	 * Kept in a field so the permission callback can download the same paths that were chosen when
	 * OK was tapped.
	 */
	private String[] selectedPics = null; // 已选择的图片
	private GridView gridView;
	private PicSelectAdapter picAdapter;

	private Button okButton; // 保存按钮

	private String description;
	private int source;
	
	private int goodsId;

	/**
	 * Shared with the adapter and replaced wholesale when the preview screen broadcasts its
	 * updated list.
	 */
	private ArrayList<CustomGallery> galleries;

	private String[] pics = null;

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_select_pic);
		// The receiver is registered here and unregistered in onDestroy, so it lives as long as
		// the activity.
		registerPicReceiver();
		source=getIntent().getExtras().getInt("source");
		pics = getIntent().getExtras().getStringArray("pics");
		description = getIntent().getExtras().getString("description");
		// Missing goods_id reads as 0, which decides the branch taken in onPicsSaved.
		goodsId= getIntent().getExtras().getInt("goods_id");
	}

	@Override
	protected void initViews() {
		titleView.setText("选择图片");
		backButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		okButton = findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		gridView = findViewById(R.id.gridView);

		if (pics != null) {
			galleries = new ArrayList<CustomGallery>();
			for (int i = 0; i < pics.length; i++) {
				AppUtils.log(">>>>" + pics[i]);
				CustomGallery c = new CustomGallery();
				c.setPath(pics[i]);
				// Every path starts selected, so five incoming paths give a preview label of 5/5.
				c.setSelected(true);
				galleries.add(c);
			}
		}
		rightButton.setText("预览" + pics.length + "/" + pics.length);
		picAdapter = new PicSelectAdapter(SelectPictureActivity.this, galleries);
		gridView.setAdapter(picAdapter);
		gridView.setOnItemClickListener(itemClickListener);
	}


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    case 1:
	        // Request code 1 matches the request made from onClick; a grant re-runs the download
	        // with the selectedPics stored there.
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	ImageDownloader downloader = new ImageDownloader(this);
	        	downloader.setOnDownloadFinishListener(this);
	        	downloader.setDescription(description);
	        	downloader.download(selectedPics, source);
	        } else {
	        	AppUtils.showToast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
	        }
		    break;
	
	    }
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			selectedPics = picAdapter.getSelectedPaths();
			// A null result from the adapter is treated as an empty selection.
			if (selectedPics == null) {
				AppUtils.showToast("请先选择图片~");
				break;
			}
		    // Below M there are no runtime permissions, so the download runs directly. On M and
		    // later without permission, the download is deferred to onRequestPermissionsResult.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    	if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
		    		requestPermissions( new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		    		break;
		    	}
	    	} 			
		    
	    	ImageDownloader downloader = new ImageDownloader(this);
	    	downloader.setDescription(description);
	    	downloader.setOnDownloadFinishListener(this);
	    	downloader.download(selectedPics, source);
			break;
		case R.id.btnSave: // 预览
			selectedPics = picAdapter.getSelectedPaths();
			if (selectedPics == null) {
				AppUtils.showToast("请先选择预览图片~");
				break;
			}
			Intent mIntent = new Intent(SelectPictureActivity.this,
					SelectPictureViewActivity.class);
			// Passes the full galleries list together with the selected paths, so the preview
			// screen can rebuild the selection and broadcast an updated list back.
			Bundle bundle = new Bundle();
			bundle.putInt("source", source);
			bundle.putString("description", description);
			bundle.putStringArray("pics", selectedPics);
			bundle.putParcelableArrayList("galleries", galleries);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			break;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter flips the selection and reports count changes through
			// updatePreviewCount.
			picAdapter.toggleSelection(view, position);
		}
	};
	
	private BroadcastReceiver selectReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"czy.ACTION_SELECT_PIC")) {
				// If ok is true, the preview screen has finished saving. Otherwise the extras
				// carry the edited list and count; for example, unchecking one of five sets the
				// label to 4/5.
				boolean ok=intent.getBooleanExtra("ok", false);
				if (ok){
					onPicsSaved();
				} else {
					Bundle bundle = intent.getExtras();
					galleries = bundle
							.getParcelableArrayList("galleries");
					if (galleries != null) {
						AppUtils.log(">>>>"+galleries.size());
						picAdapter.setGalleries(galleries);
						picAdapter.setTotal(bundle.getInt("total"));
						rightButton.setText("预览"
								+ bundle.getInt("total")
								+ "/"
								+ galleries.size());
						picAdapter.notifyDataSetChanged();
					}	
				}				
			}
		}
	};

	public void registerPicReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("czy.ACTION_SELECT_PIC");
		registerReceiver(selectReceiver, iFilter);
	}
	
	@Override
	public void onDestroy() {
		// The null guard and the caught exception tolerate a receiver that is already
		// unregistered. Clearing the field makes any repeat call skip this block.
		if (selectReceiver != null) {
			try {
				unregisterReceiver(selectReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			selectReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPicsSaved() {
		// A nonzero goods id reports the share to the server before closing; with 0, the screen
		// closes and tells listeners to show the detail view.
		if (goodsId!=0){
			saveGoodsShare();
		} else {
			finish();
			sendBroadcast(new Intent("czy.ACTION_DISPLAY_DETAIL"));
		}		
	}

	
	private void saveGoodsShare(){
		String url = "https://api.shop.example/api/NGoods/SaveGoodsShare";  
		// The goods id travels in the query string; no getParams override exists, so the POST body
		// carries no form fields.
		String params = "?goods_id="+goodsId;
		
		StringRequest sr = new StringRequest(Method.POST, url+params,new Listener<String>(){
 			@Override
			public void onResponse(String response) {
 				// Both listeners call finish, so the screen closes whatever the server answers,
 				// and the response is only logged.
 				finish();
				if (!TextUtils.isEmpty(response)){
					AppUtils.log(">>>" + response);					
				}									
			}
        }, new ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				finish();
				if (error!=null&&error.networkResponse!=null&&error.networkResponse.statusCode==401){
					LoginHelper.toLogin(context);
				}							
			}
		}){			
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> head = new HashMap<String, String>();
			    head.put("Authorization", "Bearer " + UserSession.getToken());
				return head;
			}
		};
		MyApplication.getInstance().addToRequestQueue(sr);
		
	}


	@Override
	public void updatePreviewCount(int total) {
		// The denominator stays the original number of incoming paths, while the numerator follows
		// the adapter's count.
		rightButton.setText("预览"+ total + "/" +pics.length);
	}
}
