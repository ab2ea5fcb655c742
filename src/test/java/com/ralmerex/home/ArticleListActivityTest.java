/*
 * Tests the article list's paging, refresh, empty state and retry. The first page holds 15 rows,
 * and reaching the end loads 2 more along with a toast saying all is loaded. A pull-down refresh
 * goes back to page 1, so the next load is page 2 again. An empty result shows the empty message.
 * A failed first load offers a retry that starts from page one. The helpers drive the list by
 * scrolling and by touch events on the refresh layout rather than by calling the activity.
 */
package com.ralmerex.home;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.example.online.AppTestCase;
import com.example.online.LoginActivity;
import com.example.online.R;
import com.google.gson.JsonArray;
import com.ralmerex.model.ArticleInfo;
import com.ralmerex.myview.PullToRefreshLayout;
import com.ralmerex.util.UserSession;

import org.junit.Test;

public class ArticleListActivityTest extends AppTestCase {

	/** Article rows the list shows (the footer left out). */
	private static int rows(ArticleListActivity activity) {
		ListView list = activity.findViewById(R.id.content_view);
		// The adapter count includes the footer used for loading more, so the footer is
		// subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static void waitForRows(ArticleListActivity activity, int rows) {
		// Requiring the list to be shown as well keeps the wait from passing while it is hidden.
		waitUntil(() -> rows(activity) == rows && activity.findViewById(R.id.content_view).isShown());
	}

	/** Scrolls the list to its last row, which asks for the next page. */
	private static void scrollToEnd(ArticleListActivity activity) {
		ListView list = activity.findViewById(R.id.content_view);
		// Scrolls one list height at a time until the list can scroll no further down, which
		// reaches the last row whatever the page size.
		while (list.canScrollVertically(1)) {
			list.scrollListBy(list.getHeight());
		}
	}

	/** Drags the list down far enough and lets go. */
	private static void pullDown(ArticleListActivity activity) {
		PullToRefreshLayout layout = activity.findViewById(R.id.refresh_view);
		// All events share one timestamp. The y coordinate starts at 100 and grows by 200 per
		// event (100, 300, 500, 700, 900), so the drag ends 800 pixels below where it began.
		long t = SystemClock.uptimeMillis();
		float y = 100;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(t, t, action, 50, y, 0);
			layout.dispatchTouchEvent(event);
			// Events taken from the pool are recycled once dispatched.
			event.recycle();
			y += 200;
		}
	}

	@Test
	public void pagesRefreshesAndOpensArticle() throws Exception {
		loginAs("13800000001", "123456");
		ArticleListActivity activity = launch(ArticleListActivity.class);
		waitForRows(activity, 15);
		ListView list = activity.findViewById(R.id.content_view);
		ArticleInfo third = (ArticleInfo) list.getItemAtPosition(2);
		assertEquals("物流时效调整", third.getCtitle());
		// Tapping the third row opens the article screen with its id, 3, in the intent.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent intent = nextStarted();
		assertEquals(ArticleInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("article_id", 0));

		scrollToEnd(activity);
		waitForRows(activity, 17);
		assertEquals("已加载完全部信息", latestToast());

		// a refresh goes back to page 1, and the next page after it is page 2 again
		pullDown(activity);
		waitForRows(activity, 15);
		scrollToEnd(activity);
		waitForRows(activity, 17);
	}

	@Test
	public void emptyListShowsNoMessages() throws Exception {
		loginAs("13800000001", "123456");
		// Replacing the articles with an empty array makes the first load return nothing.
		server.object("category").add("articles", new JsonArray());
		ArticleListActivity activity = launch(ArticleListActivity.class);
		waitUntil(() -> activity.findViewById(R.id.tvEmpty) != null && activity.findViewById(R.id.tvEmpty).isShown());
		assertEquals("暂无消息~", ((android.widget.TextView) activity.findViewById(R.id.tvEmpty)).getText().toString());
	}

	@Test
	public void retryAfterFailedFirstLoadStartsAtPageOne() throws Exception {
		// An expired token makes the first load fail. The retry button shows and the login screen
		// is started.
		UserSession.setAccessToken("expired");
		ArticleListActivity activity = launch(ArticleListActivity.class);
		waitUntil(() -> activity.findViewById(R.id.btnRetry).isShown());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		loginAs("13800000001", "123456");
		// After logging in, the retry must load the first page, and the end of it must then fetch
		// page 2.
		click(activity, R.id.btnRetry);
		waitForRows(activity, 15);
		scrollToEnd(activity);
		waitForRows(activity, 17);
	}
}
