/*
 * Vertical layout with a TextView header at index 0 whose height follows the pull. A drag is taken
 * over when it goes downward past touch slop and the first visible content child is at its top;
 * the intercept path also requires the drag to be more vertical than horizontal. During the pull
 * the header grows by half the finger travel. Releasing at or past refreshDistance enters the
 * refreshing state and calls the listener, while a shorter pull collapses the header.
 * refreshFinish shows the result and schedules hideHeaderTask to collapse it; a new pull may start
 * meanwhile, and it cancels that task.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：顶部一行提示文字，内容（如PullableListView）在顶部时下拉，超过刷新距离松手即刷新
 */
public class PullToRefreshLayout extends LinearLayout {

	/** 刷新成功 */
	public static final int SUCCEED = 0;
	/** 刷新失败 */
	public static final int FAIL = 1;

	/**
	 * 下拉刷新的回调
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * INIT becomes PULLING on a qualifying drag, then REFRESHING or INIT on release. REFRESHING
	 * becomes DONE through refreshFinish, and DONE becomes INIT when hideHeaderTask runs.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	// 刷新结果显示多久后收起（毫秒）
	private static final int RESULT_SHOW_MS = 800;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TextView headerView;
	private final int touchSlop;
	// 松手即刷新的下拉距离
	private final int refreshDistance;
	private OnRefreshListener onRefreshListener;
	private int state = STATE_INIT;
	private float downX;
	private float downY;
	/**
	 * lastY is the previous move's y, for incremental pull; pullDistance is the header height in
	 * pixels.
	 */
	private float lastY;
	private float pullDistance;

	private final Runnable hideHeaderTask = new Runnable() {
		@Override
		public void run() {
			state = STATE_INIT;
			setHeaderHeight(0);
		}
	};

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60dp, which is 120 pixels at a density of 2.
		refreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// 布局文件中的子View在构造之后添加，提示行始终在最上面
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * 结束刷新，显示结果后收起提示行
	 *
	 * @param result {@link #SUCCEED} 或 {@link #FAIL}
	 */
	public void refreshFinish(int result) {
		// Ignored unless a refresh is in progress, so a late or repeated call cannot reopen or
		// reset the header.
		if (state != STATE_REFRESHING) {
			return;
		}
		state = STATE_DONE;
		headerView.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
		handler.postDelayed(hideHeaderTask, RESULT_SHOW_MS);
	}

	private void setHeaderHeight(int height) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		// setLayoutParams triggers a new layout, so it is skipped when the height is unchanged.
		if (params.height != height) {
			params.height = height;
			headerView.setLayoutParams(params);
		}
	}

	/** 内容是否已在顶部，可以下拉 */
	private boolean contentAtTop() {
		// Only the first child that is neither the header nor GONE decides.
		// canScrollVertically(-1) being false means it cannot scroll further up, and with no such
		// child a pull is allowed.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headerView || child.getVisibility() == GONE) {
				continue;
			}
			if (child instanceof PullableListView) {
				return ((PullableListView) child).canPullDown();
			}
			return !child.canScrollVertically(-1);
		}
		return true;
	}

	private boolean canStartPull() {
		// DONE is included so a new pull can start while the result text is still shown.
		return state == STATE_INIT || state == STATE_DONE;
	}

	private void startPull(float y) {
		// Cancels a pending collapse so it cannot reset the state mid-pull.
		handler.removeCallbacks(hideHeaderTask);
		state = STATE_PULLING;
		pullDistance = 0;
		lastY = y;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// With touchSlop 16, a move 30 pixels down and 10 across passes (30 > 16 and 30 > 10),
			// and the returned true sends the rest of the gesture to onTouchEvent.
			if (canStartPull() && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
					&& contentAtTop()) {
				// Starts from the current y so the header grows from zero instead of jumping by
				// the slop already travelled.
				startPull(ev.getY());
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// 内容没有消费按下事件时由这里接收后续事件
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state != STATE_PULLING) {
				// Reached when no child consumed the press; same start test, but without the
				// horizontal check.
				if (canStartPull() && ev.getY() - downY > touchSlop && contentAtTop()) {
					startPull(ev.getY());
				}
				return true;
			}
			// 阻尼：手指移动两格，提示行拉开一格
			pullDistance = Math.max(0, pullDistance + (ev.getY() - lastY) / 2);
			lastY = ev.getY();
			setHeaderHeight((int) pullDistance);
			headerView.setText(pullDistance >= refreshDistance ? "释放立即刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (state == STATE_PULLING) {
				if (pullDistance >= refreshDistance) {
					state = STATE_REFRESHING;
					headerView.setText("正在刷新...");
					// The header stays open at exactly refreshDistance while refreshing.
					setHeaderHeight(refreshDistance);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh(this);
					}
				} else {
					state = STATE_INIT;
					setHeaderHeight(0);
				}
			}
			return true;
		default:
			// Every event is consumed so this layout keeps receiving the rest of the gesture.
			return true;
		}
	}
}
