/*
 * Robolectric tests of EvaluateXspaceActivity, the screen for publishing a post with up to five
 * pictures. album() writes six PNG files to the cache directory and registers a content provider
 * under the "media" authority that returns their paths, so MultiplePickActivity has an album to
 * list. Tests add pictures either through the real picker or by handing the activity a result with
 * "all_path". They then save and check the toasts, whether the activity finishes, and the server's
 * "post" data. There "xspaces" grows by one for each publish and "uploads" counts the files sent.
 */
package com.ralmerex.set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.online.LoginActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralmerex.goods.MultiplePickActivity;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class EvaluateXspaceActivityTest extends PostTestCase {

	/** Six pictures in the device's album, served by a stand-in of the media provider. */
	private String[] album() throws Exception {
		// Files are named album0.png to album5.png, and their paths are returned in that order.
		String[] paths = new String[6];
		for (int i = 0; i < paths.length; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album" + i + ".png");
			Files.write(file.toPath(), PNG);
			paths[i] = file.getPath();
		}
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// Each row holds a single value, so the query must ask for exactly one column;
				// MatrixCursor rejects rows whose length differs from the projection.
				MatrixCursor cursor = new MatrixCursor(projection);
				for (String path : paths) {
					cursor.addRow(new Object[] { path });
				}
				return cursor;
			}
			// The tests only read from the provider, so the write methods do nothing.
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		return paths;
	}

	private EvaluateXspaceActivity open() {
		EvaluateXspaceActivity activity = launch(EvaluateXspaceActivity.class);
		// Lets main-looper work posted within 300 ms of launch run before the test begins.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return activity;
	}

	@Test
	public void picksAtMostFiveRemovesOneAndPublishes() throws Exception {
		String[] album = album();
		EvaluateXspaceActivity activity = open();
		GridView grid = activity.findViewById(R.id.gridGallery);
		click(activity, R.id.btnSave);
		assertEquals("请添加至少一张图片", latestToast());

		// Grid position 0 is the add cell; clicking it starts a picking activity for a result,
		// resolved here to MultiplePickActivity.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MultiplePickActivity.class.getName(),
				activity.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);
		MultiplePickActivity picker = launch(MultiplePickActivity.class,
				new Intent(pick.intent).setClass(activity, MultiplePickActivity.class));
		GridView pickGrid = picker.findViewById(R.id.gridView);
		// Six clicks: the sixth is refused with the limit toast, so five pictures stay picked.
		for (int i = 0; i < 6; i++) {
			pickGrid.performItemClick(pickGrid.getAdapter().getView(i, null, pickGrid), i, i);
		}
		assertEquals("最多只能选择5张图片", latestToast());
		click(picker, R.id.btnOk);
		// Hands the picker's result back to the activity as its activity result.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// 6 is the five pictures plus the add cell, just as one picture gives the grid two
		// children in the next test.
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("最多只能添加5张图片！", latestToast());

		// Position 2 is the second picture, album[1], because the add cell sits at position 0;
		// this is why kept is {0, 2, 3, 4}.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.tvDelete).performClick();
		assertEquals(5, grid.getAdapter().getCount());
		type(activity, R.id.etContent, "新品上架");
		// Cleared so the count below covers only the toasts of this save.
		ShadowToast.reset();
		click(activity, R.id.btnSave);
		waitUntil(() -> activity.isFinishing());
		// one save, after the last upload: an early or repeated save would be refused and toasted
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("发布成功", latestToast());
		assertEquals(2, server.object("post").getAsJsonArray("xspaces").size());
		JsonObject created = post(1);
		assertEquals("新品上架", created.get("content").getAsString());
		JsonArray photos = created.getAsJsonArray("modelphotoList");
		// Five picked minus one deleted leaves 4 photos; they must be stored in grid order and
		// match the 4 uploads.
		assertEquals(4, photos.size());
		int[] kept = { 0, 2, 3, 4 };
		for (int i = 0; i < kept.length; i++) {
			assertEquals(new File(album[kept[i]]).getName(), photos.get(i).getAsJsonObject().get("gfileName").getAsString());
		}
		assertEquals(4, server.object("post").getAsJsonArray("uploads").size());
	}

	@Test
	public void pickedPictureShowsInTheGrid() throws Exception {
		String[] album = album();
		EvaluateXspaceActivity activity = open();
		GridView grid = activity.findViewById(R.id.gridGallery);
		grid.performItemClick(null, 0, 0);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("all_path", new String[] { album[0] }));
		waitUntil(() -> grid.getChildCount() == 2);
		ImageView picture = grid.getChildAt(1).findViewById(R.id.ivImage);
		waitUntil(() -> picture.getDrawable() != null);
		assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
	}

	@Test
	public void refusedUploadSavesNothingAndRetryAfterLoginPublishesOnce() throws Exception {
		String[] album = album();
		// An empty access token makes the server refuse the uploads.
		UserSession.setAccessToken("");
		EvaluateXspaceActivity activity = open();
		((GridView) activity.findViewById(R.id.gridGallery)).performItemClick(null, 0, 0);
		Intent picked = new Intent().putExtra("all_path", new String[] { album[0], album[1] });
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, picked);
		click(activity, R.id.btnSave);
		// each refused upload toasts and opens the login screen
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(activity.isFinishing());
		// Still only the one existing post: a refused upload must not lead to a save.
		assertEquals(1, server.object("post").getAsJsonArray("xspaces").size());

		loginAs("13800000001", "123456");
		ShadowToast.reset();
		// After logging in, the same screen retries and publishes exactly once with both photos.
		click(activity, R.id.btnSave);
		waitUntil(() -> activity.isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(2, server.object("post").getAsJsonArray("xspaces").size());
		assertEquals(2, post(1).getAsJsonArray("modelphotoList").size());
	}
}
