/*
 * Shows another user's personal centre: a header with that user's avatar, nickname and ID, a
 * three-entry category grid, and a ViewPager holding three list fragments for that user. The
 * target user and starting tab arrive as intent extras, normally through goToThisActivity. Grid
 * entry i and page i stand for the same list, so grid taps move the pager and page swipes move the
 * grid highlight, and both record the choice in tabPage. Header data comes from one async request
 * issued in initData after the views exist.
 */
package com.talvalin.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.custom.view.MyTextView;
import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.bean.user.UserResult;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.UserResultResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.CircleImageView;
import com.talvalin.common.view.NoScrollGridView;
import com.talvalin.ui.me.list.GridCategoryListAdapter;
import com.talvalin.ui.me.share.ShaidanFragment;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * TA的个人中心
 * 
 */
public class HomePageActivity extends BaseActivity {

	private CircleImageView ivHeadImage;
	private MyTextView tvUsername;
	private MyTextView tvUserId;

	private NoScrollGridView gridCategory;
	private List<PictureAndTextBtnModel> categoryList;
	private GridCategoryListAdapter categoryAdapter;
	private ViewPager mViewPager;
	private List<Fragment> mTabs;

	/**
	 * Index of the selected tab, 0 to 2; it is both the grid entry marked with imageResId 1 and
	 * the pager page. It defaults to 0 when the intent carries no tabPage extra.
	 */
	private int tabPage = 0;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_page);
		// Extras are read before initView because initView hands userId to each fragment as it
		// builds them; initData then relies on the grid list and adapter that initView created.
		tabPage = getIntent().getIntExtra("tabPage", 0);
		userId = getIntent().getStringExtra("userId");
		initView();
		initData();
	}

	private void initView() {
		ivHeadImage = (CircleImageView) findViewById(R.id.iv_head_image);
		tvUsername = (MyTextView) findViewById(R.id.tv_username);
		tvUserId = (MyTextView) findViewById(R.id.tv_user_id);
		setTitleName("TA的个人中心");
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});

		gridCategory = (NoScrollGridView) findViewById(R.id.grid_category);
		categoryList = new ArrayList<PictureAndTextBtnModel>();
		categoryAdapter = new GridCategoryListAdapter(mContext, R.layout.item_grid_category);
		// The adapter gets the same list object that initData fills later, so adding entries there
		// and calling notifyDataSetChanged is enough to show them.
		categoryAdapter.setList(categoryList);
		gridCategory.setAdapter(categoryAdapter);

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);
		mTabs = new ArrayList<Fragment>();

		UserKuaiqiangListFragment fragmentKuaiqiang = new UserKuaiqiangListFragment();
		fragmentKuaiqiang.setUserId(userId);
		UserPrizeListFragment fragmentPrize = new UserPrizeListFragment();
		fragmentPrize.setUserId(userId);
		ShaidanFragment fragmentShaidan = new ShaidanFragment();
		fragmentShaidan.setUserId(userId);

		// This order must match the grid entries added in initData (ids 0, 1, 2), because a single
		// position indexes both mTabs and categoryList.
		mTabs.add(fragmentKuaiqiang);
		mTabs.add(fragmentPrize);
		mTabs.add(fragmentShaidan);

		FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mTabs.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		mViewPager.setAdapter(mAdapter);
		// Keeps every tab's view alive, so a list keeps its rows and its pageNo when the user comes back.
		mViewPager.setOffscreenPageLimit(mTabs.size() - 1);
		// Opens on the tab from the intent; this runs before the page listener is attached, so the
		// grid highlight for this tab is set separately in initData.
		mViewPager.setCurrentItem(tabPage, true);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Re-marks only when the page differs from tabPage; every entry is reset to 0 and
				// only the new position gets 1, so one entry stays marked.
				if (tabPage != position) {
					tabPage = position;
					for (PictureAndTextBtnModel model : categoryList) {
						model.setImageResId(0);
					}
					categoryList.get(position).setImageResId(1);
					categoryAdapter.notifyDataSetChanged();
				}
			}
		});

		gridCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped entry, then moves the pager with a smooth scroll and records
				// the index; grid positions 0 to 2 map straight onto pager pages.
				for (PictureAndTextBtnModel model : categoryList) {
					model.setImageResId(0);
				}
				categoryList.get(position).setImageResId(1);
				categoryAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(position, true);
				tabPage = position;
			}
		});
	}

	private void initData() {
		categoryList.add(new PictureAndTextBtnModel("快抢记录").setId(0));
		categoryList.add(new PictureAndTextBtnModel("中奖记录").setId(1));
		categoryList.add(new PictureAndTextBtnModel("晒单记录").setId(2));
		// Marks the entry whose id equals tabPage; with tabPage 2 the third entry gets imageResId
		// 1 and the other two get 0.
		for (PictureAndTextBtnModel model : categoryList) {
			if (model.getId() == tabPage) {
				model.setImageResId(1);
			} else {
				model.setImageResId(0);
			}
		}
		categoryAdapter.notifyDataSetChanged();

		// Loads the viewed user's profile; the loading view is shown on start and removed on
		// either failure or success.
		RequestApi.doHomePageInfo(mContext, RequestUrlDef.API_USER_HOME_PAGE_INFO,
				userId, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						setLoadingView();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
						super.onFailure(statusCode, headers, json, throwable);
						removeLoadingEmptyView();
					}

					@Override
					public void onSuccess(int statusCode,Header[] headers,JSONObject response){
						removeLoadingEmptyView();
						Gson gson = new Gson();
						UserResultResponse userResultResponse = gson.fromJson(response.toString(), UserResultResponse.class);
						// A code of "00" means success and fills the nickname, "ID:" plus the id,
						// and the avatar through ImageLoader; any other code shows the server's
						// message as a toast.
						if ("00".equals(userResultResponse.getCode())) {
							UserResult userResult = userResultResponse.getResult();
							tvUsername.setText(userResult.getNickname());
							tvUserId.setText("ID:" + userResult.getId());
							ImageLoader.getInstance().displayImage(userResult.getHeadImage(), ivHeadImage);
						} else {
							ToastManager.showToast(userResultResponse.getMessage());
						}
					}
				});
	}

	/**
	 * Starts this screen for the given user; tabPage picks the opening tab (0 快抢记录, 1 中奖记录, 2
	 * 晒单记录).
	 */
	public static void goToThisActivity(Activity activity, String userId, int tabPage) {
		Intent intent = new Intent();
		intent.setClass(activity, HomePageActivity.class);
		intent.putExtra("tabPage", tabPage);
		intent.putExtra("userId", userId);
		activity.startActivity(intent);
	}
}
