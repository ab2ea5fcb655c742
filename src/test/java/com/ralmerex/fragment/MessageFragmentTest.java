/*
 * Robolectric tests for the message tab. They seed the count keys in UserSession, open the tab,
 * and read each badge through badge(), which gives null for a hidden badge. Badges follow the
 * session on a notify broadcast or when the tab is shown again. Opening a row clears its own count
 * and takes that count off totalCount.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.home.MessageListActivity;
import com.ralmerex.util.UserSession;

import org.junit.Test;

import cn.udesk.UdeskChatActivity;

public class MessageFragmentTest extends AppTestCase {

	private MainActivity main;

	private void openMessages() {
		main = launch(MainActivity.class);
		click(main, R.id.rbMessage);
		// Runs queued main-looper work, so the tab has bound the stored counts before any badge is
		// read.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The badge's text, or null when it is hidden. */
	private String badge(int id) {
		TextView view = find(main, id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void badgesShowStoredCountsAndFollowChanges() throws Exception {
		loginAs("13800000001", "123456");
		UserSession.putInt("notifyCount", 150);
		UserSession.putInt("orderCount", 3);
		UserSession.putInt("serviceNum", 120);
		openMessages();
		// Counts above 99 show as "99+", and a count never set stays hidden.
		assertEquals("99+", badge(R.id.tvTzNum));
		assertEquals("3", badge(R.id.tvDdNum));
		assertNull(badge(R.id.tvGoodsNum));
		assertEquals("99+", badge(R.id.tvServiceNum));

		UserSession.putInt("goodsCount", 5);
		main.sendBroadcast(new Intent("czy.ACTION_TONGZHI"));
		idle();
		assertEquals("5", badge(R.id.tvGoodsNum));

		UserSession.putInt("orderCount", 7);
		click(main, R.id.rbCart);
		// Leaving the tab and returning to it rereads the counts.
		click(main, R.id.rbMessage);
		idle();
		assertEquals("7", badge(R.id.tvDdNum));
	}

	@Test
	public void rowsOpenTheirScreensAndClearTheirCounts() throws Exception {
		loginAs("13800000001", "123456");
		UserSession.putInt("orderCount", 4);
		UserSession.putInt("serviceNum", 2);
		UserSession.putInt("totalCount", 9);
		openMessages();
		click(main, R.id.rlDingdan);
		Intent intent = nextStarted();
		assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("messageType", -1));
		assertEquals("订单消息", intent.getStringExtra("title"));
		idle();
		assertNull(badge(R.id.tvDdNum));
		// Opening order messages takes that row's 4 off the total: 9 - 4 = 5.
		assertEquals(5, UserSession.getInt("totalCount", 0));

		click(main, R.id.rlService);
		assertEquals(UdeskChatActivity.class.getName(), nextStarted().getComponent().getClassName());
		idle();
		assertNull(badge(R.id.tvServiceNum));
		assertEquals(0, UserSession.getInt("serviceNum", 0));
		// The service row subtracts its own 2 in turn, 5 - 2 = 3, and zeroes serviceNum.
		assertEquals(3, UserSession.getInt("totalCount", 0));
	}

	@Test
	public void serviceTapTakesOffTheCountLastReported() throws Exception {
		loginAs("13800000001", "123456");
		UserSession.putInt("serviceNum", 2);
		UserSession.putInt("totalCount", 9);
		openMessages();
		((MainActivity.MessageCallback) shownFragment(main)).updateServiceNum(5);
		assertEquals("5", badge(R.id.tvServiceNum));
		click(main, R.id.rlService);
		assertEquals(4, UserSession.getInt("totalCount", 0));
	}

	@Test
	public void serviceRowOnlyForItsUsers() throws Exception {
		loginAs("13800000002", "654321");
		openMessages();
		// User 2 does not get the service row at all.
		assertEquals(View.GONE, find(main, R.id.rlService).getVisibility());
	}
}
