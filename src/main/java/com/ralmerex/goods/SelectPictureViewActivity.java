/*
 * Full-screen, swipeable preview of the pictures selected on the grid screen, with a checkbox to
 * toggle each one. At start it collects the galleries flagged as selected, and only their paths
 * feed the gallery, so gallery positions index selectedGalleries. Those entries are the same
 * objects held in allGalleries, so toggling one updates both lists. Each toggle adjusts the count
 * and broadcasts the full list and total back to the grid screen. Confirm saves the still-checked
 * pictures after the storage permission check, then broadcasts ok and closes.
 */
package com.ralmerex.goods;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;

import com.bumptech.glide.Glide;
import com.ralmerex.goods.adapter.PicPreviewAdapter;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.myview.MyImageView;
import com.ralmerex.myview.PicGallery;
import com.ralmerex.util.AppUtils;
import com.ralmerex.util.ImageDownloader;
import com.ralmerex.util.ImageDownloader.OnDownloadFinishListener;
import com.ralmerex.util.ImageLoader3;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

import java.util.ArrayList;

public class SelectPictureViewActivity extends BaseFragmentActivity implements
		OnClickListener, OnDownloadFinishListener {

	private String[] selectedPaths=null;  //选择的图片路径
	private ImageLoader3 imageHelper;
    private ArrayList<CustomGallery> allGalleries;     		//传入的全部图片
    private ArrayList<CustomGallery> selectedGalleries;    			//其中选中的图片
	private PicGallery picGallery;
	private PicPreviewAdapter picAdapter;
	private CheckBox checkBox;		//是否选中当前图	
	private int currentIndex;   	//当前显示的图索引
	private Button okButton;
	
	private int selectedCount;		//已选中的总数
	
	private int  source;
	private String description;


	@Override
	protected void initLayout() {		
		setContentView(R.layout.aty_select_picture_view);
		Bundle bundle = getIntent().getExtras();
		allGalleries = bundle.getParcelableArrayList("galleries");
		source=bundle.getInt("source");
		description = getIntent().getExtras().getString("description");
		selectedGalleries=new ArrayList<CustomGallery>();
		if (allGalleries!=null){
			for(int i=0;i<allGalleries.size();i++){
				if (allGalleries.get(i).isSelected()){
					// Adds the same object rather than a copy, which is why later setSelected
					// calls also show up in allGalleries.
					selectedGalleries.add(allGalleries.get(i));
				}
			}
		}
		// With nothing selected, selectedPaths stays null and selectedCount stays 0.
		if (selectedGalleries.size()>0){
			selectedCount=selectedGalleries.size();
			selectedPaths=new String[selectedGalleries.size()];
			for(int i=0;i<selectedGalleries.size();i++){
				selectedPaths[i]=selectedGalleries.get(i).getPath();
			}
					
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    case 1:
	        if (grantResults.length > 0
	            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	ImageDownloader downloader = new ImageDownloader(this);
	        	downloader.setDescription(description);
	        	downloader.setOnDownloadFinishListener(this);
	        	downloader.download(selectedPaths, source);
	        } else {
	        	AppUtils.showToast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
	        }
		    break;
	
	    }
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	@Override
	protected void initViews() {
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
        checkBox=findViewById(R.id.checkBox);
        checkBox.setOnClickListener(this);
		okButton = findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		// For example, three selected out of five incoming pictures shows 3/5.
		okButton.setText("确认"+selectedGalleries.size()+"/"+allGalleries.size());
		picGallery = findViewById(R.id.pic_gallery);
		picGallery.setVerticalFadingEdgeEnabled(false);
		picGallery.setHorizontalFadingEdgeEnabled(false);
		picGallery.setDetector(new GestureDetector(this,
				new ZoomGestureListener()));

		imageHelper = new ImageLoader3();
		picAdapter = new PicPreviewAdapter(context);
		picAdapter.setPaths(selectedPaths);
		picGallery.setAdapter(picAdapter);
		picGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The position indexes selectedGalleries, because the adapter was given
						// only the selected paths.
						currentIndex=position;
						checkBox.setChecked(selectedGalleries.get(position).isSelected());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	// 双击在最小与最大缩放之间切换
	private class ZoomGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent motionEvent) {
			View view = picGallery.getSelectedView();
			if (view instanceof MyImageView) {
				MyImageView zoomView = (MyImageView) view;
				// Any zoom above the minimum resets to the minimum; otherwise the picture jumps to
				// the maximum.
				if (zoomView.getScale() > zoomView.getMiniZoom()) {
					zoomView.setZoom(zoomView.getMiniZoom());
				} else {
					zoomView.setZoom(zoomView.getMaxZoom());
				}
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Single taps are consumed so they trigger nothing further.
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pending loads are cancelled and Glide's memory cache is cleared as the preview goes
		// away.
		if (imageHelper != null) {
			imageHelper.cancel();
			imageHelper = null;
		}
		Glide.get(this).clearMemory();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			ArrayList<CustomGallery> selectGal=new ArrayList<CustomGallery>();
			// Only pictures still checked are saved. For example, if four are previewed and one is
			// unchecked, three paths are downloaded.
			if (selectedGalleries!=null) {
				for(int i=0;i<selectedGalleries.size();i++){
					if(selectedGalleries.get(i).isSelected()){
						selectGal.add(selectedGalleries.get(i));
					}				
				}
			}						
			if (selectGal.size()>0){
				selectedPaths=new String[selectGal.size()];
				for(int i=0;i<selectGal.size();i++){
					selectedPaths[i]=selectGal.get(i).getPath();
				}		
			} else {
				AppUtils.showToast("请先选择图片~");
				break;
			}
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    	if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
		    		requestPermissions( new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
		    		break;
		    	}
	    	} 		   
		    
	    	ImageDownloader downloader = new ImageDownloader(this);
	    	downloader.setDescription(description);
	    	downloader.setOnDownloadFinishListener(this);
	    	downloader.download(selectedPaths, source);
			break;
		case R.id.ibBack:
			finish();
			break;	
		case R.id.checkBox:			
			// Because the entry is shared with allGalleries, the list broadcast below already
			// reflects this change.
			selectedGalleries.get(currentIndex).setSelected(checkBox.isChecked());
			if (checkBox.isChecked()) {
				// The count moves by one per click rather than being recounted, relying on each
				// click flipping the checkbox.
				selectedCount += 1;
			}else {
				selectedCount -=1;
			}
			AppUtils.log("total>>>"+checkBox.isChecked());
			AppUtils.log("total>>>"+selectedCount);
			okButton.setText("确认"
					+ selectedCount
					+ "/"
					+ allGalleries.size());
			// Lets the grid screen replace its list and preview label while this screen stays
			// open.
			Intent intent=new Intent("czy.ACTION_SELECT_PIC");
			Bundle bundle=new Bundle();
			bundle.putParcelableArrayList("galleries", allGalleries);
			bundle.putInt("total", selectedCount);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			
			break;	
		}
	}

	@Override
	public void onPicsSaved() {
		// The ok flag makes the grid screen run its own onPicsSaved logic, either the share
		// request or the detail broadcast, before this screen finishes.
		sendBroadcast(new Intent("czy.ACTION_SELECT_PIC").putExtra("ok", true));
		finish();		
	}

}
