/*
 * HorizontalScrollView holding one LinearLayout row of TextView tabs built by setupTabs. Clicking
 * a tab moves the bound ViewPager to that page. The pager's page-change listener then calls
 * selectTab, which marks only that tab selected, scrolls the strip to centre it after layout and
 * notifies the listener. setupTabs also selects the pager's current page right away.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.online.R;

import java.util.List;

/**
 * 可横向滚动的标签栏：每个标题一个标签，与ViewPager联动，点击标签切换页面，
 * 翻页时选中对应标签并滚动到可见处
 */
public class ViewPagerIndicator extends HorizontalScrollView {

	/**
	 * 选中标签变化的回调
	 */
	public interface OnTabSelectedListener {
		void onTabSelected(int position);
	}

	/**
	 * The scroll view's only direct child; the tabs live inside it.
	 */
	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private OnTabSelectedListener onTabSelectedListener;
	private boolean smoothScroll;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		this.onTabSelectedListener = listener;
	}

	/**
	 * 创建标签并绑定ViewPager
	 *
	 * @param paddingLeft  标签左边距（像素）
	 * @param paddingRight 标签右边距（像素）
	 * @param titles       标签标题，与ViewPager的页面一一对应
	 * @param smoothScroll 点击标签时是否平滑翻页
	 */
	public void setupTabs(int paddingLeft, int paddingRight, List<String> titles, ViewPager viewPager,
			boolean smoothScroll) {
		this.viewPager = viewPager;
		this.smoothScroll = smoothScroll;
		// Rebuilds the tab row from scratch on each call.
		tabLayout.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setTextColor(getResources().getColorStateList(R.drawable.tab_text));
			tab.setPadding(paddingLeft, 0, paddingRight, 0);
			// Final copy of the index for the click listener.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the pager and smooth flag from the fields at click time rather than
					// capturing them.
					ViewPagerIndicator.this.viewPager.setCurrentItem(position, ViewPagerIndicator.this.smoothScroll);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		if (titles.size() > 0) {
			// Setup fires no page change, so the current page is selected directly. The guard
			// avoids selectTab with no tabs, where the tab lookup would be null.
			selectTab(viewPager.getCurrentItem());
		}
	}

	/**
	 * 与点击第position个标签相同
	 */
	public void setTabClick(int position) {
		// position must be a valid tab index; getChildAt returns null otherwise.
		tabLayout.getChildAt(position).performClick();
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			tabLayout.getChildAt(i).setSelected(i == position);
		}
		final View tab = tabLayout.getChildAt(position);
		// Posted so the tab's left edge and width are measured first. With a tab at left 500 and
		// width 100 in a 300-wide strip, the target is 500 - (300-100)/2 = 400, which puts the tab
		// in the middle third.
		post(new Runnable() {
			@Override
			public void run() {
				// 选中的标签居中显示
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		});
		if (onTabSelectedListener != null) {
			// Also called for the initial selection made by setupTabs.
			onTabSelectedListener.onTabSelected(position);
		}
	}
}
