/*
 * Robolectric tests of GoodsAdminActivity, the seller's goods management screen, run against the
 * test server's "shop" data. Each test logs in, launches the screen and clicks a tab. The helpers
 * unwrap the list adapter, read and tap freshly built row views, simulate pull-to-refresh and
 * load-more, and look up goods records in the server JSON. This lets each test check both what the
 * list shows and how the server's goods changed. The shares tab first shows 15 goods and then 17
 * after load-more; the stores tab shows 3 and the reserved tab 1.
 */
package com.ralmerex.home.goods;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.R;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.EditGoodsActivity;
import com.ralmerex.home.GoodsAdminActivity;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.UserSession;

import org.junit.Test;

public class GoodsAdminTest extends AppTestCase {

	/**
	 * Logging in must come before launch; the retry test shows that a load made with a bad token
	 * fails. tab is the view id of the tab to click.
	 */
	private GoodsAdminActivity open(int tab) throws Exception {
		loginAs("13800000001", "123456");
		GoodsAdminActivity screen = launch(GoodsAdminActivity.class);
		click(screen, tab);
		return screen;
	}

	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// When the list carries header or footer views, ListView wraps its adapter in
		// HeaderViewListAdapter; unwrapping makes getCount count goods only, so waitRows(screen,
		// 15) is not thrown off by extra rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static PullableListView list(GoodsAdminActivity screen) {
		return screen.findViewById(R.id.content_view);
	}

	/** Waits for the list to hold that many goods. */
	private static PullableListView waitRows(GoodsAdminActivity screen, int count) {
		waitUntil(() -> list(screen) != null && rows(list(screen)).getCount() == count);
		return list(screen);
	}

	public static void tap(ListView list, int position, int button) {
		// The row is built fresh and not attached to the list, so the button handlers must work
		// from the adapter's data for that position.
		rows(list).getView(position, null, list).findViewById(button).performClick();
	}

	static String name(ListView list, int position) {
		View row = rows(list).getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvGoodsName)).getText().toString();
	}

	/** Scrolls to the last goods, which asks for the next page. */
	static void scrollToEnd(PullableListView list) {
		// With 15 goods this selects position 14, the last one.
		list.setSelection(rows(list).getCount() - 1);
	}

	private static void pullDown(View view) {
		// A synthetic 390-pixel downward drag at x=100: down at y=10, moves to 60 and 400, release
		// at 400, all stamped with the same time t.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
		}
	}

	/**
	 * The tests expect 1 after a goods is shelved and 0 after it goes to the warehouse.
	 */
	private static int cstate(com.google.gson.JsonObject goods) {
		return goods.get("cstate").getAsInt();
	}

	private com.google.gson.JsonObject goods(int id) {
		// Linear search by goods_id; it returns the server's own JsonObject, so addProperty on it
		// changes what the next request sees. It returns null when no id matches, which the delete
		// tests assert.
		for (com.google.gson.JsonElement element : server.object("shop").getAsJsonArray("goods")) {
			if (element.getAsJsonObject().get("goods_id").getAsInt() == id) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	@Test
	public void listLoadsRefreshesAndLoadsMoreUntilTheLast() throws Exception {
		GoodsAdminActivity screen = open(R.id.tvShares);
		PullableListView list = waitRows(screen, 15);
		assertEquals("实木餐桌", name(list, 0));
		// The rename is made on the server side, so the new name appears only if the pull-down
		// refetches the list.
		goods(1).addProperty("goods_name", "橡木餐桌");
		pullDown(screen.findViewById(R.id.refresh_view));
		waitUntil(() -> name(list, 0).equals("橡木餐桌"));
		scrollToEnd(list);
		// 15 then 17 means the second page holds 2 goods, and reaching the end shows the
		// all-loaded toast.
		waitRows(screen, 17);
		assertEquals("已经加载完全部商品", latestToast());
	}

	@Test
	public void shelfAndWarehouseMoveTheGoodsOutOfTheList() throws Exception {
		GoodsAdminActivity screen = open(R.id.tvStores);
		PullableListView list = waitRows(screen, 3);
		tap(list, 0, R.id.tvShelf);
		waitForToast("商品已上架");
		// Shelving takes goods 18 out of the 3-row stores list, leaving 2.
		assertEquals(2, rows(list).getCount());
		assertEquals(1, cstate(goods(18)));

		click(screen, R.id.tvShares);
		list = waitRows(screen, 15);
		tap(list, 0, R.id.tvWarehouse);
		waitForToast("商品已放入仓库");
		assertEquals(0, cstate(goods(1)));
	}

	@Test
	public void deleteRemovesTheGoodsButNotAReservedOne() throws Exception {
		GoodsAdminActivity screen = open(R.id.tvShares);
		tap(waitRows(screen, 15), 0, R.id.tvDelete);
		waitForToast("已删除该商品");
		assertNull(goods(1));

		click(screen, R.id.tvReserved);
		PullableListView list = waitRows(screen, 1);
		// Goods 20 is reserved, so both delete and edit are refused with a toast; no activity
		// starts and the goods stays on the server.
		tap(list, 0, R.id.tvDelete);
		assertEquals("商品处在待定状态下，无法删除", latestToast());
		tap(list, 0, R.id.tvEdit);
		assertEquals("商品处在待定状态下，无法编辑", latestToast());
		assertNull(nextStarted());
		assertNotNull(goods(20));
	}

	@Test
	public void editOpensTheEditorAndItsBroadcastReloadsTheList() throws Exception {
		GoodsAdminActivity screen = open(R.id.tvShares);
		PullableListView list = waitRows(screen, 15);
		tap(list, 0, R.id.tvEdit);
		Intent edit = nextStarted();
		assertEquals(EditGoodsActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("goods_id", 0));
		// Clicking position 1 opens the details of goods 2 and passes its name along.
		list.performItemClick(null, 1, 1);
		Intent info = nextStarted();
		assertEquals(GoodsInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals(2, info.getIntExtra("goods_id", 0));
		assertEquals("布艺沙发", info.getStringExtra("goods_name"));

		// After a load-more the reload starts again from the first page.
		scrollToEnd(list);
		waitRows(screen, 17);
		list.setSelection(0);
		goods(1).addProperty("goods_name", "橡木餐桌");
		screen.sendBroadcast(new Intent("czy.ACTION_GOODS_EDIT"));
		waitUntil(() -> name(list, 0).equals("橡木餐桌"));
		// The count is back to 15, not 17, which shows the reload replaced the list with the first
		// page instead of keeping the loaded pages.
		assertEquals(15, rows(list).getCount());
	}

	@Test
	public void retryAfterAFailedFirstLoadAsksForTheFirstPage() throws Exception {
		loginAs("13800000001", "123456");
		// The real token is kept so it can be restored before the retry; the "expired" one makes
		// the first load fail and shows btnRetry.
		String token = UserSession.getToken();
		UserSession.setAccessToken("expired");
		GoodsAdminActivity screen = launch(GoodsAdminActivity.class);
		waitUntil(() -> screen.findViewById(R.id.btnRetry).isShown());
		UserSession.setAccessToken(token);
		click(screen, R.id.btnRetry);
		waitRows(screen, 15);
	}

	@Test
	public void batchDeleteDeletesTheTickedGoodsOnTheServer() throws Exception {
		GoodsAdminActivity screen = open(R.id.tvBatchDelete);
		waitUntil(() -> screen.findViewById(R.id.lvScpt) != null);
		ListView list = screen.findViewById(R.id.lvScpt);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// Ticking rows 0 and 1 deletes goods 18 and 19 on the server, leaving goods 20, "地毯".
		tap(list, 0, R.id.cbDel);
		tap(list, 1, R.id.cbDel);
		click(screen, R.id.tvDel);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("地毯", name(list, 0));
		assertNull(goods(18));
		assertNull(goods(19));
		assertNotNull(goods(20));
		// a goods the server refuses to delete stays on the page
		screen.findViewById(R.id.cbAll).performClick();
		click(screen, R.id.tvDel);
		waitForToast("商品处在待定状态下，无法删除");
		assertEquals(1, list.getAdapter().getCount());
	}
}
