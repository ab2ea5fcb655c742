package com.example.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

/** Base of the app's tests: a fresh stand-in server state and helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Store server;

	/** A fresh stand-in, and an app that has been through its launch screen (an anonymous token). */
	@Before
	public void resetServer() throws Exception {
		server = StubServer.reset();
		UserSession.setAccessToken(server.issueToken(""));
	}

	/** The app sends its token and passwords over TLS only. */
	@After
	public void noCleartextCredentials() {
		assertEquals("credentials sent over plain http", new ArrayList<String>(), server.cleartextCredentials);
	}

	/** Runs the main looper until the condition holds, letting network answers arrive. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until a toast with this text has been shown. */
	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The fragment the user sees in a screen that shows one of several, such as a tab. */
	protected static Fragment shownFragment(FragmentActivity activity) {
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	/** The view with this id that the user sees: in the fragment shown, else in the screen. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(Activity activity, int id) {
		if (activity instanceof FragmentActivity) {
			Fragment shown = shownFragment((FragmentActivity) activity);
			View view = shown == null ? null : shown.getView().findViewById(id);
			if (view != null) {
				return (T) view;
			}
		}
		return activity.findViewById(id);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) find(activity, id)).setText(text);
	}

	/** Clicks the view as a user would: a disabled view cannot be clicked. */
	protected static void click(Activity activity, int id) {
		click(find(activity, id));
	}

	protected static void click(View view) {
		if (!view.isEnabled()) {
			fail("view " + view + " is disabled");
		}
		if (!view.performClick()) {
			fail("view " + view + " has no click listener");
		}
	}

	/** Posts a form to the stand-in and returns the body. */
	protected static String post(String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString("UTF-8");
	}

	/** Logs the user in as the login screen does: the /token answer is stored in the session. */
	protected static void loginAs(String userName, String password) throws Exception {
		String md5 = com.ralmerex.util.SignUtils.md5(password);
		String body = post("https://api.shop.example/token", "grant_type=password&username="
				+ URLEncoder.encode(userName, "UTF-8") + "&password=" + md5 + "&ClientId=test");
		if (!"true".equals(JsonUtils.parseLoginInfo(body).getSuccess())) {
			fail("login refused: " + body);
		}
		UserSession.putString("userName", userName);
		UserSession.putString("password", md5);
	}
}
