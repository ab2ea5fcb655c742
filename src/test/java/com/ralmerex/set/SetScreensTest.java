/*
 * Tests for the password, payment-password, invite-code and price-settings screens. Each test logs
 * a user in, drives a screen through the AppTestCase helpers, then checks toasts, started intents
 * and the records the test server holds. fill types the new password and its repeat and presses
 * OK, so tests type the old password or SMS code into their fields first. codes reads the code
 * names that one pager tab of the invite-code admin screen lists, and inviteCode reads a server
 * record by id.
 */
package com.ralmerex.set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.google.gson.JsonObject;
import com.ralmerex.util.SignUtils;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class SetScreensTest extends AppTestCase {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Leaves the old-password and SMS-code fields alone; callers set those before or between
	 * calls.
	 */
	private static void fill(android.app.Activity activity, String password, String repeat) {
		type(activity, R.id.etNewPassword, password);
		type(activity, R.id.etRePassword, repeat);
		click(activity, R.id.btnOk);
	}

	private JsonObject inviteCode(int id) {
		// Maps id to array index id - 1, so id 3 reads element 2; this relies on the array holding
		// codes in id order from 1.
		return server.object("account").getAsJsonArray("invitecodes").get(id - 1).getAsJsonObject();
	}

	private static ListView codeList(InviteCodeAdminActivity screen, int tab) {
		ViewPager pager = screen.findViewById(R.id.vp);
		// Takes the fragment for this tab from the pager's adapter and finds its content_view
		// list, so that fragment's view must already exist.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.content_view);
	}

	/** The codes the list in this tab shows, in order. */
	private static String codes(InviteCodeAdminActivity screen, int tab) {
		ListView list = codeList(screen, tab);
		String codes = "";
		// A hidden list gives an empty string, and footer views are subtracted so only code rows
		// are read.
		for (int i = 0; list.isShown() && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Builds a fresh row view for each position and reads its tvName text.
			codes += " " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName)).getText();
		}
		// Drops the leading space, so rows YQ1002 and YQ1003 give "YQ1002 YQ1003".
		return codes.trim();
	}

	@Test
	public void changePasswordChecksOldOneThenNewOneLogsIn() throws Exception {
		loginAs("13800000001", "123456");
		ModifypwdActivity screen = launch(ModifypwdActivity.class);
		type(screen, R.id.etPassword, "000000");
		fill(screen, "abcdef1", "abcdef1");
		// A wrong old password must leave the screen open.
		waitForToast("原密码错误");
		assertFalse(screen.isFinishing());
		type(screen, R.id.etPassword, "123456");
		// The new-password fields still hold their values, so only the old password is retyped
		// before OK.
		click(screen, R.id.btnOk);
		waitForToast("密码修改成功");
		assertTrue(screen.isFinishing());
		// Logging in with the new password shows the server stored it.
		loginAs("13800000001", "abcdef1");
	}

	@Test
	public void changePasswordFieldChecks() throws Exception {
		loginAs("13800000001", "123456");
		ModifypwdActivity screen = launch(ModifypwdActivity.class);
		// Checks run in this order: empty, 19 characters against an 18-character limit, then two
		// values that differ.
		fill(screen, "", "");
		assertEquals("请输至少6个字符长度的密码！", latestToast());
		fill(screen, "1234567890123456789", "1234567890123456789");
		assertEquals("设置的密码过长，请控制在18个字符以内", latestToast());
		fill(screen, "abcdef1", "abcdef2");
		assertEquals("两次输入的新密码不一样！", latestToast());
	}

	@Test
	public void paymentPasswordResetWithSmsCode() throws Exception {
		loginAs("13800000001", "123456");
		PaymentPwdActivity screen = launch(PaymentPwdActivity.class);
		click(screen, R.id.tvSmsverify);
		waitForToast("验证码已发送");
		// The send-code label starts a per-second countdown from 60 and the button is disabled
		// while it runs.
		assertEquals("60秒后重发", text(screen, R.id.tvSmsverify));
		assertFalse(screen.findViewById(R.id.tvSmsverify).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重发", text(screen, R.id.tvSmsverify));
		// After 59 more seconds, 60 in all, the label returns to its starting text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("获取验证码", text(screen, R.id.tvSmsverify));

		// Types the code the server recorded as sent to that phone number.
		type(screen, R.id.etSmsverify, server.smsCodes.get("13800000001"));
		fill(screen, "135790", "135790");
		waitForToast("支付密码重置成功");
		assertTrue(screen.isFinishing());
		// The server stores the MD5 of the new payment password.
		assertEquals(SignUtils.md5("135790"), server.user("1").get("cash_pwd").getAsString());
	}

	@Test
	public void paymentPasswordFormatAndCodeChecks() throws Exception {
		loginAs("13800000001", "123456");
		PaymentPwdActivity screen = launch(PaymentPwdActivity.class);
		// Errors are met in order: non-digit password, mismatch, two-character code, and finally a
		// well-formed but wrong code that reaches the server. The stored payment password stays
		// empty.
		type(screen, R.id.etSmsverify, "123456");
		fill(screen, "12345a", "12345a");
		assertEquals("请输入6位数字作为密码！", latestToast());
		fill(screen, "123456", "123465");
		assertEquals("两次输入的密码不一样！", latestToast());
		type(screen, R.id.etSmsverify, "12");
		fill(screen, "123456", "123456");
		assertEquals("输入验证码格式错误", latestToast());
		type(screen, R.id.etSmsverify, "123456");
		click(screen, R.id.btnOk);
		waitForToast("验证码错误");
		assertFalse(screen.isFinishing());
		assertEquals("", server.user("1").get("cash_pwd").getAsString());
	}

	@Test
	public void inviteCodeIsCheckedThenBoundAndTheAppLogsOut() throws Exception {
		// Logs in as the second user, whose binding the last assertion checks.
		loginAs("13800000002", "654321");
		IncodeSetActivity screen = launch(IncodeSetActivity.class);
		click(screen, R.id.btnNextStep);
		assertEquals("请输入邀请码", latestToast());
		type(screen, R.id.etUserName, "YQ9999");
		click(screen, R.id.btnNextStep);
		waitForToast("邀请码不存在");
		type(screen, R.id.etUserName, "YQ1001");
		click(screen, R.id.btnNextStep);
		waitForToast("邀请码已被使用");
		// A used code must not change the session.
		assertEquals("2", UserSession.getUserId());

		// The code is typed with a space, yet used_user_id below shows code 2 was bound.
		type(screen, R.id.etUserName, "YQ 1002");
		click(screen, R.id.btnNextStep);
		waitUntil(screen::isFinishing);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// After binding, the app opens the login screen; the session loses the user id but keeps
		// the user name and a token.
		assertEquals("", UserSession.getUserId());
		assertEquals("13800000002", UserSession.getString("userName"));
		assertFalse(UserSession.getToken().isEmpty());
		assertEquals(2, inviteCode(2).get("used_user_id").getAsInt());
		assertEquals("1", server.user("2").get("is_inviteCode").getAsString());
	}

	@Test
	public void inviteCodeAdminTabsFollowTapAndSwipe() throws Exception {
		loginAs("13800000001", "123456");
		InviteCodeAdminActivity screen = launch(InviteCodeAdminActivity.class);
		ViewPager pager = screen.findViewById(R.id.vp);
		assertTrue(screen.findViewById(R.id.btnUsed).isSelected());
		// Tab buttons move the pager, and setCurrentItem below moves the selection back, so both
		// directions stay in sync.
		click(screen, R.id.btnUnUsed);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(screen.findViewById(R.id.btnUnUsed).isSelected());
		assertFalse(screen.findViewById(R.id.btnUsed).isSelected());
		pager.setCurrentItem(0);
		assertTrue(screen.findViewById(R.id.btnUsed).isSelected());
		assertFalse(screen.findViewById(R.id.btnUnUsed).isSelected());
		click(screen, R.id.btnSave);
		Intent editor = nextStarted();
		assertEquals(InviteCodeEditActivity.class.getName(), editor.getComponent().getClassName());
		// No invite_id on the intent means the editor starts a new code.
		assertFalse(editor.hasExtra("invite_id"));
	}

	@Test
	public void generatedCodeShowsUnderUnusedAndOpensEditorWithItsId() throws Exception {
		loginAs("13800000001", "123456");
		InviteCodeAdminActivity screen = launch(InviteCodeAdminActivity.class);
		click(screen, R.id.btnUnUsed);
		// Tab 0 lists used codes and tab 1 unused ones; the test waits until both lists have
		// loaded.
		waitUntil(() -> codes(screen, 0).equals("YQ1001") && codes(screen, 1).equals("YQ1002"));
		click(screen, R.id.btnSave);
		// Launches the editor from the very intent the admin screen started; saving a price there
		// makes the admin list add YQ1003 under unused.
		InviteCodeEditActivity add = launch(InviteCodeEditActivity.class, nextStarted());
		type(add, R.id.etAddPrice, "6.5");
		click(add, R.id.btnSave);
		waitUntil(() -> codes(screen, 1).equals("YQ1002 YQ1003"));
		// Position 1 of the unused list is YQ1003, so its id 3 is passed as invite_id.
		codeList(screen, 1).performItemClick(null, 1, 1);
		Intent editor = nextStarted();
		assertEquals(InviteCodeEditActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(3, editor.getIntExtra("invite_id", 0));
	}

	@Test
	public void inviteCodeEditorAddsAndEdits() throws Exception {
		loginAs("13800000001", "123456");
		// Without invite_id the editor adds a code; the new record gets id 3 and belongs to the
		// logged-in user.
		InviteCodeEditActivity add = launch(InviteCodeEditActivity.class);
		type(add, R.id.etAddPrice, "6.5");
		click(add, R.id.btnSave);
		waitUntil(add::isFinishing);
		assertEquals(6.5, inviteCode(3).get("addprice").getAsDouble(), 0);
		assertEquals(1, inviteCode(3).get("user_id").getAsInt());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteCodeEditActivity.class);
		InviteCodeEditActivity edit = launch(InviteCodeEditActivity.class, intent.putExtra("invite_id", 2));
		// With invite_id 2 the editor first loads the stored price, shown as "8.0", before it is
		// overwritten.
		waitUntil(() -> text(edit, R.id.etAddPrice).equals("8.0"));
		type(edit, R.id.etAddPrice, "9");
		click(edit, R.id.btnSave);
		waitForToast("保存成功");
		assertEquals(9, inviteCode(2).get("addprice").getAsDouble(), 0);
	}

	@Test
	public void priceSettingsListGroupsAndChildOpensEditor() throws Exception {
		loginAs("13800000001", "123456");
		PriceSetActivity screen = launch(PriceSetActivity.class);
		ExpandableListView list = screen.findViewById(R.id.expanListview);
		assertTrue(list.isShown());
		// The price list shows two groups.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		list.expandGroup(0);
		// Lets the expansion lay out before the click.
		shadowOf(Looper.getMainLooper()).idle();
		// With group 0 expanded, flat position 0 is its header and 1 and 2 are its first two
		// children, so this clicks the second child, whose subscribe_id is 3.
		list.performItemClick(list, 2, 0);
		Intent edit = nextStarted();
		assertEquals(SubscribeEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(3, edit.getIntExtra("subscribe_id", 0));
	}

	@Test
	public void priceSettingsEmptyForUserWithoutSubscriptions() throws Exception {
		// This user has no subscriptions, so the empty text shows in place of the list.
		loginAs("13800000002", "654321");
		PriceSetActivity screen = launch(PriceSetActivity.class);
		assertEquals("暂无商品代理~", text(screen, R.id.tvEmpty));
		assertTrue(screen.findViewById(R.id.tvEmpty).isShown());
		assertFalse(screen.findViewById(R.id.expanListview).isShown());
	}
}
