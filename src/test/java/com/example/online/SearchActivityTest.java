/*
 * Tests the search screen. With flag 0 a keyword opens the goods list with its categories, taken
 * from a cache in UserSession while it is fresh and from the server otherwise. With flag 1 the
 * keyword is returned to the caller as the activity result.
 */
package com.example.online;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralmerex.home.GoodsActivity;
import com.ralmerex.model.Category;
import com.ralmerex.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchActivityTest extends AppTestCase {

	private static SearchActivity open(int flag) {
		return launch(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("flag", flag));
	}

	/** Waits for the goods list the search opens and returns its category names. */
	private static List<String> openedCategories(SearchActivity search, String keyword) {
		// A one-element array lets the lambda keep the intent it polled, since a lambda can't
		// assign a local variable.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted()) != null);
		assertEquals(GoodsActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(keyword, started[0].getStringExtra("strSearch"));
		// The lookup's default is 0, so getting -1 proves the extra was actually set.
		assertEquals(-1, started[0].getIntExtra("position", 0));
		assertTrue(search.isFinishing());
		List<String> names = new ArrayList<>();
		for (Category c : started[0].<Category>getParcelableArrayListExtra("children")) {
			names.add(c.getCate_name());
		}
		return names;
	}

	private static void pressSearchKey(SearchActivity search, String keyword) {
		EditText input = search.findViewById(R.id.etSearch);
		input.setText(keyword);
		// Focus is placed on the field before the editor action, as when the user presses the
		// keyboard's search key.
		shadowOf(search).setCurrentFocus(input);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Minutes counted from the day of the month: for example, the 3rd at 10:05 gives 3*1440 + 605
	 * = 4925. Tests use it to set currenttime 5 or 31 minutes in the past against a 30-minute
	 * lifetime.
	 */
	private static int minuteOfMonth() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.DATE) * 24 * 60 + c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	@Test
	public void searchOpensGoodsListWithCategories() throws Exception {
		loginAs("13800000001", "123456");
		SearchActivity search = open(0);
		type(search, R.id.etSearch, "吊灯");
		click(search, R.id.ibSearch);
		assertEquals(List.of("灯具照明", "家居饰品", "墙饰壁画"), openedCategories(search, "吊灯"));
		// After a load from the server, the cache lifetime saved under catecacheexpired is 30.
		assertEquals(30, UserSession.getInt("catecacheexpired", 0));
	}

	@Test
	public void flagOneHandsKeywordBack() {
		SearchActivity search = open(1);
		click(search, R.id.ibSearch);
		assertEquals("请输入搜索内容", latestToast());
		assertFalse(search.isFinishing());

		type(search, R.id.etSearch, "花瓶");
		click(search, R.id.ibSearch);
		assertTrue(search.isFinishing());
		assertEquals(1, shadowOf(search).getResultCode());
		assertEquals("花瓶", shadowOf(search).getResultIntent().getStringExtra("strSearch"));
		assertNull(nextStarted());
	}

	@Test
	public void searchKeyKeepsFreshCacheAndRefreshesExpiredOne() throws Exception {
		loginAs("13800000001", "123456");
		// The cached category list differs from the server's, so the result shows which source was
		// used.
		UserSession.putString("categories", "[{\"cate_id\":5,\"cate_name\":\"缓存分类\",\"children\":[]}]");
		UserSession.putInt("catecacheexpired", 30);
		UserSession.putInt("month", Calendar.getInstance().get(Calendar.MONTH));
		// Five minutes old with a 30-minute lifetime, so the cache is still fresh.
		UserSession.putInt("currenttime", minuteOfMonth() - 5);
		SearchActivity search = open(0);
		pressSearchKey(search, "灯");
		assertEquals(List.of("缓存分类"), openedCategories(search, "灯"));

		// Thirty-one minutes old is past the 30-minute lifetime, so the categories come from the
		// server again.
		UserSession.putInt("currenttime", minuteOfMonth() - 31);
		search = open(0);
		pressSearchKey(search, "灯");
		assertEquals(List.of("灯具照明", "家居饰品", "墙饰壁画"), openedCategories(search, "灯"));
	}
}
