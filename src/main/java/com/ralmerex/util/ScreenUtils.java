/*
 * Reports the screen width and height in pixels, from the display metrics fetched through the
 * context when the object is constructed.
 */
package com.ralmerex.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

	private final DisplayMetrics metrics;

	public ScreenUtils(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}
}
