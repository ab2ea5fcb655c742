/*
 * Lets the user tick images from the device gallery and returns their paths. initLayout works out
 * the limit from the intent's total and size extras. initViews wires the OK button and the grid,
 * then loads images at once or first asks for storage read permission on Android 6.0 and later.
 * PicSelectAdapter reports the selection count through updatePreviewCount, which keeps
 * selectedCount and the button text in step. The grid click handler uses that count to refuse new
 * picks beyond the limit, while deselecting is always allowed.
 */
package com.ralmerex.goods;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.ralmerex.goods.adapter.PicSelectAdapter;
import com.ralmerex.home.CustomGallery;
import com.ralmerex.util.AppUtils;

import java.util.ArrayList;

/**
 * 从手机相册多选图片（响应czy.ACTION_MULTIPLE_PICK）：最多选total-size张，确定后以all_path返回路径
 */
public class MultiplePickActivity extends BaseFragmentActivity implements View.OnClickListener,
		PicSelectAdapter.OnSelectListener {

	private GridView gridView;
	private Button okButton;
	private PicSelectAdapter picAdapter;
	private int limit;
	private int selectedCount;

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_select_pic);
		// For example, total 9 and size 3 give a limit of 6; missing extras default to 0.
		limit = getIntent().getIntExtra("total", 0) - getIntent().getIntExtra("size", 0);
	}

	@Override
	protected void initViews() {
		titleView.setText("选择图片");
		backButton.setVisibility(View.VISIBLE);
		okButton = findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		// This must come after okButton is bound; it sets the starting text, for example 确定0/6.
		updatePreviewCount(0);
		gridView = findViewById(R.id.gridView);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a new pick is blocked at the limit; a selected image can always be toggled
				// off.
				if (!picAdapter.getItem(position).isSelected() && selectedCount >= limit) {
					AppUtils.showToast("最多只能选择" + limit + "张图片");
				} else {
					picAdapter.toggleSelection(view, position);
				}
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1; the result handler does not check the code.
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		} else {
			loadImages();
		}
	}

	/** 相册中的图片，新的在前 */
	private void loadImages() {
		ArrayList<CustomGallery> galleries = new ArrayList<CustomGallery>();
		// The projection holds only the DATA column, so getString(0) below reads the file path.
		// Sorting by DATE_ADDED DESC puts the newest images first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CustomGallery gallery = new CustomGallery();
				gallery.setPath(cursor.getString(0));
				galleries.add(gallery);
			}
			cursor.close();
		}
		// picAdapter stays null until this runs, which is why onClick checks it.
		picAdapter = new PicSelectAdapter(this, galleries);
		gridView.setAdapter(picAdapter);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result, for example when the request was interrupted, counts as denied and
		// closes the screen.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		} else {
			AppUtils.showToast("该功能需要读取相册的权限，请在手机设置中先允许该权限！");
			finish();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void updatePreviewCount(int total) {
		selectedCount = total;
		okButton.setText("确定" + total + "/" + limit);
	}

	@Override
	public void onClick(View v) {
		// A missing adapter and a null result from getSelectedPaths both end in the toast.
		String[] paths = picAdapter == null ? null : picAdapter.getSelectedPaths();
		if (paths == null) {
			AppUtils.showToast("请先选择图片~");
		} else {
			// The paths are returned as a String[] extra named all_path.
			setResult(Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
			finish();
		}
	}
}
