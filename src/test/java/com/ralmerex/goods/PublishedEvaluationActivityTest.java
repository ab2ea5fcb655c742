/*
 * Checks the complaint form. With no active network, a submit only shows a toast and opens no
 * dialog. Once the network is restored, choosing the "other" type reveals the text field. The
 * complaint then posted is stored on the server with the goods and supplier extras and the typed
 * text.
 */
package com.ralmerex.goods;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.set.PostTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PublishedEvaluationActivityTest extends PostTestCase {

	@Test
	public void offlineSendsNothingThenOtherComplaintIsStored() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishedEvaluationActivity.class)
				.putExtra("goods_id", 101).putExtra("supplier_id", "9");
		PublishedEvaluationActivity activity = launch(PublishedEvaluationActivity.class, intent);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be put back after the offline part of the test.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(activity, R.id.btnSubmit);
		assertEquals("网络连接不可用，请检查网络设置", latestToast());
		// No dialog shows that the submit stopped at the network check.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(connectivity).setActiveNetworkInfo(online);
		click(activity, R.id.tvType);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "其他");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.etContent).getVisibility());
		type(activity, R.id.etContent, "图片与实物不符");
		click(activity, R.id.btnSubmit);
		waitForToast("投诉已提交");
		assertTrue(activity.isFinishing());
		// The first stored complaint holds user 1, the goods and supplier extras, ctype 3 for the
		// "other" choice, and the typed text as intro.
		JsonObject complaint = server.object("post").getAsJsonArray("complaints").get(0).getAsJsonObject();
		assertEquals(1, complaint.get("user_id").getAsInt());
		assertEquals(101, complaint.get("goods_id").getAsInt());
		assertEquals("9", complaint.get("supplier_id").getAsString());
		assertEquals(3, complaint.get("ctype").getAsInt());
		assertEquals("图片与实物不符", complaint.get("intro").getAsString());
	}
}
