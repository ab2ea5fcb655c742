/*
 * Shows invite codes on two pages, used and unused, in a ViewPager, with two tab buttons kept in
 * step with the current page. Tapping a tab moves the selection highlight to it and switches the
 * page, while swiping sets the two buttons' selected state directly. Fragments come from one
 * FragmentProvider by position. A click on the view with id btnSave opens InviteCodeEditActivity.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ralmerex.set.fragment.FragmentProvider;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;

/**
 * 邀请码管理
 *
 */
public class InviteCodeAdminActivity extends BaseFragmentActivity implements View.OnClickListener{
    private ViewPager viewPager;
    private FragmentProvider fragmentProvider;
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private Button usedButton, unusedButton;
    /**
     * The view currently shown as selected; it starts as the used tab and changes only in onClick.
     */
    private View selectedTab;

    @Override
    protected void initLayout() {
        setContentView(R.layout.aty_invite_code_admin);
    }

    @Override
    protected void initViews() {
        usedButton = findViewById(R.id.btnUsed);
        unusedButton = findViewById(R.id.btnUnUsed);
        selectedTab = findViewById(R.id.btnUsed);
        selectedTab.setSelected(true);
        titleView.setText("邀请码管理");
        backButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("生成");
        fragmentProvider = new FragmentProvider();

        viewPager = findViewById(R.id.vp);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // Page 0 maps to the used tab and any other page to the unused tab.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                fragmentProvider.getFragment(position);
                if (position == 0){
                    usedButton.setSelected(true);
                    unusedButton.setSelected(false);
                }else{
                    usedButton.setSelected(false);
                    unusedButton.setSelected(true);
                }
            }
        });
    }


    @Override
    protected void initListeners() {
        rightButton.setOnClickListener(this);
        usedButton.setOnClickListener(this);
        unusedButton.setOnClickListener(this);

        super.initListeners();
    }

    @Override
    public void onClick(View v) {
        // Every click except btnSave moves the highlight from the previously selected view to the
        // clicked one.
        if (v.getId() != R.id.btnSave){
            selectedTab.setSelected(false);
            selectedTab = v;
            selectedTab.setSelected(true);
        }

        switch (v.getId()){
            case R.id.btnSave:
                //生成邀请码
                startActivity(new Intent(this, InviteCodeEditActivity.class));
                break;
            case R.id.btnUsed:
                viewPager.setCurrentItem(0);

                break;
            case R.id.btnUnUsed:
                viewPager.setCurrentItem(1);

                break;
            default:
        }
    }

    /**
     * Serves a fixed two pages: positions 0 and 1 are resolved through fragmentProvider, and no
     * page titles are given.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter{
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentProvider.getFragment(position);
        }

        @Override
        public int getCount() {
            // This count must match the two tab buttons and the indices 0 and 1 that onClick
            // passes to setCurrentItem.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

    }
}
