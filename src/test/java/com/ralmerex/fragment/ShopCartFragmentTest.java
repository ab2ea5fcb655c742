/*
 * Robolectric tests for the cart tab against the server's "cart" data, held as the arrays lines,
 * products and favorites. Tests open the tab through openCart, read rows through row(), and change
 * server data through find(part, field, value) and expireIn to shape the next load. They cover
 * login before loading, the empty view, per-line countdowns and expiry, ticked totals, the
 * quantity dialog and stock limit, delete, favourite, checkout and busy-page failures. Totals are
 * worked from user 1's three lines: 2 × 128.50, 3 × 19.90 and 1 × 66.00.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.goods.OrderSubmitActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubserver.CartApi;
import stubserver.StubServer;

/**
 * The tall screen lets all three lines lay out as child views, which row() and waitForLines need
 * because they read getChildAt and getChildCount.
 */
@Config(qualifiers = "w400dp-h900dp")
public class ShopCartFragmentTest extends AppTestCase {

	private MainActivity main;

	/** Opens the cart tab as the given user and waits for the given number of lines. */
	private void openCart(String user, String password, int lines) throws Exception {
		loginAs(user, password);
		main = launch(MainActivity.class);
		click(main, R.id.rbCart);
		waitForLines(lines);
	}

	private void waitForLines(int lines) {
		// Both counts must match, since the adapter can hold the lines before the list has laid
		// out a child for each.
		waitUntil(() -> list().getChildCount() == lines && list().getAdapter().getCount() == lines);
	}

	private ListView list() {
		return find(main, R.id.listView);
	}

