/*
 * Exercises the picture picker and its full-screen preview. Toggling pictures in the grid or in
 * the preview's checkbox keeps the counts on both screens in step. Confirming from either screen
 * saves the chosen pictures and posts a goods share. The second test also covers a refused storage
 * permission, after which neither screen finishes until the permission is granted.
 */
package com.ralmerex.goods;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.set.PostTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelectPictureActivityTest extends PostTestCase {

	@Test
	public void toggleAndPreviewThenSaveRecordsGoodsShare() {
		Bundle extras = new Bundle();
		extras.putStringArray("pics", new String[] { SRC1, SRC2 });
		extras.putInt("source", 0);
		extras.putString("description", "纯棉T恤");
		extras.putInt("goods_id", 101);
		SelectPictureActivity activity = launch(SelectPictureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectPictureActivity.class).putExtras(extras));
		TextView preview = activity.findViewById(R.id.btnSave);
		// Both pictures start selected, so the label counts 2 of 2. Tapping item 0 deselects it,
		// giving 1 of 2.
		assertEquals("预览2/2", preview.getText().toString());
		GridView grid = activity.findViewById(R.id.gridView);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("预览1/2", preview.getText().toString());

		click(activity, R.id.btnSave);
		SelectPictureViewActivity viewer = launch(SelectPictureViewActivity.class, nextStarted());
		assertEquals("确认1/2", text(viewer.getWindow().getDecorView(), R.id.btnOk));
		CheckBox checkBox = viewer.findViewById(R.id.checkBox);
		// The test waits for the viewer's checkbox to show the picture as selected before toggling
		// it.
		waitUntil(() -> checkBox.isChecked());
		checkBox.performClick();
		// Unchecking in the viewer drops the picker's own label to 0 of 2, so the selection is
		// shared between the screens. Checking again restores 1 of 2.
		waitUntil(() -> "预览0/2".equals(preview.getText().toString()));
		assertEquals("确认0/2", text(viewer.getWindow().getDecorView(), R.id.btnOk));
		checkBox.performClick();
		waitUntil(() -> "预览1/2".equals(preview.getText().toString()));
		viewer.finish();

		click(activity, R.id.btnOk);
		waitUntil(() -> activity.isFinishing());
		// Saved file names carry a prefix up to the last underscore. Stripping it leaves the name
		// of the one picture still selected.
		assertArrayEquals(new String[] { "1-2.jpg" }, new String[] { savedPictures()[0].replaceAll(".*_", "") });
		JsonObject share = server.object("post").getAsJsonArray("goodsShares").get(0).getAsJsonObject();
		assertEquals(101, share.get("goods_id").getAsInt());
		assertEquals(1, share.get("user_id").getAsInt());
	}

	@Test
	public void confirmInPreviewKeepsTheListOnDenialAndThenRecordsGoodsShare() {
		Bundle extras = new Bundle();
		extras.putStringArray("pics", new String[] { SRC1, SRC2 });
		extras.putInt("goods_id", 101);
		SelectPictureActivity activity = launch(SelectPictureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectPictureActivity.class).putExtras(extras));
		click(activity, R.id.btnSave);
		SelectPictureViewActivity viewer = launch(SelectPictureViewActivity.class, nextStarted());
		String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(write);
		click(viewer, R.id.btnOk);
		// The permission result is delivered by hand with request code 1 as a denial, so the
		// screen takes its denied path.
		viewer.onRequestPermissionsResult(1, new String[] { write }, new int[] { PackageManager.PERMISSION_DENIED });
		waitForToast("该功能需要读写（存储）权限，请在手机设置中先允许该权限！");
		// On denial the picker stays open with its selection kept.
		assertFalse(activity.isFinishing());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
		click(viewer, R.id.btnOk);
		// With the permission granted, confirming closes both screens and saves both pictures,
		// since none was deselected in this test.
		waitUntil(() -> viewer.isFinishing() && activity.isFinishing());
		assertEquals(2, savedPictures().length);
		JsonObject share = server.object("post").getAsJsonArray("goodsShares").get(0).getAsJsonObject();
		assertEquals(101, share.get("goods_id").getAsInt());
	}
}
