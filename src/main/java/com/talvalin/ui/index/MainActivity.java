/*
 * Hosts the app's five-tab main screen: a ViewPager of five fragments and a row of bottom tab
 * buttons built from TabsValue. onCreate finds the views and builds the tabs and pages. It then
 * switches to the page in the "page" intent extra, fills the cart badge and starts a version
 * check. Tab clicks, and other code through the static instance, go through showViewPager. It
 * fades the tab icons, refreshes the target fragment through that fragment's static instance and
 * then moves the pager. The back key quits only on a second press within two seconds, timed by
 * mHandler.
 */
package com.talvalin.ui.index;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.base.KuaiqiangApplication;
import com.talvalin.common.bean.TabsValue;
import com.talvalin.common.data.ConstantDef;
import com.talvalin.common.data.DataManager;
import com.talvalin.common.iface.ResultCallBack;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.request.UpdateManager;
import com.talvalin.common.response.AddCartResultResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @Description: 应用主界面
 */
public class MainActivity extends BaseActivity {
	
	/**
	 * Set in onCreate so other screens can call this activity's methods.
	 */
	public static MainActivity instance = null;
	

	private ViewPager mViewPager;
	/**
	 * Page index taken from the intent; 0 when the extra is absent.
	 */
	private int pageTab;

	private LinearLayout ll_tabs = null;  //底部五个按钮区域
	/**
	 * Filled by createTabs at each tab's index; every tab has two badge views, and each update
	 * writes both arrays.
	 */
	private View[] red_points = new View[5];  // 五个按钮的红点（购物车上的数字）
	private View[] red_points1 = new View[5];  // 五个按钮的红点（购物车上的数字）

	/**
	 * Per tab, the normal and selected layouts keyed by ALPHA_NORMAL and ALPHA_SELECTED; selection
	 * is shown by swapping their alpha between 0 and 1.
	 */
	private List<Map<String, View>> tabViews = new ArrayList<Map<String,View>>();
	/**
	 * A fragment's position here is its pager index: 0 home, 1 latest, 2 discover, 3 cart, 4 me.
	 * showViewPager and the badge code depend on these positions.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private static final String ALPHA_NORMAL = "normal";
	private static final String ALPHA_SELECTED = "selected";
	/**
	 * Index last selected by setTabSelectedState.
	 */
	private int curIndex = 0;

