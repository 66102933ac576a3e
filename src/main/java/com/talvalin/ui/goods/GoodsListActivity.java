/*
 * Lists the goods of one category with pull-to-refresh paging and lets the user add an item to the
 * cart from its row. The category id and name arrive as intent extras from goToThisActivity.
 * loadGoodsData fetches pages of 20 into goodsList, which ListGoodsAdapter displays, and curPageNo
 * tracks the next page to request. A bottom tab bar is built from TabsValue, and the badge of the
 * tab at index 3 shows the cart count, read from the local cache for guests or from the server for
 * logged-in users. Adding to the cart flies a copy of the row image toward that badge and then
 * updates the count.
 */
package com.talvalin.ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.view.MyImageView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.base.KuaiqiangApplication;
import com.talvalin.common.bean.TabsValue;
import com.talvalin.common.bean.cart.AddCartResult;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.AddCartResultResponse;
import com.talvalin.common.response.GoodsListDetailResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.cart.CartAnimationHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity {
	private static final String ALPHA_NORMAL = "normal";
	private static final String ALPHA_SELECTED = "selected";
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Next page to request on pull-up; a first-page load resets it to 1, and it advances only
	 * after a page returns items.
	 */
	private int curPageNo = 1;
	private ListGoodsAdapter adapter;
	private int categoryId;
	private String categoryName;
	private List<ListActiveModel> goodsList;
	private CartAnimationHelper cartAnimationHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tab_list);
		// Missing extras give category id 0 and a null name; the name goes into the title as it
		// is.
		categoryId = getIntent().getIntExtra("categoryId", 0);
		categoryName = getIntent().getStringExtra("categoryName");
		initView();
		initData();
	}

	private void initView() {
		cartAnimationHelper = new CartAnimationHelper(mActivity);
		// ll_tabs must be assigned before createTabs, which adds each tab view to it and fills
		// red_points.
		ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
		createTabs();
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		goodsList = new ArrayList<>();
		adapter = new ListGoodsAdapter(mContext);
		adapter.setList(goodsList);
		// Handles taps on the add-cart area inside a row; values is that row's ListActiveModel and
		// parentV is its row view.
		adapter.setOnInViewClickListener(R.id.layout_add_cart,
				new BaseListAdapter.onInternalClickListenerImpl<ListActiveModel>() {
					@Override
					public void OnClickListener(View parentV, View v, Integer position, ListActiveModel values) {
						super.OnClickListener(parentV, v, position, values);
						final MyImageView imageView = (MyImageView) parentV.findViewById(R.id.image);
						Drawable drawable = imageView.getDrawable();
						// A new 200x200 view showing the row's current image is animated from the
						// row image's window position to the cart badge's position. This runs
						// before the add request and regardless of its outcome.
						final MyImageView newView = new MyImageView(mContext);
						newView.setImageDrawable(drawable);
						ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(200, 200);
						newView.setLayoutParams(para);
						int[] startLocation = new int[2];
						int[] endLocation = new int[2];
						imageView.getLocationInWindow(startLocation);
						red_points[3].getLocationInWindow(endLocation);
						cartAnimationHelper.setTranslateAnim(newView, startLocation, endLocation);

						String activeId = values.getActiveId();
						String periods = values.getPeriods() + "";
						// Quantity added is 5 by default, or 10 when getIsDouble is 1, the active
						// type is 0 and the single price is 10. For example, isDouble 1, type 0
						// and price 10 give 10, while the same item with price 5 gives 5.
						int num = 5;
						if (values.getIsDouble() == 1 && values.getActiveType() == 0) {
							if (values.getSinglePrice() == 10)
								num = 10;
						}

						// A user id of 0 takes the local-cache path, where addCart returns the new
						// count for the badge; any other id sends the add to the server, which
						// returns the count.
						if (UserPreferences.getInstance(mContext).getUserId() == 0) {
				            DataCachePreference dataCache = DataCachePreference.getInstance(mContext);
        			        int cartCount = dataCache.addCart(activeId, periods, num);
        			        initCartCount(cartCount);
						} else {
							RequestApi.doCartAdd(mContext, RequestUrlDef.API_CART_ADD, activeId, periods, num + "",
									new JsonHttpResponseHandler() {
										@Override
										public void onStart() {
											super.onStart();
										}

										// A failed add leaves the badge unchanged.
										@Override
										public void onFailure(int statusCode, Header[] headers,
												String responseString, Throwable throwable) {
											super.onFailure(statusCode, headers, responseString, throwable);
										}

										@Override
										public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
											Gson gson = new Gson();
											AddCartResultResponse addCartResultResponse = gson.fromJson(
													response.toString(), AddCartResultResponse.class);
											if ("00".equals(addCartResultResponse.getCode())) {
												AddCartResult addCartResult = addCartResultResponse.getResult();
												if (addCartResult != null) {
													// The badge shows the server's count; a null result
													// leaves it as it is.
													initCartCount(addCartResult.getNumber().intValue()); // 购物车中商品数量
												}
											} else {
												ToastManager.showToast(addCartResultResponse.getMessage());
											}
										}
									});
						}
					}
				});
		mPullToRefreshListView.setAdapter(adapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 1 and clears the list first; pull-up asks for
				// curPageNo.
				initPageFirst();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				initPageNext();
			}
		});
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The refreshable ListView carries a header row for the pull indicator, so click
				// position 1 maps to goodsList index 0.
				GoodsDetailActivity.goToThisActivity(mActivity, goodsList.get(position - 1).getActiveId(),
						goodsList.get(position - 1).getPeriods() + "");
			}
		});
	}

	private void initData() {
		// Loads page 1 and sets the cart badge; both go over the network unless the user is a
		// guest.
		initPageFirst();
		initCartCount();
	}

	private void initPageFirst() {
		loadGoodsData(categoryId, 1, orderId);
	}

	private void initPageNext() {
		loadGoodsData(categoryId, curPageNo, orderId);
	}

	/**
	 * Fetches one page of pageSize items and appends it to goodsList. For page 1 the list is
	 * emptied and redrawn before the request, and curPageNo is reset, so a refresh never mixes old
	 * rows with new ones. Trace: the first load asks for page 1, gets 20 items, and curPageNo
	 * becomes 2; a pull-up then asks for page 2, gets 20, and curPageNo becomes 3. A page with no
	 * items leaves curPageNo unchanged, so the next pull-up asks for the same page again.
	 */
	private void loadGoodsData(int categoryId, int pageNo, int orderId) {
		int pageSize = 20;
		if (pageNo == 1) {
			goodsList.clear();
			adapter.notifyDataSetChanged();
			curPageNo = 1;
		}
		RequestApi.doGoodsList(mContext, RequestUrlDef.API_GOODS_LIST, null, this.categoryId, this.orderId, pageNo,
				pageSize, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						setLoadingView();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						removeLoadingEmptyView();
						// The refresh indicator must be closed on failure too, or the list stays
						// in its refreshing state.
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Delegates to the string form so both failure shapes close the loading
						// view and the refresh.
						onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						removeLoadingEmptyView();
						mPullToRefreshListView.onRefreshComplete();
						Gson gson = new Gson();
						GoodsListDetailResponse goodsListDetailResponse = gson.fromJson(response.toString(),
								GoodsListDetailResponse.class);
						// The title is set from the response count before the code is checked; for
						// example, name Shoes and count 35 give Shoes(35), and a null name gives
						// null(35).
						setTitleName(categoryName + "(" + goodsListDetailResponse.getCount() + ")");

						if ("00".equals(goodsListDetailResponse.getCode())) {
							if (goodsListDetailResponse.getResult() != null
									&& goodsListDetailResponse.getResult().size() > 0) {
								goodsList.addAll(goodsListDetailResponse.getResult());
								adapter.notifyDataSetChanged();
								// Only a non-empty page advances the page counter.
								curPageNo++;
							}

						} else {
							ToastManager.showToast(goodsListDetailResponse.getMessage());
						}
					}
				});
	}


	/**
	 * 每个标签页的普通/选中布局
	 */
	private List<Map<String, View>> tabViews = new ArrayList<Map<String, View>>();

	/**
	 * 底部标签容器
	 */
	private LinearLayout ll_tabs = null;

	/** tab红点 */
	private View[] red_points = new View[5];
	/**
	 * A second badge per tab, kept in step with red_points: every update sets the same text and
	 * visibility on both.
	 */
	private View[] red_points1 = new View[5];

	/**
	 * 导航条 根据标签枚举创建标签页
	 * 
	 */
	private void createTabs() {
		// One tab per TabsValue constant, in enum order; index i is the position passed to
		// skipPageIfLogin and the slot used in red_points.
		TabsValue[] tabs = TabsValue.values();
		for (int i = 0; i < tabs.length; i++) {
			final TabsValue tab = tabs[i];
			final int position = i;
			View tabIndicator = LayoutInflater.from(this).inflate(R.layout.menu_tab, null);
			// Weight 1 on every tab makes the tabs share ll_tabs' extra width equally.
			LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			tabIndicator.setLayoutParams(childParams);

			TextView normal_tv = (TextView) tabIndicator.findViewById(R.id.normal_tv);
			TextView red_point = (TextView) tabIndicator.findViewById(R.id.red_point);
			TextView red_point1 = (TextView) tabIndicator.findViewById(R.id.red_point1);
			red_points[i] = red_point;
			red_points1[i] = red_point1;
			// Badges start hidden; setTabRedPoint makes them visible.
			red_point.setVisibility(View.INVISIBLE);
			red_point1.setVisibility(View.INVISIBLE);
			TextView selected_tv = (TextView) tabIndicator.findViewById(R.id.selected_tv);
			normal_tv.setText(tab.getResName());
			selected_tv.setText(tab.getResName());

			ImageView normal_iv = (ImageView) tabIndicator.findViewById(R.id.normal_iv);
			ImageView selected_iv = (ImageView) tabIndicator.findViewById(R.id.selected_iv);

			normal_iv.setImageResource(tab.getResIconOfNormal());
			selected_iv.setImageResource(tab.getResIconOfSelected());

			View normal_layout = tabIndicator.findViewById(R.id.normal_layout);
			// The normal and selected layouts overlap; alpha 1 and alpha 0 show the tab in its
			// unselected look. tabViews keeps both views, keyed by ALPHA_NORMAL and
			// ALPHA_SELECTED.
			ViewHelper.setAlpha(normal_layout, 1);

			View selected_layout = tabIndicator.findViewById(R.id.selected_layout);
			ViewHelper.setAlpha(selected_layout, 0);

			Map<String, View> map = new HashMap<String, View>();
			map.put(ALPHA_NORMAL, normal_layout);
			map.put(ALPHA_SELECTED, selected_layout);
			tabViews.add(map);

			tabIndicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes activities other than the main one and switches to the tab at this
					// index, after a login for the tabs that need one.
					AppManager.getAppManager().skipPageIfLogin(mActivity, position);
				}
			});
			ll_tabs.addView(tabIndicator);
		}
	}

	public void setTabRedPoint(int index, int visibility) {
		// Only the upper bound is checked. A negative index, or a slot that createTabs left null,
		// throws inside the try, and the exception is printed instead of propagating.
		if (index <= red_points.length - 1) {
			try {
				red_points[index].setVisibility(visibility);
				red_points1[index].setVisibility(visibility);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化购物车商品数量
	 */
	private void initCartCount() {
		// Guests (id 0 or below) get the number of entries in the local cart map, and logged-in
		// users get the server's count. The badge is shown even when the count is 0.
		int userId = UserPreferences.getInstance(KuaiqiangApplication.getInstance()).getUserId();
		if (userId <= 0) {
			DataCachePreference dataCache = DataCachePreference.getInstance(mContext);
			int cartCount = dataCache.getCartMap().size();
			((TextView)red_points[3]).setText(String.valueOf(cartCount));
			((TextView)red_points1[3]).setText(String.valueOf(cartCount));
			setTabRedPoint(3, View.VISIBLE);
		} else {
			// Only success is handled; a failed or non-"00" reply leaves the badge as it was.
			RequestApi.doCartCount(mActivity, Settings.generateRequestUrl(RequestUrlDef.API_CART_COUNT),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							Gson gson = new Gson();
							AddCartResultResponse addCartResultResponse = gson.fromJson(response.toString(),
									AddCartResultResponse.class);
							if ("00".equals(addCartResultResponse.getCode())) {
								((TextView) red_points[3])
										.setText(String.valueOf(addCartResultResponse.getResult().getNumber()));
								((TextView) red_points1[3])
										.setText(String.valueOf(addCartResultResponse.getResult().getNumber()));
								setTabRedPoint(3, View.VISIBLE);
							}
						}
					});
		}
	}

	public void initCartCount(int count) {
		// Negative counts are ignored and leave the badge unchanged.
		if (count >= 0) {
			((TextView)red_points[3]).setText(String.valueOf(count));
			((TextView)red_points1[3]).setText(String.valueOf(count));
			setTabRedPoint(3, View.VISIBLE);			
		}
	}


	/**
	 * 启动activity
	 * 
	 * @param activity
	 */
	public static void goToThisActivity(Activity activity, int categoryId, String categoryName) {
		// onCreate reads these extras back under the same keys.
		Intent intent = new Intent();
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("categoryName", categoryName);
		intent.setClass(activity, GoodsListActivity.class);
		activity.startActivity(intent);
	}

	
	/**
	 * Passed to loadGoodsData and RequestApi.doGoodsList on every load, and nothing in this class
	 * changes it. It is initialized at construction, so it holds 2 before onCreate runs, even
	 * though it is declared after its first use.
	 */
	private int orderId = 2;

}
