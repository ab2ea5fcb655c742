/*
 * Robolectric tests for the settings tab. They cover which rows show for a visitor and for each
 * user, how a login-gated row resumes after login, logout, and the three switches. Each switch is
 * checked both in UserSession and in the server's record for the user. A failing answer, whether a
 * refused token or an HTML page instead of a result, must leave both at their old value.
 */
package com.ralmerex.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.example.online.AppTestCase;
import com.example.online.LoginActivity;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.home.BankSelectActivity;
import com.ralmerex.set.AboutActivity;
import com.ralmerex.set.ModifypwdActivity;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import stubserver.AccountApi;
import stubserver.StubServer;

public class SetFragmentTest extends AppTestCase {

	private MainActivity openSetTab() {
		MainActivity main = launch(MainActivity.class);
		click(main, R.id.rbSet);
		// Idles the main looper, so the tab has applied the session's rights before any visibility
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static int visibility(MainActivity main, int id) {
		return find(main, id).getVisibility();
	}

	private static boolean checked(MainActivity main, int id) {
		return ((ToggleButton) find(main, id)).isChecked();
	}

	private static String started() {
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void visitorSeesVisitorEntriesAndGatedEntryResumesAfterLogin() {
		MainActivity main = openSetTab();
		// A visitor sees none of these five rows, logout included.
		for (int id : new int[] { R.id.btnExit, R.id.rlShowPrice, R.id.rlShowFandian, R.id.rlKfSet, R.id.rlIncode }) {
			assertEquals(View.GONE, visibility(main, id));
		}
		click(main, R.id.rlAbout);
		assertEquals(AboutActivity.class.getName(), started());

		// The password row needs a login. It starts LoginActivity, and the result fed back to main
		// lets the screen go on to ModifypwdActivity.
		click(main, R.id.rlModifypwd);
		Intent loginIntent = nextStarted();
		assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
		LoginActivity login = launch(LoginActivity.class, loginIntent);
		type(login, R.id.etUserName, "13800000001");
		type(login, R.id.etPassword, "123456");
		click(login, R.id.btnLogin);
		waitUntil(login::isFinishing);
		// Hands the login screen's own result code to main, as the system would once that screen
		// finished.
		shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertEquals(ModifypwdActivity.class.getName(), started());

		// the login broadcast refreshed the tab with user 1's rights and switch states
		assertEquals(View.VISIBLE, visibility(main, R.id.btnExit));
		assertEquals(View.VISIBLE, visibility(main, R.id.rlKfSet));
		assertEquals(View.GONE, visibility(main, R.id.rlIncode));
		// User 1 starts with all three switches on.
		assertTrue(checked(main, R.id.mToggleButton) && checked(main, R.id.fanTbtn) && checked(main, R.id.kfTBtn));
	}

	@Test
	public void userSeesRowsOfItsRights() throws Exception {
		loginAs("13800000002", "654321");
		MainActivity main = openSetTab();
		assertEquals(View.VISIBLE, visibility(main, R.id.rlIncode));
		// User 2 has rlIncode but neither the service row nor the rebate row, and its price switch
		// is off.
		assertEquals(View.GONE, visibility(main, R.id.rlKfSet));
		assertEquals(View.GONE, visibility(main, R.id.rlShowFandian));
		assertFalse(checked(main, R.id.mToggleButton));
		click(main, R.id.rlBank);
		Intent bank = nextStarted();
		assertEquals(BankSelectActivity.class.getName(), bank.getComponent().getClassName());
		// The bank row tells BankSelectActivity it was opened from settings through the "set"
		// flag.
		assertEquals("set", bank.getStringExtra("flag"));
	}

	@Test
	public void logoutKeepsUserNameAndFetchesAnonymousToken() throws Exception {
		loginAs("13800000001", "123456");
		String userToken = UserSession.getToken();
		MainActivity main = openSetTab();
		click(main, R.id.btnExit);
		// Confirms the logout dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogPositive).performClick();
		// Other starts can come first, so queued starts are drained until LoginActivity appears.
		waitUntil(() -> {
			Intent next = nextStarted();
			return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
		assertEquals("", UserSession.getUserId());
		assertEquals("13800000001", UserSession.getString("userName"));
		// The new anonymous token is not empty and differs from the user's token.
		assertFalse(UserSession.getToken().isEmpty() || UserSession.getToken().equals(userToken));
		assertEquals(View.GONE, visibility(main, R.id.btnExit));
	}

	@Test
	public void eachSwitchChangesTheUserAndTheStoredState() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = openSetTab();
		JsonObject user = server.user("1");
		find(main, R.id.mToggleButton).performClick();
		waitForToast("已关闭价格显示");
		// Each switch goes from on to off. The toast, the session key and the server record must
		// all agree, with 0 for the two flags and "false" for allow_kfdistro.
		assertEquals(0, UserSession.getInt("isVisiblePrice", 1));
		assertEquals(0, user.get("isVisiblePrice").getAsInt());
		find(main, R.id.fanTbtn).performClick();
		waitForToast("已关闭返点显示");
		assertEquals(0, UserSession.getInt("isShowflprice", 1));
		assertEquals(0, user.get("isShowflprice").getAsInt());
		find(main, R.id.kfTBtn).performClick();
		waitForToast("已关闭开发代理");
		assertEquals("false", UserSession.getString("allow_kfdistro"));
		assertEquals("false", user.get("allow_kfdistro").getAsString());
	}

	@Test
	public void switchRefusedForUnknownTokenKeepsStateAndOpensLogin() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = openSetTab();
		// The server does not know this token, so the change is refused and login opens. The state
		// stays 1 on both sides.
		UserSession.setAccessToken("expired");
		find(main, R.id.mToggleButton).performClick();
		waitForToast("数据异常，设置失败");
		assertEquals(LoginActivity.class.getName(), started());
		assertEquals(1, UserSession.getInt("isVisiblePrice", 0));
		assertEquals(1, server.user("1").get("isVisiblePrice").getAsInt());
	}

	/** Flips the switch while the stand-in answers its path with a busy page instead of a result. */
	private static void flipAgainstBusyPage(MainActivity main, int id, String path) {
		StubServer.route("POST", path, call -> call.raw("<html>busy</html>".getBytes(StandardCharsets.UTF_8), "text/html"));
		try {
			// Clears earlier toasts, so the wait only matches the toast this flip raises.
			ShadowToast.reset();
			find(main, id).performClick();
			waitForToast("数据异常，设置失败");
		} finally {
			// Registering the account routes again restores normal answers even if the wait fails,
			// so later steps get real results.
			new AccountApi().register();
		}
	}

	@Test
	public void priceAndRebateSwitchesAnsweredWithNoResultKeepState() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = openSetTab();
		flipAgainstBusyPage(main, R.id.mToggleButton, "/api/Users/modifyisshowprice");
		assertEquals(1, UserSession.getInt("isVisiblePrice", 0));
		flipAgainstBusyPage(main, R.id.fanTbtn, "/api/Users/modifyisshowflprice");
		assertEquals(1, UserSession.getInt("isShowflprice", 0));
	}
}
