/*
 * Gallery that passes every touch event to an optional GestureDetector before its own handling.
 * When the selected item is a MyImageView zoomed above its minimum, scroll gestures pan that image
 * instead of moving the gallery, and flings are ignored, so the item does not change.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

/**
 * 图片预览的画廊：触摸事件同时交给setDetector设置的手势（如双击缩放）；当前图片放大时滑动拖动图片而不翻页
 */
public class PicGallery extends Gallery {

	private GestureDetector detector;

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (detector != null) {
			// The detector's result is ignored; the gallery always handles the event as well.
			detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	private MyImageView zoomedView() {
		View view = getSelectedView();
		if (view instanceof MyImageView && ((MyImageView) view).getScale() > ((MyImageView) view).getMiniZoom()) {
			return (MyImageView) view;
		}
		return null;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		MyImageView view = zoomedView();
		if (view != null) {
			// GestureDetector distances are the previous position minus the current one, so they
			// are negated to move the image with the finger.
			view.panBy(-distanceX, -distanceY);
			return true;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Short-circuits, so a zoomed image swallows the fling without calling super.
		return zoomedView() == null && super.onFling(e1, e2, velocityX, velocityY);
	}
}
