/*
 * Drives the shop tab of the main screen under Robolectric. It covers the header text for two
 * logged-in users and for a cleared session, the entries that pass through the login screen while
 * logged out, and the rights rule for goods management and distribution entries. Every test
 * reaches the tab through openShop. Logins go either through loginAs or through loginThrough,
 * which plays the login screen's result back into the main screen.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.ralmerex.goods.WebGoodsActivity;
import com.ralmerex.home.AddGoodsActivity;
import com.ralmerex.home.GoodsAdminActivity;
import com.ralmerex.home.PlateformOrderActivity;
import com.ralmerex.set.CollectionActivity;
import com.ralmerex.set.DistrosActivity;
import com.ralmerex.store.FlashSaleActivity;
import com.ralmerex.util.UserSession;

import org.junit.Test;

public class ShopFragmentTest extends AppTestCase {

	private MainActivity openShop() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rbShop);
		// Idling the main looper lets the tab switch and its fragment transaction run, so the shop
		// views exist before any test reads them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) find(main, id)).getText().toString();
	}

	/** Taps the entry while logged out, logs in on the login screen and hands its result back. */
	private Intent loginThrough(MainActivity main, int entry, String user, String password) {
		click(main, entry);
		// While logged out, the entry starts the login screen for a result rather than its own
		// target. Peeking leaves that intent queued, and the drain loop below consumes it.
		Intent login = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		LoginActivity screen = launch(LoginActivity.class, login);
		type(screen, R.id.etUserName, user);
		type(screen, R.id.etPassword, password);
		click(screen, R.id.btnLogin);
		// The login screen finishes on success, so waiting for that makes sure its result code is
		// set before it is read.
		waitUntil(screen::isFinishing);
		while (nextStarted() != null) {
			// the login screen and its permission request
		}
		// The login screen's result code is delivered to the main screen by hand, as the system
		// would deliver it. The fragment then goes on to the entry tapped first, and the intent it
		// starts is the one returned.
		shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), null);
		return nextStarted();
	}

	@Test
	public void headerShowsShopOfUserAndReloads() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = openShop();
		waitUntil(() -> text(main, R.id.tvShopName).equals("张三的小店"));
		assertEquals("13800000001", text(main, R.id.tvUserName));
		assertEquals("我的团队", text(main, R.id.tvMyTeam));
		assertEquals(View.GONE, find(main, R.id.tvLogin).getVisibility());

		loginAs("13800000002", "654321");
		// The broadcast makes the tab reload its header for the user now logged in, without
		// relaunching the screen.
		main.sendBroadcast(new Intent("czy.ACTION_SHOP_EDIT"));
		waitUntil(() -> text(main, R.id.tvShopName).equals("13800000002的店铺"));
		assertEquals("一键推广", text(main, R.id.tvMyTeam));

		// With the session cleared, a direct refresh shows the login prompt and leaves the shop
		// name empty.
		UserSession.clear();
		((ShopFragment) shownFragment(main)).onRefresh();
		assertEquals(View.VISIBLE, find(main, R.id.tvLogin).getVisibility());
		assertEquals("", text(main, R.id.tvShopName));
	}

	@Test
	public void entriesOpenTheirScreensAfterLogin() throws Exception {
		MainActivity main = openShop();
		Intent next = loginThrough(main, R.id.llCollection, "13800000001", "123456");
		assertEquals(CollectionActivity.class.getName(), next.getComponent().getClassName());

		click(main, R.id.llDfh);
		assertEquals(PlateformOrderActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening the pending-orders entry writes -3 under "type" in the session, the same key the
		// order screen tests set before launching.
		assertEquals(-3, UserSession.getInt("type", 0));
		click(main, R.id.llFlash);
		assertEquals(FlashSaleActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(main, R.id.llSys);
		// The gift entry opens a web screen, and the URL its WebView last loaded is checked.
		WebGoodsActivity web = launch(WebGoodsActivity.class, nextStarted());
		assertEquals("https://m.mall.example/Home/Gift?isFromApp=1",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void goodsRightsFollowOneRuleBeforeAndAfterLogin() throws Exception {
		// A ctype 2 user without allow_product is let in on a direct tap and after a login alike.
		server.find("users", "user_id", "1").addProperty("allow_product", "0");
		// This clears allow_product on user 1, so only its ctype can let it in.
		MainActivity main = openShop();
		Intent next = loginThrough(main, R.id.llProduct, "13800000001", "123456");
		assertEquals(GoodsAdminActivity.class.getName(), next.getComponent().getClassName());
		click(main, R.id.llGoodsAdd);
		assertEquals(AddGoodsActivity.class.getName(), nextStarted().getComponent().getClassName());

		// ctype 3 without allow_product is refused, clayer 3 too.
		loginAs("13800000002", "654321");
		click(main, R.id.llProduct);
		// A refused tap shows the toast and starts nothing, which the null from nextStarted
		// confirms.
		assertEquals("您没有此权限", latestToast());
		assertNull(nextStarted());
		click(main, R.id.llDistro);
		assertNull(nextStarted());
		// Switching back to user 1 on the same screen shows the distribution rule is checked
		// against the current session on every tap.
		loginAs("13800000001", "123456");
		click(main, R.id.llDistro);
		assertEquals(DistrosActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
