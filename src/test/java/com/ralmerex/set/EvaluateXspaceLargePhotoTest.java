/*
 * Builds a 24000x24000 one-bit PNG that is over 10 MB on disk, hands its path to the evaluation
 * screen as if a gallery picker had returned it, and checks that the gallery grid then holds two
 * entries. largePhoto builds the pixel stream and passes every chunk through chunk, which frames
 * it with length, type, content and CRC. The test marks external storage as mounted and writes the
 * photo before it starts the activity. It lets the main looper run before clicking grid cell 0,
 * because that click must start an activity for result whose answer is then injected.
 */
package com.ralmerex.set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.example.online.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Decoding a real picture needs the native graphics mode, which runs in a sandbox of its own: this
 * test does not use the stand-in server, so it does not extend AppTestCase (whose server is bound
 * once per JVM by the default sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluateXspaceLargePhotoTest {

	/** A black 24000x24000 photo of over 10 MB (most of it a text note). */
	private static String largePhoto() throws Exception {
		// Pixels are one bit each, so a row packs 24000 pixels into 3000 bytes.
		int side = 24000;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		// Closing the deflater finishes the zlib stream, so pixels holds complete IDAT data before
		// it is read for that chunk.
		try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
			// Each scanline is a filter-type byte of 0 followed by side/8 = 3000 pixel bytes. All
			// of them are zero, so 24000 identical rows of 3001 bytes deflate to a small stream.
			byte[] row = new byte[1 + side / 8];
			for (int i = 0; i < side; i++) {
				out.write(row);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(png);
		data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		// IHDR takes 13 bytes: width, height and bit depth 1. The colour type, compression, filter
		// and interlace bytes stay 0 because ByteBuffer.allocate zero-fills them, which gives a
		// grayscale, non-interlaced image.
		chunk(data, "IHDR", ByteBuffer.allocate(13).putInt(side).putInt(side).put((byte) 1).array());
		// Keyword, NUL separator and ten million spaces, one byte each in ISO-8859-1, push the
		// file past 10 MB while the pixel data stays small.
		chunk(data, "tEXt", ("Comment\0" + " ".repeat(10_000_000)).getBytes(StandardCharsets.ISO_8859_1));
		chunk(data, "IDAT", pixels.toByteArray());
		// Even with empty content, IEND is written with length 0 and a CRC.
		chunk(data, "IEND", new byte[0]);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
		Files.write(file.toPath(), png.toByteArray());
		return file.getPath();
	}

	/**
	 * The CRC covers the type bytes and the content but not the length field, in the order the PNG
	 * format lays them out.
	 */
	private static void chunk(DataOutputStream data, String type, byte[] content) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(content);
		data.writeInt(content.length);
		data.writeBytes(type);
		data.write(content);
		// getValue gives the CRC as an unsigned long; the int cast keeps its low 32 bits, which
		// writeInt emits big-endian.
		data.writeInt((int) crc.getValue());
	}

	@Test
	public void pickedLargePhotoIsDownscaledAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String photo = largePhoto();
		EvaluateXspaceActivity activity = Robolectric.setupActivity(EvaluateXspaceActivity.class);
		// Runs main-thread work queued during setup, up to 300 ms ahead, before the grid is
		// touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		GridView grid = activity.findViewById(R.id.gridGallery);
		grid.performItemClick(null, 0, 0);
		// Answers the picker intent that cell 0 started, with RESULT_OK and an all_path array that
		// holds only the large photo.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("all_path", new String[] { photo }));
		assertEquals(2, grid.getAdapter().getCount());
	}
}
