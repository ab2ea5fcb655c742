/*
 * Tests the flash-sale screens: the sale list opening a sale's detail, adding goods by paging and
 * ticking, search, retrying a failed page, and editing a price or removing goods. rows and tap
 * reuse the helpers in GoodsAdminTest. waitRows blocks until a list shows exactly the given number
 * of rows. items filters the server's flash_items by activity_id, so assertions can compare the
 * screen with the stored records.
 */
package com.ralmerex.store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.R;
import com.example.online.SearchActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmerex.model.FlashGoods;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class FlashSaleTest extends AppTestCase {

	private static ListAdapter rows(ListView list) {
		return com.ralmerex.home.goods.GoodsAdminTest.rows(list);
	}

	private static void tap(ListView list, int position, int button) {
		com.ralmerex.home.goods.GoodsAdminTest.tap(list, position, button);
	}

	private static ListView waitRows(android.app.Activity screen, int id, int count) {
		ListView list = screen.findViewById(id);
		// Waits for an exact count, so a list that overshoots never satisfies it.
		waitUntil(() -> rows(list).getCount() == count);
		return list;
	}

	/** Opens the list of flash sales and taps the one at that position. */
	private FlashSaleDetailedActivity openSale(int position) throws Exception {
		// Logs in on every call, so a test may open several sales in turn.
		loginAs("13800000001", "123456");
		FlashSaleActivity sales = launch(FlashSaleActivity.class);
		// The sale list must show both sales before a position is clicked.
		ListView list = waitRows(sales, R.id.listView, 2);
		list.performItemClick(null, position, position);
		Intent intent = nextStarted();
		assertEquals(FlashSaleDetailedActivity.class.getName(), intent.getComponent().getClassName());
		return launch(FlashSaleDetailedActivity.class, intent);
	}

	private List<JsonObject> items(int activityId) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonElement element : server.object("shop").getAsJsonArray("flash_items")) {
			// Keeps only items of this sale, in server order.
			if (element.getAsJsonObject().get("activity_id").getAsInt() == activityId) {
				items.add(element.getAsJsonObject());
			}
		}
		return items;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void saleShowsItsInfoAndGoods() throws Exception {
		FlashSaleDetailedActivity detail = openSale(0);
		waitRows(detail, R.id.listView, 1);
		assertEquals("五一限时抢购", text(detail, R.id.tvActivityName));
		assertEquals("开售时间：2026-05-01 10:00 ~ 2026-05-03 22:00", text(detail, R.id.tvSartTime));

		// The second sale refuses new goods with a toast and starts no screen.
		detail = openSale(1);
		click(detail, R.id.btnAddGoods);
		assertEquals("当前时间不允许添加商品！", latestToast());
		assertNull(nextStarted());
	}

	@Test
	public void addGoodsPagesAndSavesTheTickedOnes() throws Exception {
		FlashSaleDetailedActivity detail = openSale(0);
		ListView detailList = waitRows(detail, R.id.listView, 1);
		click(detail, R.id.btnAddGoods);
		Intent intent = nextStarted();
		assertEquals(1, intent.getIntExtra("activity_id", 0));
		FlashAddActivity add = launch(FlashAddActivity.class, intent);
		// The first page holds 15 goods.
		PullableListView list = (PullableListView) waitRows(add, R.id.content_view, 15);
		// Selecting row 14, the last one, makes the list load the next page, which adds one row
		// for 16.
		list.setSelection(14);
		waitRows(add, R.id.content_view, 16);
		tap(list, 0, R.id.cbSelect);
		// Ticks the first and the last rows; the server then holds the sale's earlier item plus
		// these two, 3 in all.
		tap(list, 15, R.id.cbSelect);
		click(add, R.id.btnOK);
		waitUntil(add::isFinishing);
		assertEquals(3, items(1).size());
		Intent result = shadowOf(add).getResultIntent();
		ArrayList<FlashGoods> saved = result.getParcelableArrayListExtra("list");
		// The second saved entry is the ticked row 15, whose goods id is 17.
		assertEquals(17, saved.get(1).getGoods_id());

		// Passing result code 1 and the result back makes the detail list add the two goods to its
		// one row.
		shadowOf(detail).receiveResult(intent, 1, result);
		assertEquals(3, rows(detailList).getCount());
	}

	@Test
	public void searchListsTheMatchingGoods() throws Exception {
		loginAs("13800000001", "123456");
		FlashAddActivity add = launch(FlashAddActivity.class, new Intent().putExtra("activity_id", 1));
		waitRows(add, R.id.content_view, 15);
		click(add, R.id.ibSearch);
		Intent search = nextStarted();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is opened with flag 1; its answer with a term reloads the list to the
		// two matches.
		assertEquals(1, search.getIntExtra("flag", 0));
		shadowOf(add).receiveResult(search, 1, new Intent().putExtra("strSearch", "沙发"));
		waitRows(add, R.id.content_view, 2);
	}

	@Test
	public void failedLoadMoreAsksForTheSamePageAgain() throws Exception {
		loginAs("13800000001", "123456");
		// Keeps the valid token so it can be restored after the failure.
		String token = UserSession.getToken();
		FlashAddActivity add = launch(FlashAddActivity.class, new Intent().putExtra("activity_id", 1));
		PullableListView list = (PullableListView) waitRows(add, R.id.content_view, 15);
		// An expired token makes the next-page request fail and show the error toast.
		UserSession.setAccessToken("expired");
		list.setSelection(14);
		waitForToast("数据异常");
		UserSession.setAccessToken(token);
		// Firing the idle scroll state again requests the page that failed, so the list reaches 16
		// rows.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitRows(add, R.id.content_view, 16);
	}

	@Test
	public void removeAndEditPriceChangeTheSale() throws Exception {
		FlashSaleDetailedActivity detail = openSale(0);
		ListView list = waitRows(detail, R.id.listView, 1);
		tap(list, 0, R.id.tvEditPrice);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etPrice)).setText("888");
		dialog.findViewById(R.id.btnSave).performClick();
		waitForToast("修改成功");
		// The server holds the new price, and the row shows it with two decimals.
		assertEquals(888, items(1).get(0).get("activityprice").getAsDouble(), 0);
		View row = rows(list).getView(0, null, list);
		assertEquals("活动价：￥888.00", ((TextView) row.findViewById(R.id.tvActivityPrice)).getText().toString());

		tap(list, 0, R.id.tvRemove);
		// Removing asks for confirmation; only the positive button removes the row and the server
		// record.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		waitForToast("移除成功");
		assertEquals(0, rows(list).getCount());
		assertTrue(items(1).isEmpty());
	}
}
