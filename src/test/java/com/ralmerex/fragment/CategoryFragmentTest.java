/*
 * Robolectric tests for the category tab of the main screen. Each test signs in or cuts the
 * network, opens the tab through openTab, then checks the parent and child lists, the channel
 * title and the intents that taps start. The session keys "categories", "catecacheexpired",
 * "month" and "currenttime" are shared with the screen under test. cacheIsUsedWhileFreshOnly
 * writes them before opening the tab, which decides whether the cached tree is shown or a fresh
 * one is fetched.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.goods.PintuanGoodsActivity;
import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CategoryFragmentTest extends AppTestCase {

	/** Opens the category tab of a new main screen and waits for its parent list. */
	private static MainActivity openTab(int parents) {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rbCategory);
		// Waiting for an exact parent count lets callers tell the cached one-entry tree (1) from
		// the server's three-entry tree (3).
		waitUntil(() -> ((AdapterView<?>) find(main, R.id.parentList)).getCount() == parents);
		return main;
	}

	private static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(((Category) list.getItemAtPosition(i)).getCate_name());
		}
		return names;
	}

	private static Intent tapItem(MainActivity main, int id, int position) {
		AdapterView<?> list = find(main, id);
		// performItemClick needs a row view, so one is built from the adapter for that position.
		// The returned intent is whatever the tap started, or null when nothing was started.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return nextStarted();
	}

	private static List<String> children(Intent intent) {
		List<String> names = new ArrayList<>();
		for (Category c : intent.<Category>getParcelableArrayListExtra("children")) {
			names.add(c.getCate_name());
		}
		return names;
	}

	/**
	 * Gives minutes since the start of the month, with the day counted from 1. For example, the
	 * 3rd at 14:05 gives 3*1440 + 14*60 + 5 = 5165. The "currenttime" stamps set by the tests are
	 * measured against this value.
	 */
	private static int minuteOfMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DATE) * 24 * 60 + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	@Test
	public void loadsTreeAndOpensGoods() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = openTab(3);
		TextView title = find(main, R.id.tvCate);
		assertEquals(List.of("灯具照明", "家居饰品", "墙饰壁画"), names(find(main, R.id.parentList)));
		assertEquals(List.of("吊灯", "吸顶灯"), names(find(main, R.id.childrenList)));
		assertEquals("进入灯具照明频道  >", title.getText().toString());
		// The config that arrives with the tree stores a cache lifetime of 30, in the same minutes
		// minuteOfMonth counts: 5 minutes old is fresh and 31 is stale.
		assertEquals(30, UserSession.getInt("catecacheexpired", 0));

		title.performClick();
		Intent intent = nextStarted();
		assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
		// Tapping the title opens the whole channel: position -1 marks that no child was chosen,
		// and cate_id 1 is the first parent.
		assertEquals(-1, intent.getIntExtra("position", 0));
		assertEquals(1, intent.getIntExtra("cate_id", 0));
		assertFalse(intent.hasExtra("is_best"));
		assertEquals(List.of("吊灯", "吸顶灯"), children(intent));

		tapItem(main, R.id.parentList, 1);
		assertEquals("进入家居饰品频道  >", title.getText().toString());
		assertEquals(List.of("花艺", "摆件"), names(find(main, R.id.childrenList)));
		// id 8 hands on its own children, another child its siblings
		intent = tapItem(main, R.id.childrenList, 0);
		assertEquals(8, intent.getIntExtra("cate_id", 0));
		assertEquals(2, intent.getIntExtra("pCateId", 0));
		assertEquals(0, intent.getIntExtra("position", -1));
		assertEquals(List.of("仿真花", "花瓶"), children(intent));
		intent = tapItem(main, R.id.childrenList, 1);
		// A child with no children of its own passes its siblings instead, together with its own
		// position among them.
		assertEquals(21, intent.getIntExtra("cate_id", 0));
		assertEquals(1, intent.getIntExtra("position", 0));
		assertEquals(List.of("花艺", "摆件"), children(intent));

		click(main, R.id.ivPintuan);
		assertEquals(PintuanGoodsActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void noNetworkShowsToastAndEmptyView() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rbCategory);
		waitForToast("网络连接不可用，请检查网络设置");
		assertTrue(find(main, R.id.tvEmpty).isShown());
	}

	@Test
	public void cacheIsUsedWhileFreshOnly() throws Exception {
		loginAs("13800000001", "123456");
		UserSession.putString("categories", "[{\"cate_id\":5,\"cate_name\":\"缓存分类\",\"children\":[]}]");
		UserSession.putInt("catecacheexpired", 30);
		UserSession.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
		// The stamp is five minutes old against a lifetime of 30, so the cached one-entry tree is
		// shown without a fetch.
		UserSession.putInt("currenttime", minuteOfMonth() - 5);
		MainActivity main = openTab(1);
		assertEquals("进入缓存分类频道  >", ((TextView) find(main, R.id.tvCate)).getText().toString());
		// the cached start opens the channel shown, not the "best" list
		click(main, R.id.tvCate);
		Intent intent = nextStarted();
		assertEquals(5, intent.getIntExtra("cate_id", 0));
		assertFalse(intent.hasExtra("is_best"));

		// past the expiry the config and the tree are fetched again
		UserSession.putInt("currenttime", minuteOfMonth() - 31);
		openTab(3);
		// A refetch restamps currenttime with the current minute. The allowance of 1 covers a
		// minute boundary passing while the test runs.
		assertTrue(minuteOfMonth() - UserSession.getInt("currenttime", 0) <= 1);

		// another month also refetches, however recent the minute stamp
		UserSession.putString("categories", "[{\"cate_id\":5,\"cate_name\":\"缓存分类\",\"children\":[]}]");
		// (MONTH + 1) % 12 always differs from the current month; for example, December (11)
		// becomes 0.
		UserSession.putInt("month", (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12);
		// The stale month alone brings the three-entry tree back, even though the minute stamp was
		// just renewed.
		openTab(3);
	}
}
