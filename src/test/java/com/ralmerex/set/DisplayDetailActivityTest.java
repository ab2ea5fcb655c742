/*
 * Robolectric tests of DisplayDetailActivity, which shows the post with xspaceId 1 from
 * PostTestCase's server data: author, time, text, a photo list, a goods grid and a vote count.
 * open() takes a tvZanNum of "3" as the sign that the post has loaded. The tests then check the
 * screens each element opens. They also check that saving pictures, and saving everything, each
 * raise the count on screen and on the server.
 */
package com.ralmerex.set;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.online.R;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.PictureViewActivity;
import com.ralmerex.goods.SelectPictureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DisplayDetailActivityTest extends PostTestCase {

	private DisplayDetailActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayDetailActivity.class).putExtra("xspaceId", 1);
		DisplayDetailActivity activity = launch(DisplayDetailActivity.class, intent);
		// The other assertions read fields of the same response, so they rely on this wait.
		waitUntil(() -> "3".equals(text(activity.getWindow().getDecorView(), R.id.tvZanNum)));
		return activity;
	}

	@Test
	public void showsPostOpensPicturesAndGoodsAndDownloadsPicked() {
		DisplayDetailActivity activity = open();
		assertEquals("13800000001", text(activity.getWindow().getDecorView(), R.id.tvMobile));
		assertEquals("2024-05-01 10:20:00", text(activity.getWindow().getDecorView(), R.id.tvTime));
		assertEquals("夏季新款纯棉T恤到货，欢迎选购", text(activity.getWindow().getDecorView(), R.id.tvContent));
		assertEquals(2, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		// Both the photo list and the vb container hold one entry per photo of the post.
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.vb)).getChildCount());

		// Tapping the picture area opens PictureViewActivity at position 0 with the post's two
		// picture addresses.
		activity.findViewById(R.id.ad).performClick();
		Intent pictures = nextStarted();
		assertEquals(PictureViewActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(0, pictures.getIntExtra("position", -1));
		assertArrayEquals(new String[] { "http://img.mall.example/xspace/m/1-1.jpg",
				"http://img.mall.example/xspace/m/1-2.jpg" }, pictures.getStringArrayExtra("pics"));

		GridView goods = activity.findViewById(R.id.bestGridView);
		// The second goods of the grid opens GoodsInfoActivity with goods_id 102.
		goods.performItemClick(null, 1, 1);
		Intent goodsInfo = nextStarted();
		assertEquals(GoodsInfoActivity.class.getName(), goodsInfo.getComponent().getClassName());
		assertEquals(102, goodsInfo.getIntExtra("goods_id", 0));

		// The download button opens a dialog whose "保存到相册" entry starts SelectPictureActivity with
		// both picture sources.
		click(activity, R.id.llDownLoad);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到相册");
		Intent select = nextStarted();
		assertEquals(SelectPictureActivity.class.getName(), select.getComponent().getClassName());
		assertArrayEquals(new String[] { SRC1, SRC2 }, select.getStringArrayExtra("pics"));

		SelectPictureActivity picker = launch(SelectPictureActivity.class, select);
		// Confirming in the picker closes it, saves both pictures and raises the count from 3 to 4
		// on screen and on the server.
		click(picker, R.id.btnOk);
		waitUntil(() -> "4".equals(text(activity.getWindow().getDecorView(), R.id.tvZanNum)));
		assertTrue(picker.isFinishing());
		assertEquals(2, savedPictures().length);
		assertEquals(4, post(0).get("voteCount").getAsInt());
	}

	@Test
	public void saveAllCopiesTextSavesEveryPhotoAndCountsEachTime() {
		DisplayDetailActivity activity = open();
		// llVote copies the post text to the clipboard, saves both photos and raises the count in
		// one step.
		click(activity, R.id.llVote);
		waitUntil(() -> "4".equals(text(activity.getWindow().getDecorView(), R.id.tvZanNum)));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("夏季新款纯棉T恤到货，欢迎选购", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(2, savedPictures().length);

		// A second tap raises the count again to 5, so every save counts, not just the first one
		// by a user.
		click(activity, R.id.llVote);
		waitUntil(() -> "5".equals(text(activity.getWindow().getDecorView(), R.id.tvZanNum)));
		assertEquals(5, post(0).get("voteCount").getAsInt());
	}

	@Test
	public void photoListLaysOutOneVisibleRowPerPhoto() {
		DisplayDetailActivity activity = open();
		ListView list = activity.findViewById(R.id.listView);
		// Waits until both rows are attached and the second image has a drawable, so the sizes
		// below are taken after layout with real pictures.
		waitUntil(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1)).getDrawable() != null);
		for (int i = 0; i < 2; i++) {
			View row = list.getChildAt(i);
			// Each row must have height and end within the list, so both photos are visible
			// without scrolling.
			assertTrue(row.getHeight() > 0 && row.getBottom() <= list.getHeight());
		}
	}
}
