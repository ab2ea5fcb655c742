/*
 * Shows the group-buy categories passed in by the caller as swipeable tabs, one fragment per
 * category, plus a popup grid for jumping to a category. loadCategories reads the parcelable list
 * from the intent and fills parallel title and id lists and the Category items the popup grid
 * displays. initViews then builds the fragments and binds the tab strip to the pager. Tab swipes
 * and grid clicks keep selectedPosition and the grid highlight in step through onTabSelected and
 * setTabClick.
 */
package com.ralmerex.home;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralmerex.home.adapter.CateGridAdapter;
import com.ralmerex.home.fragment.CateFragment;
import com.ralmerex.home.fragment.CateFragmentAdapter;
import com.ralmerex.model.CateModel;
import com.ralmerex.model.Category;
import com.ralmerex.myview.MyGridView;
import com.ralmerex.myview.ViewPagerIndicator;
import com.ralmerex.util.AppUtils;
import com.example.online.BaseFragmentActivity;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class PintuanActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPagerIndicator.OnTabSelectedListener {

	private ViewPagerIndicator tabIndicator;
	private ViewPager viewPager;

	private RelativeLayout categoryLayout;
	
	/**
	 * cateTitles and cateIds are parallel: index i holds the same category in both, and it is also
	 * the tab and fragment position.
	 */
	private List<String> cateTitles = new ArrayList<String>();
	private List<Integer> cateIds = new ArrayList<Integer>();
	private List<CateModel> cateModels;
	private List<CateFragment> cateFragments = new ArrayList<CateFragment>();

	private int selectedPosition;
	private int selectedCateId;
	private PopupWindow categoryPopup;
	private List<Category> categories;
	private CateGridAdapter categoryAdapter;
	private ImageView selectIcon;

	@Override
	protected void initLayout() {
		setContentView(R.layout.aty_coupon_center);
	}

	@Override
	protected void initViews() {

		titleView.setText("拼团活动");
		backButton.setVisibility(View.VISIBLE);
		categoryLayout = findViewById(R.id.rlCategory);
		selectIcon = findViewById(R.id.ivSelect);
		selectIcon.setOnClickListener(this);

		tabIndicator = findViewById(R.id.horizontal_scrollview);
		tabIndicator.setOnTabSelectedListener(this);
		
		// Must run after categoryLayout and selectIcon are found, because it may hide them.
		loadCategories();
		
		for (int i = 0; i < cateTitles.size(); i++) {
			// Each fragment receives the whole id list plus its own index. No extra means no tabs.
			cateFragments.add(CateFragment.newInstance(cateIds, i));
		}

		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(new CateFragmentAdapter(getSupportFragmentManager(), (ArrayList<CateFragment>) cateFragments));
		
		tabIndicator.setupTabs(50, 50, cateTitles, viewPager, true);
	}
	
	private void loadCategories() {
		// When the extra is missing, the lists stay empty, but the popup is still built, with no
		// categories.
		cateModels = getIntent().getParcelableArrayListExtra("pintuanCates");
		categories = new ArrayList<Category>();
		if (cateModels != null) {
			for (int i = 0; i < cateModels.size(); i++) {
				cateTitles.add(cateModels.get(i).getCateName());
				cateIds.add(cateModels.get(i).getCateId());

				Category cate = new Category();
				cate.setCate_id(cateModels.get(i).getCateId());
				cate.setCate_name(cateModels.get(i).getCateName());
				categories.add(cate);
			}
			// The selector icon is also hidden when there are six or fewer titles.
			if (cateModels.size() <= 1) {// 只有一个分类时隐藏分类框
				categoryLayout.setVisibility(View.GONE);
			}
			if (cateTitles.size() <= 6) {
				selectIcon.setVisibility(View.GONE);
			}
		}
		initCategoryPopup();
	}

	private void initCategoryPopup() {
		// Builds the popup once. Its grid adapter is given the categories list filled above.
		if (categoryPopup == null) {
			View popView = AppUtils.inflate(context,
					R.layout.pop_coupon_cate);
			if (categoryPopup == null) {
				categoryPopup = new PopupWindow(popView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			categoryPopup.setAnimationStyle(R.style.menuAnimBottom);
			MyGridView gridView = popView
					.findViewById(R.id.gridView);
			categoryAdapter = new CateGridAdapter(context);
			categoryAdapter.setData(categories);
			gridView.setAdapter(categoryAdapter);
			gridView.setOnItemClickListener(categoryItemClickListener);
			categoryPopup.setFocusable(true);
			// Outside touches together with a non-null background let a tap outside the popup
			// dismiss it.
			categoryPopup.setOutsideTouchable(true);
			categoryPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
					R.color.transparent)));
		}
	}
	
	private AdapterView.OnItemClickListener categoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
			}
			
			// Only a different position within range moves the tabs. Tapping the current category
			// just closes the popup.
			if (selectedPosition != position && categories.size() > position) {
				selectedPosition = position;
				selectedCateId = categories.get(position).getCate_id();
				categoryAdapter.setSelected(position);
				tabIndicator.setTabClick(position);
			}
			
		}
	};

	@Override
	protected void onDestroy() {
		// Cancels the app-wide default requests when this screen closes.
		MyApplication.getInstance().cancelDefaultRequests();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivSelect:
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			if (categoryPopup == null) {
				initCategoryPopup();
			}
			if (categoryPopup != null && !categoryPopup.isShowing()) {
				// The popup drops below the icon, shifted right by the icon's own x position on
				// screen.
				categoryPopup.showAsDropDown(selectIcon, location[0],
						0);
			}
			break;
		}
		
	}
	
	@Override
	public void onTabSelected(int position) {
		// Keeps the popup grid's highlight in step when the user swipes or taps tabs.
		selectedPosition = position;
		categoryAdapter.setSelected(position);
	}

}
