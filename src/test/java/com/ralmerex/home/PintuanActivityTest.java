/*
 * Robolectric tests of PintuanActivity, the group-buy screen with a strip of category tabs above a
 * ViewPager and a popup grid for jumping between categories. open() builds the category list as
 * JSON, parses it with Gson and passes it in the "pintuanCates" extra. The helpers reach into the
 * tab strip, each page fragment's view and the popup grid, so the tests can check that tab, page
 * and popup selection stay in step. The last test enters instead from MainActivity's first menu
 * item, so the screen receives the app's own categories, whose pages list goods.
 */
package com.ralmerex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.MainActivity;
import com.example.online.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.goods.GoodsInfoActivity;
import com.ralmerex.home.fragment.CateFragmentAdapter;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Product;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class PintuanActivityTest extends AppTestCase {

	/**
	 * Order matters: entry i becomes cateId 100+i and tab and page i, which is why the tests refer
	 * to categories by index (3 is "挂画", 6 is "窗帘").
	 */
	private static final String[] NAMES = { "灯具", "花艺", "摆件", "挂画", "壁纸", "地毯", "窗帘" };

	/** Opens the screen the way the home menu does, with seven group-buy categories. */
	private static PintuanActivity open() {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < NAMES.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"cateId\":").append(100 + i).append(",\"cateName\":\"")
					.append(NAMES[i]).append("\"}");
		}
		// The anonymous TypeToken subclass keeps the generic element type, so Gson fills the list
		// with CateModel objects rather than generic maps.
		ArrayList<CateModel> cates = new Gson().fromJson(json + "]", new TypeToken<ArrayList<CateModel>>() {
		}.getType());
		return launch(PintuanActivity.class, new Intent(RuntimeEnvironment.getApplication(), PintuanActivity.class)
				.putParcelableArrayListExtra("pintuanCates", cates));
	}

	private static ViewGroup tabs(PintuanActivity activity) {
		// The tab strip is the first child of horizontal_scrollview, and the tests expect exactly
		// one child per category there.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontal_scrollview)).getChildAt(0);
	}

	/** One page's view, or null before the page is made. */
	private static View page(ViewPager pager, int position) {
		return ((CateFragmentAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** The names of the goods one page's grid shows, once they have arrived. */
	private static String goods(ViewPager pager, int position) {
		// page() is checked before its grid is touched so the && short-circuits while the fragment
		// has no view yet.
		waitUntil(() -> page(pager, position) != null
				&& ((GridView) page(pager, position).findViewById(R.id.gridView)).getCount() > 0);
		GridView grid = page(pager, position).findViewById(R.id.gridView);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((Product) grid.getItemAtPosition(i)).getGoods_name());
		}
		// List.toString yields "[a, b]", which is the form the assertions compare against, e.g.
		// "[竹编果篮5]".
		return names.toString();
	}

	private static GridView openPopup(PintuanActivity activity) {
		click(activity, R.id.ivSelect);
		// Asserting isShowing first makes a failed click fail here rather than as a null grid
		// later.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(R.id.gridView);
	}

	private static void pick(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static boolean highlighted(GridView grid, int position) {
		// A fresh row is built with no recycled view, so the selected state must come from the
		// adapter's own record of the current category.
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.tvName).isSelected();
	}

	@Test
	public void tabsPagesAndPopupJump() {
		PintuanActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals(NAMES.length, tabs(activity).getChildCount());
		assertEquals(NAMES.length, pager.getAdapter().getCount());
		assertEquals("窗帘", ((TextView) tabs(activity).getChildAt(6)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ivSelect).getVisibility());
		// no group-buy goods in these categories: the empty page
		waitUntil(() -> page(pager, 0) != null && page(pager, 0).findViewById(R.id.tvEmpty) != null
				&& page(pager, 0).findViewById(R.id.tvEmpty).isShown());

		// Picking index 3 must move the pager to page 3 and move the tab selection from 0 to 3.
		GridView grid = openPopup(activity);
		assertEquals("挂画", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tvName)).getText());
		pick(grid, 3);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tabs(activity).getChildAt(3).isSelected());
		assertFalse(tabs(activity).getChildAt(0).isSelected());

		// A tab click drives the pager directly, without the popup.
		tabs(activity).getChildAt(5).performClick();
		assertEquals(5, pager.getCurrentItem());
	}

	@Test
	public void popupFollowsSwipedTabs() {
		PintuanActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.pager);
		GridView grid = openPopup(activity);
		// Before any pick, the popup highlights the category of the page being shown, page 0.
		assertTrue(highlighted(grid, 0));
		pick(grid, 4);

		// a swipe moves the highlight; the category swiped away from can be picked again
		pager.setCurrentItem(1);
		assertTrue(highlighted(grid, 1));
		assertFalse(highlighted(grid, 4));
		pick(openPopup(activity), 4);
		assertEquals(4, pager.getCurrentItem());
	}

	@Test
	public void pagesListTheirCategorysGroupBuyGoods() {
		// Clicking the first home menu item is expected to start PintuanActivity; the captured
		// intent is then launched, so the categories come from the app's own request.
		MainActivity main = launch(MainActivity.class);
		AdapterView<?> menu = find(main, R.id.gridView);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		PintuanActivity activity = launch(PintuanActivity.class, nextStarted());
		ViewPager pager = activity.findViewById(R.id.pager);
		assertEquals("[竹编果篮5]", goods(pager, 0));
		// Page 2 is brought up through its tab before its grid is read.
		tabs(activity).getChildAt(2).performClick();
		assertEquals("[红木茶盘7]", goods(pager, 2));
		// The single goods on page 2 opens GoodsInfoActivity with its id, 7.
		pick(page(pager, 2).findViewById(R.id.gridView), 0);
		Intent intent = nextStarted();
		assertEquals(GoodsInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(7, intent.getIntExtra("goods_id", 0));
	}
}
