/*
 * Covers the order screens: the tabbed order list, whose contents depend on the role type stored
 * in the session, and the order search screen. Tests log in as user 1, write the type as the shop
 * tab does, and read rows through helpers that parse an order id out of each row's order number.
 * Each expectation is therefore a space-separated id string. Paging is driven by scrollToEnd and
 * refresh by pullDown, both going through the list's own scroll and touch handling. Order states
 * are read and changed directly on the server's records, to see what row actions send and how
 * lists react to broadcasts.
 */
package com.ralmerex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.myview.PullableListView;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order screens: lists by role type, paging, row actions and order search. */
public class OrderListTest extends AppTestCase {

	/**
	 * The ids of a full first page, 1 through 15.
	 */
	private static final String PAGE1 = ids(1, 15);

	/** "from from+1 ... to" */
	private static String ids(int from, int to) {
		StringBuilder ids = new StringBuilder();
		for (int id = from; id <= to; id++) {
			ids.append(' ').append(id);
		}
		// Each id is preceded by a space, and trimming drops the leading one. For example, ids(1,
		// 3) builds " 1 2 3" and returns "1 2 3", and a range with from above to gives an empty
		// string.
		return ids.toString().trim();
	}

	/** Logs in as user 1 and opens the order screen as the shop tab does after writing the type. */
	private PlateformOrderActivity open(int type) throws Exception {
		loginAs("13800000001", "123456");
		// The type selects the role whose orders are listed. The test further down maps -1 through
		// -5 to their lists.
		UserSession.putInt("type", type);
		return launch(PlateformOrderActivity.class);
	}

	private OrderSearchActivity openSearch(int type) throws Exception {
		loginAs("13800000001", "123456");
		UserSession.putInt("type", type);
		return launch(OrderSearchActivity.class);
	}

