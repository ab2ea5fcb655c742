/*
 * Loads four 40x40 image views through the plain, sized, resource and circle entry points of
 * ImageLoader2, using the picture routes set up by PostTestCase. It waits until all four have a
 * drawable, then checks the width of the plain image, the longer side of the sized one and the
 * squareness of the circle.
 */
package com.ralmerex.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.online.R;
import com.ralmerex.set.PostTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageLoader2Test extends PostTestCase {

	private static Bitmap bitmap(ImageView view) {
		Drawable drawable = view.getDrawable();
		// A loaded drawable may be a GlideBitmapDrawable or a BitmapDrawable; both are unwrapped
		// to their bitmap.
		return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap()
				: ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void loadsUrlSizedResourceAndCircle() {
		Application app = RuntimeEnvironment.getApplication();
		ImageView[] views = new ImageView[4];
		for (int i = 0; i < views.length; i++) {
			views[i] = new ImageView(app);
			// The layout size gives each load a 40x40 target when no size is passed.
			views[i].setLayoutParams(new ViewGroup.LayoutParams(40, 40));
		}
		ImageLoader2.loadImage(app, SRC1, views[0]);
		ImageLoader2.loadImageSized(app, SRC2, 10, 10, views[1]);
		ImageLoader2.loadResImage(app, R.drawable.logo, views[2]);
		ImageLoader2.loadCircleImage(app, SRC1, views[3]);
		waitUntil(() -> views[0].getDrawable() != null && views[1].getDrawable() != null
				&& views[2].getDrawable() != null && views[3].getDrawable() != null);
		assertEquals(40, bitmap(views[0]).getWidth());
		// The 20x30 picture is fitted into 10x10, so only its longer side equals 10.
		assertEquals(10, Math.max(bitmap(views[1]).getWidth(), bitmap(views[1]).getHeight()));
		Bitmap circle = bitmap(views[3]);
		// The circle crop yields a square bitmap.
		assertEquals(circle.getWidth(), circle.getHeight());
	}
}