	/**
	 * Handler_NewMainExit is the message exit() sends with a 2000 ms delay. Receiving it closes
	 * the window in which a second back press quits.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ConstantDef.Handler_NewMainExit:
				isExit = false;
				break;
			}
		}
	};
	private boolean  isExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = getIntent();
		instance = this;
		pageTab = data.getIntExtra("page", 0);		// 给个索引值 0
		setContentView(R.layout.activity_main);
		// Order matters: initView must find ll_tabs and the pager before logicDispose adds tabs
		// and sets the adapter, and initCartCount writes to badge views that createTabs creates.
		initView();
		logicDispose(); // 逻辑层处理
		showViewPager(pageTab); // 切换到指定页面
		initCartCount(); // 初始化购物车的数目，如果登陆则读请求接口，如果未登陆则读取本地缓存
		UpdateManager.getInstance(mActivity).initVersion(mContext); // 主界面的时候检查版本更新
	}



	/**
	 * 初始化部分UI
	 */
	public void initView() {
		ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);  // 五个按钮小布局序列
		mViewPager = (ViewPager) findViewById(R.id.id_viewpager);  // 页面布局序列
	}

	/**
	 * 逻辑层处理
	 */
	public void logicDispose() {

		// Tabs are built in TabsValue order. Each tab's index must equal its fragment's position
		// in mTabs, because a click passes that index straight to setCurrentItem.
		createTabs();  // 创建五个按钮

		//添加五个按钮的界面，总共五个界面
		DuobaoFragment homeFragment = new DuobaoFragment();  // 夺宝
		mTabs.add(homeFragment);
		LatestAnnouncementFragment latestAnnouncementFragment = new LatestAnnouncementFragment();  // 最新揭晓
		mTabs.add(latestAnnouncementFragment);
		DiscoverFragment discoverFragment = new DiscoverFragment();  // 发现
		mTabs.add(discoverFragment);
		CartFragment cartFragment = new CartFragment();  // 购物车
		mTabs.add(cartFragment);
		MeFragment meFragment = new MeFragment();  // 个人
		mTabs.add(meFragment);

		FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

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
		// A limit of 5 keeps all five pages alive once created instead of destroying pages that
		// are off screen.
		mViewPager.setOffscreenPageLimit(5);
	}


	/**
	 * 创建tab布局，点底部的菜单按钮的时候使用这个函数
	 */
	private void createTabs() {
		// 给定一个五个项的数组
		final TabsValue[] tabs = TabsValue.values();
		
		for (int i = 0; i < tabs.length; ++i) {
			final int pos = i;
			final TabsValue tab = tabs[i];
			// Inflated without a parent, so its layout params are set by hand below.
			View tabIndicator = LayoutInflater.from(this).inflate(R.layout.menu_tab, null);

			// Weight 1 on every tab makes them share the row's width equally.
			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			tabIndicator.setLayoutParams(childParams);

			TextView normal_tv = (TextView) tabIndicator.findViewById(R.id.normal_tv);
			TextView red_point =(TextView) tabIndicator.findViewById(R.id.red_point);  //红色小点，显示有多少件
			TextView red_point1 =(TextView) tabIndicator.findViewById(R.id.red_point1);  //红色小点，显示有多少件
			red_points[i] = red_point;
			red_points1[i] = red_point1;
			if(i == 0){  //第一个按钮不显示红点
				red_point.setVisibility(View.INVISIBLE);
				red_point1.setVisibility(View.INVISIBLE);
			}

			TextView selected_tv = (TextView) tabIndicator.findViewById(R.id.selected_tv);
			normal_tv.setText(tab.getResName());
			selected_tv.setText(tab.getResName());

			ImageView normal_iv = (ImageView) tabIndicator.findViewById(R.id.normal_iv);
			ImageView selected_iv = (ImageView) tabIndicator.findViewById(R.id.selected_iv);

			normal_iv.setImageResource(tab.getResIconOfNormal());
			selected_iv.setImageResource(tab.getResIconOfSelected());

			View normal_layout = tabIndicator.findViewById(R.id.normal_layout);
			// Every tab starts unselected, with the normal layout opaque and the selected one
			// transparent; setTabSelectedState swaps them.
			ViewHelper.setAlpha(normal_layout, 1.0f);

			View selected_layout = tabIndicator.findViewById(R.id.selected_layout);
			ViewHelper.setAlpha(selected_layout, 0.0f);

			Map<String, View> map = new HashMap<String, View>();
			map.put(ALPHA_NORMAL, normal_layout);
			map.put(ALPHA_SELECTED, selected_layout);
			tabViews.add(map);
			
			tabIndicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResultCallBack callback = new ResultCallBack() {
						@Override
						public void callBackResult(boolean bOk) {
							if (bOk) {
								showViewPager(pos);
							}
						}
					};

					// When ifLogin returns true the tab opens at once; otherwise the callback
					// opens it only if it is later called with true.
					if (tabs[pos].isNeedLogin()) {  // 需要登录的按钮先检查登录
						boolean isLogin = ifLogin(callback);
						if (isLogin) {
							showViewPager(pos);
						}
					} else {
						showViewPager(pos);
					}
				}
			});

			ll_tabs.addView(tabIndicator);  // 将按钮添加到底部区域
		}
	}

	/**
	 * 更新  cart列表
	 */
	public void updateCartTab(){
		// Needs CartFragment.instance to be set; showViewPager checks it before calling.
		CartFragment.instance.updateCart();
	}

	/**
	 * 切换到指定页面
	 * @param pos
	 */
	public void showViewPager(final int pos) {
		setTabSelectedState(pos);
		// The target tab is refreshed through its static instance before switching. Before that
		// fragment's onCreateView has run there is none, and the new view loads its own data.
		if (pos == 3 && CartFragment.instance != null) {  //购物车,刷新购物车数据
			updateCartTab();
		}else if(pos == 4 && MeFragment.instance != null){  // 个人中心，刷新个人中心信息
			MeFragment.instance.loadUserInfo();
		}else if(pos == 1 && LatestAnnouncementFragment.instance != null){  //最新揭晓
			LatestAnnouncementFragment.instance.reload();
		}else if(pos == 2 && DiscoverFragment.instance != null){  //发现
			DiscoverFragment.instance.reload();
		}
		// The page change is posted to the main looper, so it runs after this method and the
		// refresh calls above return; false switches without a scroll animation.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mViewPager.setCurrentItem(pos, false);
			}
		});
	}


	private void setTabSelectedState(int index) {
		// An index of 5 or more selects nothing, so every icon shows as unselected.
		if (index < TabsValue.values().length) {
			for (int i = 0; i < tabViews.size(); i++) {
				if (i == index) {  //配置当前按钮上的更新
					curIndex = index;
					ViewHelper.setAlpha(tabViews.get(i).get(ALPHA_NORMAL), 0.0f);
					ViewHelper.setAlpha(tabViews.get(i).get(ALPHA_SELECTED), 1.0f);

					setTabRedPoint(curIndex,View.VISIBLE);
				} else {  //配置非当前按钮
					ViewHelper.setAlpha(tabViews.get(i).get(ALPHA_NORMAL), 1.0f);
					ViewHelper.setAlpha(tabViews.get(i).get(ALPHA_SELECTED), 0.0f);
				}
			}
		} else {  // 索引超出范围时全部设为未选中
			for (int i = 0; i < tabViews.size(); i++) {
				ViewHelper.setAlpha(tabViews.get(i).get(ALPHA_NORMAL), 1.0f);
				ViewHelper.setAlpha(tabViews.get(i).get(ALPHA_SELECTED), 0.0f);
			}
		}
		// Afterwards badges 0, 1, 2 and 4 are hidden even if just shown above; the cart badge (3)
		// is made visible when index is 3 and is otherwise left as it was.
		setTabRedPoint(0,View.INVISIBLE);
		setTabRedPoint(1,View.INVISIBLE);
		setTabRedPoint(2,View.INVISIBLE);
		setTabRedPoint(4,View.INVISIBLE);
	}

	public void setTabRedPoint(int index,int visiable){
		// A negative index passes this check, but its array access throws inside the try and is
		// printed and ignored.
		if (index <= red_points.length-1) {
			try {
				red_points[index].setVisibility(visiable);
				red_points1[index].setVisibility(visiable);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//退出程序
		public void exit(){
			// On the first press, arm the flag and schedule its reset in 2000 ms. A second press
			// before that message arrives releases DataManager's data and finishes every activity.
			if (!isExit) {
				isExit = true;
				ToastManager.showToast("再按一次返回键退出91快抢");
				mHandler.sendEmptyMessageDelayed(ConstantDef.Handler_NewMainExit, 2000);
			}else{
				DataManager.releaseAll();
				AppManager.getAppManager().finishAllActivity();
			}
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Clears the static UpdateManager.mActivity field when this activity goes away.
			UpdateManager.mActivity = null;
		};

		private void initCartCount() {
			// A user id of 0 or less counts as logged out, and the badge shows the number of
			// entries in the locally cached cart map; 3 entries shows "3".
			int userId = UserPreferences.getInstance(KuaiqiangApplication.getInstance()).getUserId();
			if(userId <= 0) { // 未登录情况
				int cartCount = DataCachePreference.getInstance(mContext).getCartMap().size();
				((TextView) red_points[3]).setText(String.valueOf(cartCount));
				((TextView) red_points1[3]).setText(String.valueOf(cartCount));
				setTabRedPoint(3, View.VISIBLE);
			} else {
				RequestApi.doCartCount(mActivity, Settings.generateRequestUrl(RequestUrlDef.API_CART_COUNT), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Gson gson = new Gson();
						AddCartResultResponse addCartResultResponse = gson.fromJson(response.toString(),AddCartResultResponse.class);
						// Only result code "00" updates the badge; any other code leaves it as it
						// was.
						if("00".equals(addCartResultResponse.getCode())){
							((TextView) red_points[3]).setText(String.valueOf(addCartResultResponse.getResult().getNumber()));
							((TextView) red_points1[3]).setText(String.valueOf(addCartResultResponse.getResult().getNumber()));
							setTabRedPoint(3, View.VISIBLE);
						}
					};
				});
			}
		}

	/**
	 * 设置购物车的数目
	 */
	public void initCartCount(int count) {
		// A negative count such as -1 leaves the badge unchanged; 0 is shown as "0".
		if(count >= 0) {
			((TextView) red_points[3]).setText(String.valueOf(count));
			((TextView) red_points1[3]).setText(String.valueOf(count));
			setTabRedPoint(3, View.VISIBLE);
		}
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, handled stays false and super.onKeyDown is not called, so exit() alone
		// decides what back does.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * onCreate reads the "page" extra to choose the first page shown.
	 */
	public static void goToThisActivity(Activity activity, int page) {
		Intent intent = new Intent();
		intent.putExtra("page", page);
		intent.setClass(activity, MainActivity.class);
		activity.startActivity(intent);
	}
	
	public void getLocation(int[] end_location){
		// Writes the window x and y of the cart badge into end_location, which must hold at least
		// two ints.
		red_points[3].getLocationInWindow(end_location);
	}
}
