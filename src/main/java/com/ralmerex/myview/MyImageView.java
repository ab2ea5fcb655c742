/*
 * Draws the drawable through an image matrix built in two stages. fitImage computes a base matrix
 * that fits the whole drawable, centred, into the view. applyZoom copies that base, scales it by
 * the current zoom around the view centre, then shifts it by the pan offsets. Layout and a new
 * drawable both refit the base; setZoom resets the pan, and panBy clamps it to half the extra size
 * the zoom adds to the view.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例完整显示（缩放1），再以中心为基准放大，放大后可拖动
 */
public class MyImageView extends ImageView {

	private static final float MINI_ZOOM = 1f;
	private static final float MAX_ZOOM = 3f;

	private final Matrix baseMatrix = new Matrix();
	private float scale = MINI_ZOOM;
	private float offsetX;
	private float offsetY;

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is required for the matrix passed to setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// Skips the fit before the first layout, when there is no drawable, or for a drawable
		// without an intrinsic size, such as a plain colour.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		applyZoom();
	}

	private void applyZoom() {
		// Works on a copy so baseMatrix always stays at the unzoomed fit.
		Matrix matrix = new Matrix(baseMatrix);
		matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		matrix.postTranslate(offsetX, offsetY);
		setImageMatrix(matrix);
	}

	public float getScale() {
		return scale;
	}

	public float getMiniZoom() {
		return MINI_ZOOM;
	}

	public float getMaxZoom() {
		return MAX_ZOOM;
	}

	public void setZoom(float zoom) {
		scale = zoom;
		// The pan is reset because old offsets may lie outside the limits for the new scale.
		offsetX = 0;
		offsetY = 0;
		applyZoom();
	}

	/** 放大时拖动图片，最多拖到图片边缘 */
	public void panBy(float dx, float dy) {
		// At scale 2 in a 400-pixel-wide view, maxX is 400*(2-1)/2 = 200, so offsetX stays within
		// -200..200. At scale 1 both limits are 0 and panning does nothing.
		float maxX = getWidth() * (scale - 1) / 2f;
		float maxY = getHeight() * (scale - 1) / 2f;
		offsetX = Math.max(-maxX, Math.min(maxX, offsetX + dx));
		offsetY = Math.max(-maxY, Math.min(maxY, offsetY + dy));
		applyZoom();
	}
}