	/** The list of the tab shown (or of the search screen). */
	private static PullableListView list(Activity activity) {
		// For the tabbed screen, the list is taken from the first fragment that is not hidden. If
		// the activity has no visible fragment, the list is looked up on the activity itself.
		if (activity instanceof FragmentActivity) {
			for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
				if (!fragment.isHidden()) {
					return fragment.getView().findViewById(R.id.content_view);
				}
			}
		}
		return activity.findViewById(R.id.content_view);
	}

	private static View row(PullableListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The order ids (from the order numbers shown) of the list's rows. */
	private static String shown(PullableListView list) {
		StringBuilder ids = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// Counting stops before the footer, and a null adapter gives an empty string.
		for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// The first nine characters of the shown order number are skipped and the rest is
			// parsed as an int, so leading zeros fall away.
			ids.append(' ').append(Integer.parseInt(text(row(list, i), R.id.tvOrderSn).substring(9)));
		}
		return ids.toString().trim();
	}

	private static void waitShown(PullableListView list, String ids) {
		waitUntil(() -> ids.equals(shown(list)));
	}

	private static void waitState(PullableListView list, int position, String state) {
		waitUntil(() -> state.equals(text(row(list, position), R.id.tvState)));
	}

	/** Clicks a row's button, which must be showing. */
	private static void press(PullableListView list, int position, int id) {
		View button = row(list, position).findViewById(id);
		// Checking visibility first stops a test from clicking a button the row hides.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	private static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
	}

	/** Scrolls to the last row and lets go, as a user reaching the end of the list. */
	private static void scrollToEnd(PullableListView list) {
		// Selects the last data row rather than the footer, then idles so the list lays out. It
		// then reports the idle scroll state to the list itself, as the end of a fling would.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the top, pulls the refresh layout down past the refresh distance and lets go. */
	private static void pullDown(PullableListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// The gesture goes down at y 10, moves to 60 and then 400, and releases at 400, a drag of
		// 390 pixels in total.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } };
		for (int[] move : moves) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, move[0], 50, move[1], 0));
		}
	}

	private int serverState(int orderId) {
		// Order ids are matched as strings in the server's order array, and oitem_state holds the
		// order's state number.
		return server.find("order", "order_id", "" + orderId).get("oitem_state").getAsInt();
	}

	private void setServerState(int orderId, int state) {
		server.find("order", "order_id", "" + orderId).addProperty("oitem_state", state);
	}

	private static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
	}

	@Test
	public void allOrdersTabPagesRefreshesReloadsAndOpensSearch() throws Exception {
		PlateformOrderActivity activity = open(-1);
		PullableListView list = list(activity);
		waitShown(list, PAGE1);
		scrollToEnd(list);
		waitShown(list, PAGE1 + " 16 17");
		assertEquals("已经加载完全部订单", latestToast());
		// Changing order 1 on the server before the pull shows that the refresh fetches afresh:
		// row 0 then reads as cancelled, state 4.
		setServerState(1, 4);
		pullDown(list);
		waitShown(list, PAGE1);
		assertEquals("已取消", text(row(list, 0), R.id.tvState));
		setServerState(2, 2);
		// The broadcast alone reloads the tab, so row 1 takes state 2's label without any touch.
		broadcast("czy.ACTION_ORDER_ALL");
		waitState(list, 1, "待收货");
		click(activity, R.id.ibSearch);
		assertEquals(OrderSearchActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void deliverWaitTabPagesRefreshesAndReloadsOnBroadcast() throws Exception {
		PlateformOrderActivity activity = open(-5);
		waitShown(list(activity), ids(20, 34));
		// Order 22, moved to state 3, leaves the wait tab. Its first page therefore runs 20, 21,
		// then 23 to 35.
		setServerState(22, 3);
		click(activity, R.id.tvOrderWait);
		shadowOf(Looper.getMainLooper()).idle();
		PullableListView list = list(activity);
		waitShown(list, "20 21 " + ids(23, 35));
		scrollToEnd(list);
		waitShown(list, "20 21 " + ids(23, 36));
		assertEquals("已经加载完全部订单", latestToast());
		// Order 20, moved to state 2, is gone after the pull. The broadcast then does the same for
		// order 21.
		setServerState(20, 2);
		pullDown(list);
		waitShown(list, "21 " + ids(23, 36));
		setServerState(21, 2);
		broadcast("czy.ACTION_DELIVER_WAIT");
		waitShown(list, ids(23, 36));
	}

	@Test
	public void deliverWaitTabStillReloadsOnBroadcastAfterItsViewIsRecreated() throws Exception {
		PlateformOrderActivity activity = open(-5);
		click(activity, R.id.tvOrderWait);
		shadowOf(Looper.getMainLooper()).idle();
		waitShown(list(activity), ids(20, 34));
		Fragment tab = shownFragment(activity);
		// Detaching and re-attaching rebuilds the tab's view while the fragment object stays. The
		// broadcast must still reach the tab and fill the new list.
		activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
		setServerState(20, 3);
		broadcast("czy.ACTION_DELIVER_WAIT");
		waitShown(list(activity), ids(21, 35));
	}

	@Test
	public void rowTapAndRowButtonsOpenTheirScreens() throws Exception {
		PullableListView list = list(open(-1));
		waitShown(list, PAGE1);
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = nextStarted();
		assertEquals(OrderInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("order_id", 0));
		assertEquals("czy.ACTION_ORDER_ALL", intent.getStringExtra("action"));
		// A row tap from the all-orders tab passes the order id and that tab's reload action, but
		// no item id.
		assertFalse(intent.hasExtra("item_id"));
		// Row 3's check button only shows a toast and starts nothing, while row 4's opens the
		// check form with order 5 and item 105.
		press(list, 3, R.id.tvCheck);
		assertEquals("验收申请审核中", latestToast());
		assertNull(nextStarted());
		press(list, 4, R.id.tvCheck);
		intent = nextStarted();
		assertEquals(ApplycheckedEditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("order_id", 0));
		assertEquals(105, intent.getIntExtra("item_id", 0));
		press(list, 4, R.id.tvAfterSales);
		intent = nextStarted();
		assertEquals(AfterSalesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(105, intent.getIntExtra("item_id", 0));
		assertEquals(3, intent.getIntExtra("cstate", 0));
		press(list, 4, R.id.tvRepair);
		assertEquals(7, nextStarted().getIntExtra("repair_id", 0));
		press(list, 4, R.id.tvReturn);
		intent = nextStarted();
		assertEquals(RerunGoodsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(9, intent.getIntExtra("return_id", 0));
	}

	@Test
	public void confirmReceiptAndCancelChangeTheOrderOnServer() throws Exception {
		PullableListView list = list(open(-1));
		waitShown(list, PAGE1);
		press(list, 2, R.id.tvReceipt);
		confirmDialog();
		waitState(list, 2, "已收货");
		assertEquals(3, serverState(3));
		assertEquals("确认收货成功", latestToast());
		press(list, 0, R.id.tvCancel);
		waitState(list, 0, "已取消");
		assertEquals(4, serverState(1));
	}

	@Test
	public void refusedReceiptKeepsThePageSoLoadMoreShowsEachOrderOnce() throws Exception {
		// Adds fourteen copies of order 1, with ids 40 to 53. Page two then holds 15 rows (16, 17
		// and 40 to 52), leaving 53 for page three.
		for (int id = 40; id <= 53; id++) {
			JsonObject order = server.find("order", "order_id", "1").deepCopy();
			order.addProperty("order_id", id);
			order.addProperty("order_sn", "202400" + id);
			server.array("order").add(order);
		}
		PullableListView tab = list(open(-1));
		OrderSearchActivity search = launch(OrderSearchActivity.class);
		type(search, R.id.etSearch, "2024");
		click(search, R.id.ibSearch);
		// The same steps run on the tab list and on the search list. Order 3 is reset to state 2
		// and toasts are cleared before each run.
		for (PullableListView list : new PullableListView[] { tab, list(search) }) {
			setServerState(3, 2);
			ShadowToast.reset();
			waitShown(list, PAGE1);
			scrollToEnd(list);
			waitShown(list, PAGE1 + " 16 17 " + ids(40, 52));
			press(list, 2, R.id.tvReceipt);
			// The state changes between opening the dialog and confirming, so the receipt is
			// refused. The list must keep its page count so that the next load brings only 53.
			setServerState(3, 3);
			confirmDialog();
			waitForToast("订单当前不能进行此操作");
			scrollToEnd(list);
			waitShown(list, PAGE1 + " 16 17 " + ids(40, 53));
		}
	}

	@Test
	public void salesmanConfirmsDeliveryOnServer() throws Exception {
		PlateformOrderActivity activity = open(-4);
		// Role -4 sees orders 18 and 20, on the first tab and on the wait tab alike.
		waitShown(list(activity), "18 20");
		click(activity, R.id.tvOrderWait);
		shadowOf(Looper.getMainLooper()).idle();
		PullableListView list = list(activity);
		waitShown(list, "18 20");
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = nextStarted();
		// A row tap from the wait tab passes the item id and the wait tab's reload action.
		assertEquals(118, intent.getIntExtra("item_id", 0));
		assertEquals("czy.ACTION_DELIVER_WAIT", intent.getStringExtra("action"));
		assertEquals("确认发货", text(row(list, 0), R.id.tvAfterSales));
		press(list, 0, R.id.tvAfterSales);
		confirmDialog();
		// Confirming delivery moves order 18 to state 2 on the server and removes it from the wait
		// list.
		waitShown(list, "20");
		assertEquals(2, serverState(18));
		assertEquals("发货成功", latestToast());
	}

	@Test
	public void searchByButtonAndKeyboardPagesAndRefreshes() throws Exception {
		OrderSearchActivity activity = openSearch(-1);
		PullableListView list = list(activity);
		// The results area stays hidden until a search is made.
		assertEquals(View.GONE, activity.findViewById(R.id.refresh_view).getVisibility());
		click(activity, R.id.ibSearch);
		assertEquals("请输入搜索内容", latestToast());
		type(activity, R.id.etSearch, "餐桌");
		click(activity, R.id.ibSearch);
		// An empty search only shows a toast, while a word matches orders 1 and 16.
		waitShown(list, "1 16");
		// an unpaid row: the search screen cannot cancel, so it offers no cancel button
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tvCancel).getVisibility());
		EditText search = activity.findViewById(R.id.etSearch);
		search.setText("2024");
		// Focus is put on the field so the editor action comes from it, as it would from the
		// keyboard.
		shadowOf(activity).setCurrentFocus(search);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitShown(list, PAGE1);
		scrollToEnd(list);
		waitShown(list, PAGE1 + " 16 17");
		setServerState(2, 2);
		pullDown(list);
		waitShown(list, PAGE1);
		assertEquals("待收货", text(row(list, 1), R.id.tvState));
	}

	@Test
	public void searchRowActionsAndBroadcastReload() throws Exception {
		OrderSearchActivity activity = openSearch(-1);
		PullableListView list = list(activity);
		type(activity, R.id.etSearch, "沙发");
		click(activity, R.id.ibSearch);
		waitShown(list, "2 3");
		press(list, 1, R.id.tvReceipt);
		confirmDialog();
		waitState(list, 1, "已收货");
		assertEquals(3, serverState(3));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("czy.ACTION_ORDER_SEARCH", nextStarted().getStringExtra("action"));
		setServerState(2, 4);
		broadcast("czy.ACTION_ORDER_SEARCH");
		waitState(list, 0, "已取消");
	}

	@Test
	public void searchReceiptWithoutNetworkSendsNothing() throws Exception {
		OrderSearchActivity activity = openSearch(-1);
		PullableListView list = list(activity);
		type(activity, R.id.etSearch, "真皮沙发");
		click(activity, R.id.ibSearch);
		waitShown(list, "3");
		press(list, 0, R.id.tvReceipt);
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The dialog is already open when the network goes away, so this exercises the check made
		// at confirm time.
		shadowOf(manager).setActiveNetworkInfo(null);
		confirmDialog();
		assertEquals(activity.getString(R.string.not_network), latestToast());
		// Sleeping and idling give any background request time to land. Order 3 staying at state 2
		// shows nothing was sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, serverState(3));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachRoleTypeListsTheOrdersOfThatRole() throws Exception {
		// Role types -1 to -5 map in order to these id lists, and the search screen for each type
		// must list the same ids.
		String[] expected = { PAGE1, "18 19", "19 20", "18 20", ids(20, 34) };
		for (int i = 0; i < expected.length; i++) {
			waitShown(list(open(-1 - i)), expected[i]);
			OrderSearchActivity search = launch(OrderSearchActivity.class);
			type(search, R.id.etSearch, "2024");
			click(search, R.id.ibSearch);
			waitShown(list(search), expected[i]);
		}
	}

	@Test
	public void failedFirstLoadRetriesTheFirstPage() throws Exception {
		loginAs("13800000001", "123456");
		String token = UserSession.getToken();
		UserSession.setAccessToken("expired");
		UserSession.putInt("type", -1);
		PlateformOrderActivity activity = launch(PlateformOrderActivity.class);
		// The retry button lies outside the list, so it is found from the list's root view.
		View retry = list(activity).getRootView().findViewById(R.id.btnRetry);
		waitUntil(retry::isShown);
		// Restoring the saved token before retrying lets the retry succeed, and it must load page
		// one.
		UserSession.setAccessToken(token);
		retry.performClick();
		waitShown(list(activity), PAGE1);
	}
}
