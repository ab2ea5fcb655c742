/*
 * Drives the login screen against the test server. It covers the input checks in field order, a
 * successful login with what it stores and broadcasts, and a refused password. It also covers the
 * skip to the welcome screen when credentials are already saved, and the register, forgot-password
 * and hotline links.
 */
package com.example.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralmerex.util.SignUtils;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestCase {

	private LoginActivity openLogin() {
		return launch(LoginActivity.class);
	}

	@Test
	public void emptyFieldsAndNoNetworkGiveTheirToasts() {
		LoginActivity activity = openLogin();
		// The checks run in order (name, then password, then network), so each click shows only
		// the toast of the first check that fails.
		click(activity, R.id.btnLogin);
		assertEquals("请输入用户名！", latestToast());
		type(activity, R.id.etUserName, "13800000001");
		click(activity, R.id.btnLogin);
		assertEquals("请输入密码！", latestToast());
		type(activity, R.id.etPassword, "123456");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen reports no connection before any request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(activity, R.id.btnLogin);
		assertEquals(activity.getString(R.string.not_network), latestToast());
	}

	@Test
	public void goodCredentialsLogInAndClose() {
		LoginActivity activity = openLogin();
		type(activity, R.id.etUserName, "13800000001");
		type(activity, R.id.etPassword, "123456");
		click(activity, R.id.btnLogin);
		waitForToast("登录成功");
		// The session stores the MD5 hex of the typed password, the same form relogin later posts.
		assertEquals("13800000001", UserSession.getString("userName"));
		assertEquals(SignUtils.md5("123456"), UserSession.getString("password"));
		assertEquals("1", UserSession.getUserId());
		assertEquals("1", UserSession.getString("clayer"));
		// server.tokens maps each issued token to its user id, so this proves the session holds
		// the token the server issued for user 1.
		assertEquals("1", server.tokens.get(UserSession.getToken()));
		List<String> actions = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		// containsAll is used rather than equality because other broadcasts may also have been
		// sent.
		assertTrue(actions.containsAll(List.of("czy.ACTION_CART", "czy.ACTION_HOME", "czy.ACTION_SET")));
		// Result code 1 is set for the calling screen before the login screen finishes.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity activity = openLogin();
		type(activity, R.id.etUserName, "13800000001");
		type(activity, R.id.etPassword, "wrong-password");
		click(activity, R.id.btnLogin);
		waitForToast("用户名或密码错误");
		// A refused login must leave no user id in the session.
		assertTrue(UserSession.getUserId().isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void savedPasswordGoesStraightToWelcome() {
		// Saved credentials in place before launch make the screen skip its form and hand over to
		// the welcome screen.
		UserSession.putString("userName", "13800000001");
		UserSession.putString("password", SignUtils.md5("123456"));
		LoginActivity activity = launch(LoginActivity.class);
		assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksOpenTheirScreensAndTheHotlineCalls() {
		LoginActivity activity = openLogin();
		click(activity, R.id.tvRegister);
		assertEquals(RegisterInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(activity, R.id.tvFPass);
		assertEquals(ForgetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());

		// ACTION_CALL needs the CALL_PHONE permission, so it is granted before the hotline is
		// clicked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		click(activity, R.id.llPhone);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(R.id.btnDialogPositive));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
		// Confirming both starts the call and dismisses the dialog.
		assertFalse(dialog.isShowing());
	}
}
