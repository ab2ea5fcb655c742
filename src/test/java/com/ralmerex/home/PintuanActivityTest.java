package com.ralmerex.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.online.AppTestCase;
import com.example.online.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralmerex.model.CateModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class PintuanActivityTest extends AppTestCase {

	private static final String[] NAMES = { "灯具", "花艺", "摆件", "挂画", "壁纸", "地毯", "窗帘" };

	/** Opens the screen the way the home menu does, with seven group-buy categories. */
	private static PintuanActivity open() {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < NAMES.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"cateId\":").append(100 + i).append(",\"cateName\":\"")
					.append(NAMES[i]).append("\"}");
		}
		ArrayList<CateModel> cates = new Gson().fromJson(json + "]", new TypeToken<ArrayList<CateModel>>() {
		}.getType());
		return launch(PintuanActivity.class, new Intent(RuntimeEnvironment.getApplication(), PintuanActivity.class)
				.putParcelableArrayListExtra("pintuanCates", cates));
	}

	private static ViewGroup tabs(PintuanActivity activity) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.horizontal_scrollview)).getChildAt(0);
	}

	private static GridView openPopup(PintuanActivity activity) {
		click(activity, R.id.ivSelect);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(R.id.gridView);
	}

	private static void pick(GridView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static boolean highlighted(GridView grid, int position) {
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

		GridView grid = openPopup(activity);
		assertEquals("挂画", ((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tvName)).getText());
		pick(grid, 3);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tabs(activity).getChildAt(3).isSelected());
		assertFalse(tabs(activity).getChildAt(0).isSelected());

		tabs(activity).getChildAt(5).performClick();
		assertEquals(5, pager.getCurrentItem());
	}

	@Test
	public void popupFollowsSwipedTabs() {
		PintuanActivity activity = open();
		ViewPager pager = activity.findViewById(R.id.pager);
		GridView grid = openPopup(activity);
		assertTrue(highlighted(grid, 0));
		pick(grid, 4);

		// a swipe moves the highlight; the category swiped away from can be picked again
		pager.setCurrentItem(1);
		assertTrue(highlighted(grid, 1));
		assertFalse(highlighted(grid, 4));
		pick(openPopup(activity), 4);
		assertEquals(4, pager.getCurrentItem());
	}
}
