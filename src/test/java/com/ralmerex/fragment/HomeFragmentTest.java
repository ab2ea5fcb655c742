/*
 * Robolectric tests for the home tab. Each test opens the main screen as a visitor or a signed-in
 * user and checks the banner, menu grid, best and top goods grids, flash-sale list, countdown and
 * article ticker. Some first edit the server's "home" JSON through server.object("home") to shape
 * the next answer, and several follow the screens that taps start. The field main holds the
 * activity for every helper, so openHome or a test's own launch must run before count, text,
 * home() or clickItem. Timed parts are advanced with settle, which moves the main looper's clock,
 * and some loops also sleep in real time between settles.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.example.online.WelcomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.*;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.model.HomeCate;
import com.ralmerex.myview.MyImgScroll;
import com.ralmerex.myview.PullableScrollView;
import com.ralmerex.set.DisplayPictureActivity;
import com.ralmerex.util.UserSession;
import com.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragmentTest extends AppTestCase {

	/**
	 * Set by openHome or by a test's own launch; every helper below reads it.
	 */
	private MainActivity main;

	/** Opens the main screen as an anonymous visitor or as the logged-in user, and waits for GetIndex. */
	private void openHome(String user, String password) throws Exception {
		if (user != null) {
			loginAs(user, password);
		}
		main = launch(MainActivity.class);
		waitUntil(() -> count(R.id.topGridView) > 0);
	}

	private int count(int gridId) {
		AdapterView<?> grid = find(main, gridId);
		// Returns 0 while no adapter is attached yet, so waiting code can poll from the very start
		// of the first load.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	private String text(int id) {
		return ((TextView) find(main, id)).getText().toString();
	}

	private HomeFragment home() {
		// The fragment the main screen currently shows, cast so tests can call onRefresh directly,
		// as a pull-down would.
		return (HomeFragment) shownFragment(main);
	}

	/** Lets the screen lay out and its clock run for a moment. */
	private static void settle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void clickItem(int gridId, int position) {
		AdapterView<?> grid = find(main, gridId);
		// The click is given a freshly built row view for the position, because performItemClick
		// expects one.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private Intent started(Class<?> cls) {
		// A start can follow an asynchronous load, so this waits until one is queued before taking
		// it and checking its target class.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static List<String> names(List<Category> categories) {
		List<String> names = new ArrayList<>();
		for (Category c : categories) {
			// Id and name are joined with no separator, so the name of category 16 is prefixed by
			// "16" and one string checks both.
			names.add(c.getCate_id() + c.getCate_name());
		}
		return names;
	}

	private void scrollToEnd() {
		settle(100);
		PullableScrollView scroll = find(main, R.id.scrollView);
		// Scrolling to the top first makes the second scrollTo a real move, even if the view
		// already sat at the bottom. Each call therefore reports reaching the end and can load one
		// more page.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		settle(100);
	}

	private JsonObject home(String key) {
		return server.object("home").getAsJsonObject(key);
	}

	@Test
	public void launchTakesAnonymousTokenAndShowsHomeTab() {
		UserSession.clear();
		launch(WelcomeActivity.class);
		Intent intent = started(MainActivity.class);
		assertFalse(UserSession.getToken().isEmpty());
		main = launch(MainActivity.class, intent);
		waitUntil(() -> count(R.id.topGridView) > 0);
		assertTrue(find(main, R.id.rbHome).isSelected());
		// The first page of top goods holds 20 items.
		assertEquals(20, count(R.id.topGridView));
	}

	@Test
	public void homePageShowsEveryPart() throws Exception {
		openHome(null, null);
		// The indicator has one child per ad, matching the three banner pages.
		assertEquals(3, ((LinearLayout) find(main, R.id.vb)).getChildCount());
		assertEquals(3, ((MyImgScroll) find(main, R.id.ad)).getAdapter().getCount());
		AdapterView<?> menu = find(main, R.id.gridView);
		assertEquals(10, menu.getCount());
		assertEquals("拼团购", ((HomeCate) menu.getItemAtPosition(0)).getTitle());
		assertEquals("我要领券", ((HomeCate) menu.getItemAtPosition(4)).getTitle());
		assertEquals(4, count(R.id.bestGridView));
		assertEquals(3, ((RecyclerView) find(main, R.id.xsRecyclerview)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, find(main, R.id.llFightgroup).getVisibility());
		// distributor goods only for a distributor
		assertEquals(View.GONE, find(main, R.id.llJxsType).getVisibility());
		// A flash end more than a day away shows days, hours, minutes and seconds.
		assertTrue(text(R.id.tvOverTime), text(R.id.tvOverTime).matches("\\d+天\\d+时\\d\\d分\\d\\d秒"));
		assertEquals("设计师作品展本周开幕", text(R.id.tvArticle));
		waitUntil(() -> find(main, R.id.rlOrderTip).getVisibility() == View.VISIBLE);
		assertEquals("下单后48小时内发货；  满199元包邮", text(R.id.htvInfo));
		click(main, R.id.ivClose);
		assertEquals(View.GONE, find(main, R.id.rlOrderTip).getVisibility());
		// the article ticker moves on every 3 seconds
		long end = System.currentTimeMillis() + 10000;
		// The loop ends either when the ticker moves on or after 10 real seconds, so a stalled
		// ticker fails the assert instead of hanging.
		while (text(R.id.tvArticle).startsWith("设计师") && System.currentTimeMillis() < end) {
			settle(200);
			Thread.sleep(50);
		}
		assertEquals("拼团购上新：紫砂壶三人成团", text(R.id.tvArticle));
	}

	@Test
	public void distributorSeesOwnMenuAndStrip() throws Exception {
		openHome("13800000001", "123456");
		AdapterView<?> menu = find(main, R.id.gridView);
		assertEquals("经销商区", ((HomeCate) menu.getItemAtPosition(0)).getTitle());
		assertEquals(10, menu.getCount());
		assertEquals(View.VISIBLE, find(main, R.id.llJxsType).getVisibility());
	}

	@Test
	public void countdownUnderADayShowsHoursOnly() throws Exception {
		home("flash").addProperty("end_time", LocalDateTime.now().plusHours(2).withNano(0).toString());
		openHome(null, null);
		// An end two hours away reads 1 hour 59 minutes and some seconds, once the few seconds
		// spent loading have passed; under a day, the day part is left out.
		assertTrue(text(R.id.tvOverTime), text(R.id.tvOverTime).matches("1时59分\\d\\d秒"));
		home("flash").addProperty("end_time", LocalDateTime.now().minusMinutes(1).withNano(0).toString());
		home().onRefresh();
		// An end one minute in the past hides the whole flash section after the refresh.
		waitUntil(() -> find(main, R.id.llFlase).getVisibility() == View.GONE);
	}

	@Test
	public void pullToRefreshReloadsAndPagingShowsNextTwentyThenNoMore() throws Exception {
		openHome(null, null);
		JsonObject article = server.object("home").getAsJsonArray("articles").get(0).getAsJsonObject();
		article.addProperty("article_id", 9);
		article.addProperty("ctitle", "新公告");
		home().onRefresh();
		waitUntil(() -> text(R.id.tvArticle).equals("新公告"));
		// The refresh keeps the first page of 20. The first load-more adds the remaining 5 of the
		// 25 goods, and a second one adds none.
		assertEquals(20, count(R.id.topGridView));
		scrollToEnd();
		assertEquals(25, count(R.id.topGridView));
		scrollToEnd();
		assertEquals(25, count(R.id.topGridView));
		// after a refresh (pulled down at the top) the first load-more brings the next page, not the first again
		find(main, R.id.scrollView).scrollTo(0, 0);
		settle(100);
		home().onRefresh();
		waitUntil(() -> count(R.id.topGridView) == 20);
		scrollToEnd();
		// The first load-more after the refresh gives 25, so paging restarted at page two rather
		// than repeating page one.
		assertEquals(25, count(R.id.topGridView));
	}

	@Test
	public void reloadAfterPagingPagesFromTheFirstPage() throws Exception {
		JsonArray goods = server.object("home").getAsJsonArray("goods");
		// Adds 21 copies with fresh ids: 25 + 21 = 46 goods, which page as 20, 40, then 46.
		for (int i = 0; i < 21; i++) {
			JsonObject copy = goods.get(1).getAsJsonObject().deepCopy();
			copy.addProperty("goods_id", 100 + i);
			goods.add(copy);
		}
		openHome(null, null);
		scrollToEnd();
		scrollToEnd();
		assertEquals(46, count(R.id.topGridView));
		find(main, R.id.scrollView).scrollTo(0, 0);
		settle(100);
		main.sendBroadcast(new Intent("czy.ACTION_HOME"));
		waitUntil(() -> count(R.id.topGridView) == 20);
		scrollToEnd();
		// The broadcast reload restarts paging at page one, so one load-more gives 40, not 46.
		assertEquals(40, count(R.id.topGridView));
	}

	@Test
	public void refreshToNoArticlesAndNoAdsStopsTickerAndEmptiesBanner() throws Exception {
		openHome(null, null);
		server.object("home").add("articles", new JsonArray());
		server.object("home").add("ads", new JsonArray());
		MyImgScroll banner = find(main, R.id.ad);
		home().onRefresh();
		waitUntil(() -> banner.getAdapter().getCount() == 0);
		assertEquals(0, ((LinearLayout) find(main, R.id.vb)).getChildCount());
		banner.performClick();
		// With no ads left, a banner tap starts nothing.
		assertNull(nextStarted());
		// past the old ticker's next 3 s tick
		long end = System.currentTimeMillis() + 4000;
		// No assert follows: the test passes if the stopped ticker raises nothing while the old
		// 3-second tick falls due.
		while (System.currentTimeMillis() < end) {
			settle(200);
			Thread.sleep(50);
		}
	}

	@Test
	public void bannerTapOpensScreenOfItsAdType() throws Exception {
		openHome(null, null);
		MyImgScroll banner = find(main, R.id.ad);
		banner.performClick();
		// The first banner page opens goods 1, the second opens flash activity 7, and the third
		// opens a store page by URL.
		assertEquals(1, started(GoodsInfoActivity.class).getIntExtra("goods_id", 0));
		banner.setCurrentItem(1, false);
		banner.performClick();
		assertEquals(7, started(FlashSaleGoodsActivity.class).getIntExtra("activity_id", 0));
		banner.setCurrentItem(2, false);
		banner.performClick();
		assertEquals("http://m.mall.example/shop/1", started(com.ralmerex.store.StorePreviewActivity.class)
				.getStringExtra("urlStr"));
	}

	@Test
	public void distributorAreaIsFetchedThenCachedForTheDay() throws Exception {
		openHome("13800000001", "123456");
		clickItem(R.id.gridView, 0);
		Intent intent = started(GoodsActivity.class);
		assertEquals(15, intent.getIntExtra("cate_id", 0));
		assertEquals("[16经销茶具, 17经销家居]", names(intent.getExtras().getParcelableArrayList("children")).toString());
		// Renames category 16 on the server. The next tap still shows the old name, because the
		// area is kept for the day.
		server.object("home").getAsJsonArray("categories").get(4).getAsJsonObject().addProperty("cate_name", "新名");
		clickItem(R.id.gridView, 0);
		assertEquals("[16经销茶具, 17经销家居]",
				names(started(GoodsActivity.class).getExtras().getParcelableArrayList("children")).toString());
		// saved on another day: fetched again
		UserSession.putInt("jxsCategories_time", Calendar.getInstance().get(Calendar.DATE) % 28 + 1);
		clickItem(R.id.gridView, 0);
		assertEquals("[16新名, 17经销家居]",
				names(started(GoodsActivity.class).getExtras().getParcelableArrayList("children")).toString());
		// Distributor entry 3 opens category 8 with its own two children.
		clickItem(R.id.gridView, 3);
		intent = started(GoodsActivity.class);
		assertEquals(8, intent.getIntExtra("cate_id", 0));
		assertEquals("[81严选瓷器, 82严选书画]", names(intent.getExtras().getParcelableArrayList("children")).toString());
	}

	@Test
	public void plainMenuEntriesOpenTheirScreens() throws Exception {
		openHome(null, null);
		clickItem(R.id.gridView, 0);
		List<String> cates = new ArrayList<>();
		// For a visitor, entry 0 hands the three group-buy categories to PintuanActivity.
		for (Object c : started(PintuanActivity.class).getParcelableArrayListExtra("pintuanCates")) {
			cates.add(((CateModel) c).getCateName());
		}
		assertEquals("[书画, 茶具, 瓷器]", cates.toString());
		clickItem(R.id.gridView, 4);
		// Entry 4 hands two coupon categories to the coupon centre.
		assertEquals(2, started(CouponCenterActivity.class).getParcelableArrayListExtra("couponCates").size());
		clickItem(R.id.gridView, 1);
		// Entries 1 and 3 open GoodsActivity with their own category. Their positions, 0 and 1,
		// index the two categories passed as children.
		Intent intent = started(GoodsActivity.class);
		assertEquals(1, intent.getIntExtra("cate_id", 0));
		assertEquals(0, intent.getIntExtra("position", -1));
		assertEquals("[1特价区, 13原创产品]", names(intent.getExtras().getParcelableArrayList("children")).toString());
		clickItem(R.id.gridView, 3);
		intent = started(GoodsActivity.class);
		assertEquals(13, intent.getIntExtra("cate_id", 0));
		assertEquals(1, intent.getIntExtra("position", -1));
		Class<?>[] plain = { FlashSaleVarietiesActivity.class, CategoryacActivity.class, DisplayPictureActivity.class,
				DesignerActivity.class };
		// Entries 5 to 8 start their screens, and nothing more is checked.
		for (int i = 0; i < plain.length; i++) {
			clickItem(R.id.gridView, 5 + i);
			started(plain[i]);
		}
		// For a visitor, entry 9 starts login with a toast instead of its own screen.
		clickItem(R.id.gridView, 9);
		started(LoginActivity.class);
		assertEquals("请先登录", latestToast());
	}

	@Test
	public void serviceCentreNeedsLayerOneOrKfDistro() throws Exception {
		openHome("13800000002", "654321");
		// User 2 lacks the rights for entry 9, so the tap shows a toast and starts nothing.
		// Setting allow_kfdistro to "true" in the session then lets it open.
		clickItem(R.id.gridView, 9);
		assertEquals("您没有此权限", latestToast());
		assertNull(nextStarted());
		UserSession.putString("allow_kfdistro", "true");
		clickItem(R.id.gridView, 9);
		started(ServiceCenterActivity.class);
	}

	@Test
	public void productAndArticleTapsOpenTheirScreens() throws Exception {
		openHome(null, null);
		clickItem(R.id.bestGridView, 1);
		assertEquals(2, started(GoodsInfoActivity.class).getIntExtra("goods_id", 0));
		clickItem(R.id.topGridView, 0);
		int topId = 0;
		// The top grid's first tile is the goods with 2500 sales. It is looked up by sales, so the
		// id is not written into the test.
		for (Object g : server.object("home").getAsJsonArray("goods")) {
			if (((JsonObject) g).get("sales").getAsInt() == 2500) {
				topId = ((JsonObject) g).get("goods_id").getAsInt();
			}
		}
		assertEquals(topId, started(GoodsInfoActivity.class).getIntExtra("goods_id", 0));
		// Lets the recycler lay out, so a view holder exists for position 0.
		settle(100);
		RecyclerView flash = find(main, R.id.xsRecyclerview);
		flash.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals(7, started(FlashSaleGoodsActivity.class).getIntExtra("activity_id", 0));
		click(main, R.id.tvArticle);
		started(ArticleListActivity.class);
	}

	@Test
	public void homeBroadcastReloads() throws Exception {
		openHome(null, null);
		// Dropping the first goods shrinks the best grid from 4 to 3 once the broadcast reload
		// lands.
		server.object("home").getAsJsonArray("goods").remove(0);
		main.sendBroadcast(new Intent("czy.ACTION_HOME"));
		waitUntil(() -> count(R.id.bestGridView) == 3);
	}

	@Test
	public void expiredTokenLogsInAgainAndReloads() throws Exception {
		loginAs("13800000001", "123456");
		// The server rejects this token, so the screen must obtain a new one before the home data
		// loads.
		UserSession.setAccessToken("expired");
		main = launch(MainActivity.class);
		waitUntil(() -> count(R.id.topGridView) > 0);
		assertNotEquals("expired", UserSession.getToken());
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		// After the new login, a shop-edit broadcast is among those sent.
		assertTrue(actions.toString(), actions.contains("czy.ACTION_SHOP_EDIT"));
	}

	@Test
	public void failedReloginClearsSessionAndRestarts() {
		// With no user signed in first, the renewal fails. The session is then cleared, so
		// jpCategories reads back empty, and WelcomeActivity starts.
		UserSession.setAccessToken("expired");
		UserSession.putString("jpCategories", "[]");
		main = launch(MainActivity.class);
		started(WelcomeActivity.class);
		assertEquals("", UserSession.getString("jpCategories"));
	}

	@Test
	public void failedFirstLoadShowsRetryThatLoadsAgain() throws Exception {
		// Removing ads makes the first load fail. The retry button appears and loads again once
		// the ads are put back.
		JsonElement ads = server.object("home").remove("ads");
		main = launch(MainActivity.class);
		waitUntil(() -> find(main, R.id.btnRetry).isShown());
		server.object("home").add("ads", ads);
		click(main, R.id.btnRetry);
		waitUntil(() -> count(R.id.topGridView) > 0);
	}

	@Test
	public void myAssetsAndScanEntriesOpen() throws Exception {
		openHome(null, null);
		click(main, R.id.llMyAssets);
		started(MyAssetsActivity.class);
		click(main, R.id.llGoodsAdd);
		started(MipcaActivityCapture.class);
	}
}
