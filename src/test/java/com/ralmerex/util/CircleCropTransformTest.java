package com.ralmerex.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Real pixels need the native graphics mode, which runs in a sandbox of its own: this test does
 * not use the stand-in server, so it does not extend AppTestCase (whose server is bound once per
 * JVM by the default sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCropTransformTest {

	@Test
	public void keepsTheCentredSquareOfATallPictureAsACircle() {
		Bitmap source = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(source);
		canvas.drawColor(Color.RED);
		canvas.clipRect(0, 50, 200, 250);
		canvas.drawColor(Color.BLUE);
		Application app = RuntimeEnvironment.getApplication();
		Bitmap circle = new ImageLoader2.CircleCropTransform(app).transform(Glide.get(app).getBitmapPool(), source, 40, 40);
		assertEquals(200, circle.getWidth());
		assertEquals(200, circle.getHeight());
		assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
		assertEquals(0, Color.alpha(circle.getPixel(199, 199)));
		assertEquals(Color.BLUE, circle.getPixel(100, 2));
		assertEquals(Color.BLUE, circle.getPixel(100, 197));
		assertEquals(Color.BLUE, circle.getPixel(2, 100));
	}
}
