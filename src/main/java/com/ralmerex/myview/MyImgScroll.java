/*
 * Runs an image carousel on a ViewPager. startScroll copies the page views, loads each image with
 * Glide, inflates one dot per page and installs an adapter over the copied list. A main-thread
 * Handler reposts nextPageTask every intervalMs to advance the page, wrapping from the last page
 * to the first. Touch handling pauses the timer on press and restarts it on release. A press that
 * never moves past touch slop and gets no second finger becomes performClick, which reports the
 * current page index to the listener. Every page selection, whether by swipe or by timer, repaints
 * the dots.
 */
package com.ralmerex.myview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ralmerex.model.AdverImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播广告：加载图片、显示圆点指示器、定时翻页，单击当前页时回调页码
 */
public class MyImgScroll extends ViewPager {

	/**
	 * 单击轮播图的回调
	 */
	public interface OnSingleTouchListener {
		void onSingleTouch(int index);
	}

	/**
	 * Main looper, so nextPageTask runs on the UI thread, where setCurrentItem is allowed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	/**
	 * Replaced on each startScroll; nextPageTask and performClick read its size.
	 */
	private List<View> pages = new ArrayList<View>();
	/**
	 * One entry per page; an entry is null when dotViewId is missing from the inflated item, and
	 * updateDots skips it.
	 */
	private final List<View> dots = new ArrayList<View>();
	private OnSingleTouchListener singleTouchListener;
	private int intervalMs;
	private int focusedDrawable;
	private int normalDrawable;
	// 定时翻页是否开启（手指按下时暂停，抬起后继续）
	private boolean timerRunning;
	private float downX;
	private float downY;
	// 本次触摸还算单击（未拖动）
	private boolean maybeTap;

	/**
	 * With 3 pages at index 2, (2+1)%3 gives 0, so the carousel wraps to the first page. The task
	 * reposts itself after each step, so it keeps running until its callbacks are removed.
	 */
	private final Runnable nextPageTask = new Runnable() {
		@Override
		public void run() {
			int count = pages.size();
			if (count > 1) {
				setCurrentItem((getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, intervalMs);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Registered once in the constructor, so the dots follow every selection across repeated
		// startScroll calls.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		this.singleTouchListener = listener;
	}

	/**
	 * 开始轮播
	 *
	 * @param views 每页一个ImageView，图片按images的顺序加载
	 * @param intervalMs 翻页间隔（毫秒），不大于0则不自动翻页
	 * @param dotContainer 放圆点的布局，每页一个圆点
	 * @param dotLayoutRes 圆点的布局，dotViewId是其中的圆点View
	 */
	public void startScroll(Activity activity, List<View> views, int intervalMs,
			LinearLayout dotContainer, int dotLayoutRes, int dotViewId,
			int focusedDrawable, int normalDrawable, ArrayList<AdverImage> images) {
		// Stops any earlier run first so its posted task does not keep firing alongside the new
		// one.
		stopTimer();
		this.intervalMs = intervalMs;
		this.focusedDrawable = focusedDrawable;
		this.normalDrawable = normalDrawable;
		// 复制一份，调用者之后清空自己的列表不影响当前页面
		final List<View> pageList = new ArrayList<View>(views);
		pages = pageList;

		// Image loading is skipped for a finishing or destroyed activity; the pages and dots are
		// still set up.
		boolean canLoad = !activity.isFinishing() && !activity.isDestroyed();
		// Bounded by both lists: extra pages get no image, extra images are ignored, and null
		// entries or non-ImageView pages are skipped.
		for (int i = 0; i < pages.size() && i < images.size(); i++) {
			View page = pages.get(i);
			AdverImage image = images.get(i);
			if (canLoad && page instanceof ImageView && image != null && image.getImg() != null) {
				Glide.with(activity).load(image.getImg()).into((ImageView) page);
			}
		}

		// Cleared even when no container is given, so updateDots then does nothing.
		dots.clear();
		if (dotContainer != null) {
			dotContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			for (int i = 0; i < pages.size(); i++) {
				// Inflated without attaching and then added, so the container's layout params
				// apply to each dot item.
				View item = inflater.inflate(dotLayoutRes, dotContainer, false);
				dotContainer.addView(item);
				dots.add(item.findViewById(dotViewId));
			}
		}

		// The adapter reads the local pageList rather than the pages field, so each adapter stays
		// bound to the list it was built with.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = pageList.get(position);
				// Each page is a single View instance, so the same object serves as the key that
				// isViewFromObject compares.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Paints the first dot directly instead of relying on a selection callback while the pager
		// is already at position 0.
		setCurrentItem(0, false);
		updateDots(0);

		// The timer only runs with a positive interval and at least two pages; timerRunning
		// records this so restartTimer knows whether to resume.
		if (intervalMs > 0 && pages.size() > 1) {
			timerRunning = true;
			handler.postDelayed(nextPageTask, intervalMs);
		}
	}

	/**
	 * 停止自动翻页
	 */
	public void stopTimer() {
		// Clearing the flag keeps later touch releases and window attaches from restarting the
		// timer.
		timerRunning = false;
		handler.removeCallbacks(nextPageTask);
	}

	private void updateDots(int position) {
		for (int i = 0; i < dots.size(); i++) {
			View dot = dots.get(i);
			if (dot != null) {
				dot.setBackgroundResource(i == position ? focusedDrawable : normalDrawable);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// super runs first so the pager still swipes; the switch below only observes the event and
		// never changes the returned result.
		boolean handled = super.dispatchTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			maybeTap = true;
			// Only the pending step is removed; timerRunning stays set so the release can resume
			// it.
			handler.removeCallbacks(nextPageTask);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving past the slop on either axis turns the press into a drag, not a tap.
			if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
				maybeTap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The restarted timer waits a full interval from the release.
			restartTimer();
			if (maybeTap) {
				maybeTap = false;
				performClick();
			}
			break;
		// A second finger means the gesture is not a single tap.
		case MotionEvent.ACTION_POINTER_DOWN:
			maybeTap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			maybeTap = false;
			restartTimer();
			break;
		default:
			break;
		}
		return handled;
	}

	@Override
	public boolean performClick() {
		// Returns true whenever the listener receives the index, even if super did not handle the
		// click. With no pages, the listener is not called.
		boolean handled = super.performClick();
		if (singleTouchListener != null && pages.size() > 0) {
			singleTouchListener.onSingleTouch(getCurrentItem());
			return true;
		}
		return handled;
	}

	private void restartTimer() {
		// Removed first so at most one step is ever pending.
		handler.removeCallbacks(nextPageTask);
		if (timerRunning) {
			handler.postDelayed(nextPageTask, intervalMs);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口时暂停翻页，避免页面关闭后仍在计时
		handler.removeCallbacks(nextPageTask);
		super.onDetachedFromWindow();
	}
}