	private View row(int index, int id) {
		return list().getChildAt(index).findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(main, id)).getText().toString();
	}

	private JsonArray cart(String part) {
		return server.object("cart").getAsJsonArray(part);
	}

	/**
	 * Returns the first element whose int field equals value, or null when none does. Tests use
	 * that null to confirm a line was deleted.
	 */
	private JsonObject find(String part, String field, int value) {
		for (JsonElement element : cart(part)) {
			if (element.getAsJsonObject().get(field).getAsInt() == value) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	/** Lets the line of the product run out in the given seconds. */
	private void expireIn(int productId, int seconds) {
		// end_time is written as "yyyy-MM-dd HH:mm:ss", the given number of seconds ahead of now.
		find("lines", "product_id", productId).addProperty("end_time",
				LocalDateTime.now().plusSeconds(seconds).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
	}

	private void selectAll() {
		CheckBox all = find(main, R.id.cbAll);
		// Keeps the box pressed during the click, as a finger tap would.
		all.setPressed(true);
		all.performClick();
		all.setPressed(false);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static void press(int id) {
		dialog().findViewById(id).performClick();
	}

	private static String number() {
		return ((TextView) dialog().findViewById(R.id.etNumber)).getText().toString();
	}

	@Test
	public void cartLoadsAfterLoginLeavingOutExpiredLines() throws Exception {
		main = launch(MainActivity.class);
		click(main, R.id.rbCart);
		Intent login = null;
		// A visitor's cart tab starts LoginActivity, so the loop idles until that start is queued.
		while (login == null) {
			shadowOf(Looper.getMainLooper()).idle();
			login = nextStarted();
		}
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity activity = launch(LoginActivity.class, login);
		type(activity, R.id.etUserName, "13800000001");
		type(activity, R.id.etPassword, "123456");
		click(activity, R.id.btnLogin);
		// Logging in on that screen is enough for the cart to load; no result is fed back.
		waitForLines(3);
		assertEquals("手工紫砂茶壶", ((TextView) row(0, R.id.tvName)).getText().toString());
		assertEquals("编码：TB-102-01", ((TextView) row(1, R.id.tvGoodsSn)).getText().toString());
		assertEquals("￥66.00", ((TextView) row(2, R.id.tvPrice)).getText().toString());
	}

	@Test
	public void emptyCartReloadsOnTapAndOnPull() throws Exception {
		// User 2 has no lines, so the list has zero rows and the empty view shows.
		openCart("13800000002", "654321", 0);
		waitUntil(() -> find(main, R.id.tvEmpty) != null && find(main, R.id.tvEmpty).isShown());
		TextView empty = find(main, R.id.tvEmpty);
		assertEquals("购物车未添加~", empty.getText().toString());

		// Adds a line for user 2: product 104, quantity 2, ending far in the future.
		JsonObject line = new JsonObject();
		line.addProperty("user_id", 2);
		line.addProperty("product_id", 104);
		line.addProperty("nums", 2);
		line.addProperty("end_time", "2099-01-01 00:00:00");
		cart("lines").add(line);
		empty.performClick();
		waitForLines(1);
		assertEquals("2", ((TextView) row(0, R.id.tvNumber)).getText().toString());

		line.addProperty("nums", 4);
		SwipeRefreshLayout swipe = find(main, R.id.swipeLayout);
		((SwipeRefreshLayout.OnRefreshListener) shownFragment(main)).onRefresh();
		// onRefresh is called as a pull would call it. The spinner must be off once the reload
		// lands with quantity 4.
		waitUntil(() -> list().getChildCount() == 1 && "4".equals(((TextView) row(0, R.id.tvNumber)).getText().toString()));
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void lineCountsDownAndDisappearsWhenItRunsOut() throws Exception {
		expireIn(102, 30);
		openCart("13800000001", "123456", 3);
		idle();
		// Row 1 is product 102, set to run out in 30 seconds, so it shows 0 hours and under 40
		// seconds.
		TextView time = (TextView) row(1, R.id.tvTimeValue);
		assertTrue(time.getText().toString().matches("0:00:[0-3]\\d"));
		String before = time.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Both texts have the same length, so a lower string means less time left, for example
		// "0:00:27" after "0:00:29".
		assertTrue(time.getText().toString().compareTo(before) < 0);
		// Row 0 ends far away and shows five or more hour digits.
		assertTrue(((TextView) row(0, R.id.tvTimeValue)).getText().toString().matches("\\d{5,}:\\d\\d:\\d\\d"));
		// Past its end the line drops out, leaving products 101 and 103, with 103 now in row 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		waitForLines(2);
		assertEquals("竹制茶盘", ((TextView) row(1, R.id.tvName)).getText().toString());
	}

	@Test
	public void tickingTotalsPriceTimesQuantity() throws Exception {
		openCart("13800000001", "123456", 3);
		// Row 0 alone gives 2 × 128.50 = 257.00 and 2 items. Adding row 1 gives 257.00 + 3 × 19.90
		// = 316.70.
		row(0, R.id.cbOk).performClick();
		assertEquals("￥257.00", text(R.id.tvTotalPrice));
		assertEquals("结算(2)", text(R.id.tvSettlement));
		row(1, R.id.cbOk).performClick();
		assertEquals("￥316.70", text(R.id.tvTotalPrice));
		// Select-all adds row 2's 66.00: 382.70 for 2 + 3 + 1 = 6 items.
		selectAll();
		assertEquals("￥382.70", text(R.id.tvTotalPrice));
		assertEquals("结算(6)", text(R.id.tvSettlement));
		assertTrue(((CheckBox) row(2, R.id.cbOk)).isChecked());
		// Unticking row 1 takes off 59.70 and 3 items, and the all box clears.
		row(1, R.id.cbOk).performClick();
		assertEquals("￥323.00", text(R.id.tvTotalPrice));
		assertEquals("结算(3)", text(R.id.tvSettlement));
		assertFalse(((CheckBox) find(main, R.id.cbAll)).isChecked());
		// The first tap selects every line and the second clears them all.
		selectAll();
		selectAll();
		assertEquals("￥0.00", text(R.id.tvTotalPrice));
		assertEquals("结算(0)", text(R.id.tvSettlement));
	}

	@Test
	public void quantityDialogPostsNewQuantityWithinStock() throws Exception {
		openCart("13800000001", "123456", 3);
		row(0, R.id.cbOk).performClick();
		row(0, R.id.tvNumber).performClick();
		// Starting from 2, plus gives 3, and three minuses stop at 1, the floor.
		press(R.id.btnAdd);
		assertEquals("3", number());
		press(R.id.btnReduce);
		press(R.id.btnReduce);
		press(R.id.btnReduce);
		assertEquals("1", number());
		((TextView) dialog().findViewById(R.id.etNumber)).setText("9");
		assertEquals("库存紧张，最多只能买7件哦~", latestToast());
		assertEquals("7", number());
		press(R.id.btnOk);
		waitForToast("修改数量成功");
		assertEquals(7, find("lines", "product_id", 101).get("nums").getAsInt());
		// The server moves stock with the line: 5 - (7 - 2) = 0 left.
		assertEquals(0, find("products", "product_id", 101).get("stock").getAsInt());
		assertEquals("7", ((TextView) row(0, R.id.tvNumber)).getText().toString());
		// Row 0 was ticked, so the total follows: 7 × 128.50 = 899.50.
		assertEquals("￥899.50", text(R.id.tvTotalPrice));
		assertEquals("结算(7)", text(R.id.tvSettlement));
	}

	@Test
	public void plusIsLimitedByStockLeftBesidesTheLine() throws Exception {
		openCart("13800000001", "123456", 3);
		// Row 1 holds 3 with no stock left. After one minus, plus can only return to 3, and the
		// next plus is refused.
		row(1, R.id.tvNumber).performClick();
		press(R.id.btnReduce);
		press(R.id.btnAdd);
		assertEquals("3", number());
		press(R.id.btnAdd);
		assertEquals("3", number());
		assertEquals("库存紧张，最多只能买3件哦~", latestToast());
	}

	@Test
	public void serverRefusesQuantityAboveStock() throws Exception {
		openCart("13800000001", "123456", 3);
		// With stock cut to 1, the server refuses 5 and the line keeps quantity 1.
		find("products", "product_id", 103).addProperty("stock", 1);
		row(2, R.id.tvNumber).performClick();
		((TextView) dialog().findViewById(R.id.etNumber)).setText("5");
		press(R.id.btnOk);
		waitForToast("库存不足，修改数量失败");
		assertEquals(1, find("lines", "product_id", 103).get("nums").getAsInt());
		assertEquals("1", ((TextView) row(2, R.id.tvNumber)).getText().toString());
	}

	@Test
	public void deleteRemovesLineAndFavouriteAddsGoods() throws Exception {
		openCart("13800000001", "123456", 3);
		row(0, R.id.cbOk).performClick();
		row(1, R.id.cbOk).performClick();
		// Deleting row 0 while rows 0 and 1 are ticked leaves row 1's 3 × 19.90 = 59.70. The
		// line's 2 units go back to stock: 5 + 2 = 7.
		row(0, R.id.btnDel).performClick();
		press(R.id.btnDialogPositive);
		waitForLines(2);
		assertEquals("成功删除该商品", latestToast());
		assertNull(find("lines", "product_id", 101));
		assertEquals(7, find("products", "product_id", 101).get("stock").getAsInt());
		assertEquals("￥59.70", text(R.id.tvTotalPrice));
		assertEquals("结算(3)", text(R.id.tvSettlement));

		// After the delete, the former row 1 (goods 12) is row 0 and is added to favourites. The
		// next row is refused as already there, so the list stays at 2.
		row(0, R.id.btnEdit).performClick();
		waitForToast("收藏成功");
		assertEquals("青花瓷茶杯（六只装）", find("favorites", "goods_id", 12).get("goods_name").getAsString());
		row(1, R.id.btnEdit).performClick();
		waitForToast("该商品已在收藏夹中");
		assertEquals(2, cart("favorites").size());
	}

	@Test
	public void checkoutHandsTickedLinesToOrderSubmit() throws Exception {
		openCart("13800000001", "123456", 3);
		click(main, R.id.tvSettlement);
		// With nothing ticked, checkout shows a toast and starts nothing.
		assertEquals("请先添加商品进行结算", latestToast());
		assertNull(nextStarted());
		row(0, R.id.cbOk).performClick();
		row(2, R.id.cbOk).performClick();
		click(main, R.id.tvSettlement);
		Intent intent = nextStarted();
		assertEquals(OrderSubmitActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("source", 0));
		// Source 1 and the ticked amount 257.00 + 66.00 = 323.00 go to OrderSubmitActivity with
		// the two products.
		assertEquals(323.0, intent.getDoubleExtra("amount", 0), 1e-9);
		assertEquals(2, intent.getParcelableArrayListExtra("products").size());

		// Tapping a row outside its buttons opens the goods page for that line.
		list().performItemClick(list().getChildAt(1), 1, 1);
		intent = nextStarted();
		assertEquals(GoodsInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(12, intent.getIntExtra("goods_id", 0));
		assertEquals("青花瓷茶杯（六只装）", intent.getStringExtra("goods_name"));
	}

	@Test
	public void expiryClearsTheWholeSelection() throws Exception {
		expireIn(103, 30);
		openCart("13800000001", "123456", 3);
		selectAll();
		// Product 103 runs out after 30 seconds. Its expiry unticks every remaining line, not only
		// itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		waitForLines(2);
		assertFalse(((CheckBox) row(0, R.id.cbOk)).isChecked());
		assertEquals("结算(0)", text(R.id.tvSettlement));
		click(main, R.id.tvSettlement);
		assertEquals("请先添加商品进行结算", latestToast());
		row(1, R.id.cbOk).performClick();
		assertEquals("￥59.70", text(R.id.tvTotalPrice));
	}

	@Test
	public void cartChangesReachTheTabAfterItsViewIsRebuilt() throws Exception {
		openCart("13800000001", "123456", 3);
		Fragment tab = shownFragment(main);
		// Detaching and attaching rebuilds the fragment's view. The cart broadcast must still
		// reach the tab and reload it afterwards.
		main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		cart("lines").remove(0);
		main.sendBroadcast(new Intent("czy.ACTION_CART"));
		waitForLines(2);
	}

	@Test
	public void editAndDeleteAnsweredWithABusyPageLeaveTheLine() throws Exception {
		openCart("13800000001", "123456", 3);
		// Both cart posts answer with an HTML page instead of a result.
		for (String path : new String[] { "/api/Cart/Edit", "/api/Cart/Delete" }) {
			StubServer.route("POST", path, call -> call.raw("<html>busy</html>".getBytes(StandardCharsets.UTF_8), "text/html"));
		}
		try {
			row(2, R.id.tvNumber).performClick();
			((TextView) dialog().findViewById(R.id.etNumber)).setText("2");
			press(R.id.btnOk);
			waitForToast("获取数据失败");
			ShadowToast.reset();
			row(2, R.id.btnDel).performClick();
			press(R.id.btnDialogPositive);
			waitForToast("删除购物车失败");
		} finally {
			// Restores the normal cart routes even if a wait fails.
			new CartApi().register();
		}
		// Neither failure changed row 2's quantity of 1 or removed a line.
		assertEquals("1", ((TextView) row(2, R.id.tvNumber)).getText().toString());
		assertEquals(3, list().getAdapter().getCount());
	}
}
