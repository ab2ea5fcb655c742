/*
 * Tests the version check and the update download around the login screen. The test server's
 * version object decides the outcome: a higher version_code starts DownloadUpdateService. Mode 1
 * then blocks login, while mode 0 leaves it usable. The service writes the apk to external storage
 * and opens the installer. A receiver from the manifest deletes the apk when the package is added.
 */
package com.example.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ralmerex.service.DownloadUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class UpdateTest extends AppTestCase {

	private ShadowApplication app;

	@Before
	public void grantStorage() {
		app = shadowOf(RuntimeEnvironment.getApplication());
		// The download writes to external storage, so the permission is granted before each test.
		app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private void serverVersion(int code, int mode) {
		// Edits the JSON the server returns for the version check; code 2 serves as the newer
		// version in these tests.
		server.object("version").addProperty("version_code", code);
		server.object("version").addProperty("mode", mode);
	}

	/**
	 * Launching the login screen runs its version check, and the fields are filled so that a later
	 * click can log in.
	 */
	private LoginActivity loginScreen() {
		LoginActivity activity = launch(LoginActivity.class);
		type(activity, R.id.etUserName, "13800000001");
		type(activity, R.id.etPassword, "123456");
		return activity;
	}

	@Test
	public void forcedUpdateStartsTheDownloadAndBlocksLogin() {
		serverVersion(2, 1);
		LoginActivity activity = loginScreen();
		// The service is started from the check's network answer, so the test waits for it to
		// arrive.
		waitUntil(() -> app.peekNextStartedService() != null);
		Intent service = app.getNextStartedService();
		assertEquals(DownloadUpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://api.shop.example/download/Czy.apk", service.getStringExtra("url"));
		click(activity, R.id.btnLogin);
		assertEquals("请先完成版本更新再登录！", latestToast());
	}

	@Test
	public void defaultUpdateStartsTheDownloadAndLoginWorks() {
		serverVersion(2, 0);
		LoginActivity activity = loginScreen();
		waitUntil(() -> app.peekNextStartedService() != null);
		click(activity, R.id.btnLogin);
		waitForToast("登录成功");
	}

	@Test
	public void sameVersionOrFailedCheckChangesNothing() {
		LoginActivity activity = loginScreen();
		// The first screen already checked the unchanged version and passed; removing version_code
		// makes the second screen's check fail to parse, and neither starts the download.
		server.object("version").remove("version_code");
		LoginActivity failing = loginScreen();
		click(activity, R.id.btnLogin);
		waitForToast("登录成功");
		click(failing, R.id.btnLogin);
		// The second screen's login shows only as it finishing, since the first screen already
		// showed the same success toast.
		waitUntil(() -> failing.isFinishing());
		assertNull(app.getNextStartedService());
	}

	@Test
	public void downloadWritesTheWholeApkAndAsksToInstall() throws Exception {
		serverVersion(2, 0);
		loginScreen();
		waitUntil(() -> app.peekNextStartedService() != null);
		// The recorded start intent is replayed into a real service instance, since Robolectric
		// records service starts without running them.
		Robolectric.buildService(DownloadUpdateService.class, app.getNextStartedService()).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		// Other started activities are popped and skipped until a view intent, the installer
		// request, shows up.
		waitUntil(() -> (install[0] = app.getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "czy/Czy.apk");
		// The file must match the server's apk byte for byte, so a partial write fails the test.
		assertArrayEquals(stubserver.UpdateApi.apkBytes(server), Files.readAllBytes(apk.toPath()));
	}

	/** Delivers a package broadcast for this app as the system does, to the receivers the manifest registers. */
	private static void systemBroadcast(String action) {
		Application context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.parse("package:" + context.getPackageName()));
		List<BroadcastReceiver> receivers = shadowOf(context).getReceiversForIntent(intent);
		// Exactly one receiver must match, proving the manifest registers it for this app's
		// package broadcasts.
		assertEquals(1, receivers.size());
		receivers.get(0).onReceive(context, intent);
	}

	@Test
	public void installedPackageDeletesTheApk() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "czy/Czy.apk");
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] { 1, 2, 3 });
		// A removed-package broadcast must leave the file in place and show no toast; only an
		// added-package broadcast deletes it.
		systemBroadcast(Intent.ACTION_PACKAGE_REMOVED);
		assertTrue(apk.exists());
		assertNull(latestToast());
		systemBroadcast(Intent.ACTION_PACKAGE_ADDED);
		assertFalse(apk.exists());
		assertEquals("已删除安装包文件", latestToast());
	}
}
