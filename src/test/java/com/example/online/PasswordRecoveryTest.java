/*
 * Covers password recovery from asking for a code to setting a new password. The forgot screen
 * checks that the account exists and hands the name on. The reset screen's code button follows a
 * 60-second countdown. The reset refuses mismatched passwords and wrong codes before changing the
 * password on the server.
 */
package com.example.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.SignUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class PasswordRecoveryTest extends AppTestCase {

	@Test
	public void forgetPasswordAsksForACodeAndOpensTheResetScreen() {
		ForgetPasswordActivity activity = launch(ForgetPasswordActivity.class);
		// An empty name is refused locally with a toast, before any request is made.
		click(activity, R.id.btnNextStep);
		assertEquals("请输入账号名称", latestToast());

		type(activity, R.id.etUserName, "13800000009");
		click(activity, R.id.btnNextStep);
		waitForToast("该用户不存在");

		// Spaces around and inside the name are stripped, so this finds user 13800000001.
		type(activity, R.id.etUserName, " 1380000 0001 ");
		click(activity, R.id.btnNextStep);
		waitUntil(activity::isFinishing);
		Intent next = nextStarted();
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		// the reset screen gets the same name the code was asked for
		assertEquals("13800000001", next.getStringExtra("user_name"));
		// server.smsCodes holds the code issued for each user name, showing that the code request
		// reached the server.
		assertNotNull(server.smsCodes.get("13800000001"));
	}

	private ResetPasswordActivity openReset() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class);
		intent.putExtra("user_name", "13800000001");
		return launch(ResetPasswordActivity.class, intent);
	}

	@Test
	public void codeCanBeAskedForAgainAfterEachCountdown() {
		ResetPasswordActivity activity = openReset();
		TextView smsButton = activity.findViewById(R.id.tvSmsverify);
		// The button opens disabled in its countdown, and idleFor moves the main looper's clock on
		// by 60 seconds to finish it.
		assertFalse(smsButton.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(smsButton.isEnabled());
		assertEquals("获取验证码", smsButton.getText().toString());

		click(smsButton);
		waitForToast("验证码已发送");
		assertFalse(smsButton.isEnabled());
		assertNotNull(server.smsCodes.get("13800000001"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(smsButton.isEnabled());
	}

	@Test
	public void rightCodeSetsTheNewPasswordAndWrongCodeIsRefused() throws Exception {
		ResetPasswordActivity activity = openReset();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		click(activity, R.id.tvSmsverify);
		waitForToast("验证码已发送");
		String code = server.smsCodes.get("13800000001");

		// The & and + check that the new password survives form encoding; the direct login at the
		// end posts its MD5.
		type(activity, R.id.etNewPassword, "ab&cd+12");
		type(activity, R.id.etRePassword, "ab&cd+13");
		click(activity, R.id.btnNextStep);
		assertEquals("两次输入的密码不一样！", latestToast());

		type(activity, R.id.etRePassword, "ab&cd+12");
		// Picks a code that must differ from the real one: 000000, or 111111 when 000000 is the
		// real code.
		type(activity, R.id.etSmsverify, code.equals("000000") ? "111111" : "000000");
		click(activity, R.id.btnNextStep);
		waitForToast("验证码错误");

		type(activity, R.id.etSmsverify, code);
		click(activity, R.id.btnNextStep);
		waitForToast("密码重置成功");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Logs in directly with the MD5 of the new password to prove the server stored it.
		String body = post("https://api.shop.example/token",
				"grant_type=password&username=13800000001&password=" + SignUtils.md5("ab&cd+12"));
		assertEquals("true", JsonUtils.parseLoginInfo(body).getSuccess());
	}
}
