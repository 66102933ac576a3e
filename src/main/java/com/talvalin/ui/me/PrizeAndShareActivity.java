/*
 * Shows two pages, a prize list fragment and a ShaidanFragment, in a ViewPager under a two-cell
 * category grid, and keeps the grid highlight, the title and the current page in step. The
 * starting page comes from the "tabPage" extra that goToThisActivity puts in the intent. Swiping
 * reaches onPageSelected and tapping a cell reaches onItemClick. Both clear every category's image
 * id, set 1 on the chosen one, copy its name to the title and refresh the grid adapter. Page
 * positions double as indexes into categoryList, so the order of mTabs must match the order in
 * which initData adds categories.
 */
package com.talvalin.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.view.NoScrollGridView;
import com.talvalin.ui.me.list.GridCategoryListAdapter;
import com.talvalin.ui.me.prize.UserPrizeListFragment;
import com.talvalin.ui.me.share.ShaidanFragment;

import java.util.ArrayList;
import java.util.List;

public class PrizeAndShareActivity extends BaseActivity {
    /**
     * LOG TAG
     */
    private final static String TAG = PrizeAndShareActivity.class
            .getSimpleName();

    private NoScrollGridView gridCategory;
    private GridCategoryListAdapter categoryAdapter;
    private List<PictureAndTextBtnModel> categoryList;

    private ViewPager mViewPager;
    private List<Fragment> mTabs;
    /**
     * Index of the page now shown; read from the intent before any view exists, then written by
     * both selection paths so onPageSelected can spot a repeat.
     */
    private int tabPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_and_share_list);
        // Falls back to page 0 when the intent carries no "tabPage" extra.
        tabPage = getIntent().getIntExtra("tabPage", 0);
        // initView must run first, because initData fills the categoryList that initView handed to
        // the grid adapter.
        initView();
        initData();
    }

    private void initView() {
        setLButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(mActivity);
            }
        });

        gridCategory = (NoScrollGridView) findViewById(R.id.grid_category);
        categoryList = new ArrayList<PictureAndTextBtnModel>();
        categoryAdapter = new GridCategoryListAdapter(mContext,
                R.layout.item_grid_category);
        categoryAdapter.setList(categoryList);
        gridCategory.setAdapter(categoryAdapter);
        mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
        mTabs = new ArrayList<Fragment>();
        UserPrizeListFragment prize = new UserPrizeListFragment();
        ShaidanFragment shaidan = new ShaidanFragment();
        shaidan.setUserId(UserPreferences.getInstance(mContext).getUserId()+"");
        mTabs.add(prize);
        mTabs.add(shaidan);

        // Hands back the prebuilt fragments in mTabs instead of creating a new one per call, so
        // pager position 0 is always the prize list and 1 the ShaidanFragment.
        FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mTabs.size();
            }

            @Override
            public Fragment getItem(int pos) {
                return mTabs.get(pos);
            }
        };
        mViewPager.setAdapter(mAdapter);
        // The start page is chosen before the page listener is attached below, so this call cannot
        // reach onPageSelected while categoryList is still empty.
        mViewPager.setCurrentItem(tabPage, true);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When the recorded page already matches, the highlight and title are already
                // correct, so the refresh is skipped.
                if(tabPage == position){
                    return;
                }
                tabPage = position;
                for (PictureAndTextBtnModel model : categoryList) {
                    model.setImageResId(0);
                }
                // Indexes categoryList by pager position, which holds only because category i and
                // page i are added in the same order.
                categoryList.get(position).setImageResId(1);
                mActivity.setTitleName(categoryList.get(position).getName());
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });

        gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                for (PictureAndTextBtnModel model : categoryList) {
                    model.setImageResId(0);
                }
                categoryList.get(position).setImageResId(1);
                mActivity.setTitleName(categoryList.get(position).getName());
                categoryAdapter.notifyDataSetChanged();
                // The grid is updated before the pager moves. tabPage is written only after this
                // call, so if the pager reports the change to onPageSelected, that listener
                // repeats the same highlight work.
                mViewPager.setCurrentItem(position, true);
                tabPage = position;
            }

        });
    }

    private void initData() {
        // setId returns the model, so it chains. Ids 0 and 1 equal the page positions, which the
        // loop below compares with tabPage.
        categoryList.add(new PictureAndTextBtnModel("中奖记录").setId(0));
        categoryList.add(new PictureAndTextBtnModel("我的晒单").setId(1));

        // an image id of 1 marks the selected category, 0 the others
        for (PictureAndTextBtnModel model : categoryList) {
            // Takes the title from the category at tabPage. That index must be 0 or 1: any other
            // value makes get throw IndexOutOfBoundsException.
            setTitleName(categoryList.get(tabPage).getName());
            if(model.getId() == tabPage){
                model.setImageResId(1);
            }else{
            	model.setImageResId(0);
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Passing 0 opens on the prize list and 1 on the ShaidanFragment, matching the order of mTabs.
     */
    public static void goToThisActivity(Activity mActivity, int tabPage) {
        Intent intent = new Intent();
        intent.setClass(mActivity, PrizeAndShareActivity.class);
        intent.putExtra("tabPage", tabPage);

        mActivity.startActivity(intent);
    }
}
