/*
 * Base for the post and picture tests. Before each test it logs a user in, grants both
 * external-storage permissions and routes two picture paths on the test server to the same PNG
 * bytes. Subclasses use post to read the server's xspace records, savedPictures to list the album
 * folder, and text and clickText to read or click views by id or by shown text.
 */
package com.ralmerex.set;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Base64;

import stubserver.StubServer;

/** Helpers of the post and picture tests: a logged-in user, storage permission, served pictures. */
public abstract class PostTestCase extends AppTestCase {

	/** A 20x30 red PNG. */
	protected static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAABQAAAAeCAYAAAAsEj5rAAAAJklEQVR42mM4ISf3n5qYYdTAUQNHDRw1cNTAUQNHDRw1cNRA3BgARsm3Rd5iSysAAAAASUVORK5CYII=");
	/**
	 * The paths of these two URLs match the two routes set up in loginAndServePictures.
	 */
	protected static final String SRC1 = "http://img.mall.example/xspace/1-1.jpg";
	protected static final String SRC2 = "http://img.mall.example/xspace/1-2.jpg";

	@Before
	public void loginAndServePictures() throws Exception {
		loginAs("13800000001", "123456");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		for (String path : new String[] { "/xspace/1-1.jpg", "/xspace/1-2.jpg" }) {
			// Both routes answer with the same bytes and the image/png type, so either URL yields
			// the 20x30 picture.
			StubServer.route("GET", path, call -> call.raw(PNG, "image/png"));
		}
	}

	protected JsonObject post(int index) {
		// Reads entry index of the xspaces array in the server's post object; an index past the
		// end makes JsonArray.get throw.
		return server.object("post").getAsJsonArray("xspaces").get(index).getAsJsonObject();
	}

	/** The pictures ImageDownloader saved to the album. */
	protected static String[] savedPictures() {
		String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "czy").list();
		// File.list returns null when the folder does not exist, so an album that was never
		// created gives an empty array.
		return names == null ? new String[0] : names;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the view under root that shows this text (an action sheet item). */
	protected static void clickText(View root, String text) {
		View view = find(root, text);
		if (view == null) {
			// fail throws, so performClick is never reached without a match.
			fail("no view shows " + text);
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		// Depth-first search in child order that checks each view before its children and returns
		// the first match.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
