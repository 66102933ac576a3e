/*
 * Shows a paged list of goods fetched from the ten-yuan goods endpoint, under a bottom tab bar
 * whose fourth tab carries a cart-count badge. onCreate reads the category name, initView builds
 * the tabs, list and adapter, and initData then loads page 1 and the cart count. Tapping a row's
 * add-cart area animates the row image toward the badge, then stores the item locally for a
 * logged-out user or posts it to the server, and either path updates the badge. The badge arrays
 * are filled by createTabs, so every badge update must come after it.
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

public class TenyuanActivity extends BaseActivity {
	
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ListGoodsAdapter adapter;
	 
	/**
	 * The same list instance is handed to the adapter and read by the row click handler, so it is
	 * appended to in place rather than replaced.
	 */
	private List<ListActiveModel> goodsList;
	
	private CartAnimationHelper cartAnimationHelper;
	
	//底部菜单
	private View[] red_points = new View[5];
	/**
	 * Second badge view per tab, always given the same text and visibility as the matching entry
	 * in red_points.
	 */
	private View[] red_points1 = new View[5];
	private static final String ALPHA_NORMAL = "normal";
	private static final String ALPHA_SELECTED = "selected";
	/**
	 * One map per tab holding its normal and selected layouts under the two alpha keys; filled in
	 * createTabs.
	 */
	private List<Map<String, View>> tabViews = new ArrayList<Map<String, View>>();
	private int orderId = 2;
	private LinearLayout ll_tabs = null;
	private String categoryName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tab_list);
		// If the extra is absent this is null, and the title later reads as "null(…)".
		categoryName = getIntent().getStringExtra("categoryName");
		// initView must run first: initData clears goodsList, which initView creates, and writes
		// badges, which createTabs creates.
		initView();
		
		initData();
	}
	
	
	private void initView() {
		
		cartAnimationHelper = new CartAnimationHelper(mActivity);
		ll_tabs = (LinearLayout) findViewById(R.id.ll_tabs);
		createTabs();
		setLButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		 mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list);
		 // Pull gestures are off, so only page 1 is ever requested; the onRefreshComplete calls
		 // below are harmless no-ops for the gesture.
		 mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		 goodsList = new ArrayList<ListActiveModel>();
	        adapter = new ListGoodsAdapter(mContext);
	        adapter.setList(goodsList);
	        adapter.setOnInViewClickListener(R.id.layout_add_cart,new BaseListAdapter.onInternalClickListenerImpl<ListActiveModel>() {
	            @Override
	            public void OnClickListener(View parentV, View v, Integer position, final ListActiveModel values) {
	                super.OnClickListener(parentV, v, position, values);
	               
	                //购物车动画效果
	                MyImageView imageView = (MyImageView) parentV.findViewById(R.id.image);
	                // The row's current image is reused in a new 200 by 200 view, which is the
	                // copy that flies to the cart while the row stays unchanged.
	                Drawable drawable = imageView.getDrawable();
	                MyImageView newView = new MyImageView(mContext);
	                newView.setImageDrawable(drawable);
	                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(200, 200);
	                newView.setLayoutParams(lp);
	                int[] startLocation = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
	                int[] endLocation = new int[2];// 一个整型数组，用来存储动画结束位置的X、Y坐标
	                imageView.getLocationInWindow(startLocation);// 获取按钮在屏幕的坐标
	                // The flight ends at the badge of tab index 3, the cart tab.
	                red_points[3].getLocationInWindow(endLocation);// 这是用来存储动画结束位置的X、Y坐标
	                cartAnimationHelper.setTranslateAnim(newView, startLocation, endLocation);
	                
	                //保存到购物车
	                final String activeId = values.getActiveId();
	                final String periods = values.getPeriods()+"";
	                
	                // Worked case: isDouble 1, activeType 0 and singlePrice 10 add 10 units; any
	                // other combination adds 5.
	                final int num = (values.getIsDouble()==1&&values.getActiveType()==0&&values.getSinglePrice()==10)?10:5;
	                // Only an id of exactly 0 takes the local path here, while initCartCount()
	                // treats any id up to 0 as logged out.
	                if (UserPreferences.getInstance(mContext).getUserId() == 0) {
	                	// 保存到本地
	                	int count = DataCachePreference.getInstance(mContext).addCart(activeId, periods,num);
	                	// addCart returns the new cart count; a negative value leaves the badge
	                	// untouched.
	                	initCartCount( count);
	                }else {
	                	//保存到网路
	                	RequestApi.doCartAdd(mContext, RequestUrlDef.API_CART_ADD, activeId, periods, ""+num, new JsonHttpResponseHandler() {
	                		
	                		@Override
	                		public void onStart() {
	                			super.onStart();
	                		}
	                		@Override
	                		public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
	                			super.onFailure(statusCode, headers, responseString, throwable);
	                		}
	                		
	                		@Override
	                		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	                			
	                			Gson gson = new Gson();
	                			AddCartResultResponse addCartResultResponse = gson.fromJson(response.toString(), AddCartResultResponse.class);
	                			// "00" is the success code; any other code shows the server's
	                			// message instead.
	                			if ("00".equals(addCartResultResponse.getCode())) {
	                				AddCartResult addCartResult = addCartResultResponse.getResult();
	                				if (addCartResult!=null) {
	                					initCartCount(addCartResult.getNumber().intValue());
								}
	                			}else {
	                				ToastManager.showToast(addCartResultResponse.getMessage());
	                			}
	                		}
	                	});
	                }
	            }
	        });
	         mPullToRefreshListView.setAdapter(adapter);
	         mListView = mPullToRefreshListView.getRefreshableView();
	         mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	 @Override
	        	 public void onItemClick(AdapterView<?> parent, View view,
	        			 int position, long id) {
	        		 // Positions are offset by one for the list's header row, so position 1 maps
	        		 // to goodsList index 0.
	        		 GoodsDetailActivity.goToThisActivity(mActivity, goodsList.get(position-1).getActiveId(),goodsList.get(position-1).getPeriods()+"");
	        	 }
	         });
	}
	
	private void initData() {
		initPageFirst();
		initCartCount();
	}
	private void initPageFirst(){
		loadGoodsData(1,orderId);
	}
	
	   private void loadGoodsData(int pageNo,int orderId){
	    	int pageSize = 20;
	    	// Clearing on page 1 makes a reload replace the list rather than append to it.
	    	if (pageNo==1) {
				goodsList.clear();
			}
	    	RequestApi.doTenyuanList(mContext, RequestUrlDef.API_GOODS_TENYUAN, pageNo, pageSize, new JsonHttpResponseHandler() {
				
	    		@Override
	    		public void onStart() {
	    			super.onStart();
	    			// The loading view is removed on both success and failure paths.
	    			setLoadingView();
	    		}
	    		
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers,
	    				String responseString, Throwable throwable) {
	    			super.onFailure(statusCode, headers, responseString, throwable);
	    			removeLoadingEmptyView();
	    			mPullToRefreshListView.onRefreshComplete();
	    		}

	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	    			// Routes JSON-bodied failures into the string variant so cleanup lives in one
	    			// place.
	    			onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
	    		}
	    		
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers,
	    				JSONObject response) {
	    			removeLoadingEmptyView();
	    			mPullToRefreshListView.onRefreshComplete();
	    			Gson gson = new Gson();
	    			GoodsListDetailResponse goodsListDetailResponse = gson.fromJson(response.toString(), GoodsListDetailResponse.class); 
	    			
	    			
	    			// The title is set before the code check, so the count shows even when the
	    			// server reports an error.
	    			setTitleName(categoryName+"("+goodsListDetailResponse.getCount()+")");
	    			if ("00".equals(goodsListDetailResponse.getCode())) {
	    				// Rows are appended to the shared list; notifyDataSetChanged makes the
	    				// adapter redraw them.
	    				goodsList.addAll(goodsListDetailResponse.getResult());
		    			adapter.notifyDataSetChanged();
					}else {
						ToastManager.showToast(goodsListDetailResponse.getMessage());
					}
	    		}
	    	});
	    }
	   

		/**
		 * 创建Tabs
		 */
		private void createTabs() {
			// One tab per TabsValue entry, in declaration order; the loop index is the position
			// passed to the click handler and the badge arrays.
			final TabsValue[] tabs = TabsValue.values();
			for (int i = 0; i < tabs.length; i++) {
				final TabsValue tab = tabs[i];
				final int position = i;

				View tabIndicator = LayoutInflater.from(this).inflate(R.layout.menu_tab, null);
				// Weight 1 with wrapped width makes the tabs share the bar's width evenly.
				LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
				tabIndicator.setLayoutParams(childParams);
				TextView normal_tv = (TextView) tabIndicator.findViewById(R.id.normal_tv);
				TextView red_point = (TextView) tabIndicator.findViewById(R.id.red_point);
				
					TextView red_point1 = (TextView) tabIndicator.findViewById(R.id.red_point1);
					red_points1[i] = red_point1;
				
				red_points[i] = red_point;
				// Both badges start hidden until a count is written.
				red_point.setVisibility(View.INVISIBLE);
				red_point1.setVisibility(View.INVISIBLE);

				final TextView selected_tv = (TextView) tabIndicator.findViewById(R.id.selected_tv);
				normal_tv.setText(tab.getResName());
				selected_tv.setText(tab.getResName());

				final ImageView normal_iv = (ImageView) tabIndicator.findViewById(R.id.normal_iv);
				final ImageView selected_iv = (ImageView) tabIndicator.findViewById(R.id.selected_iv);
				normal_iv.setImageResource(tab.getResIconOfNormal());
				selected_iv.setImageResource(tab.getResIconOfSelected());

				final View normal_layout = tabIndicator.findViewById(R.id.normal_layout);
				// Normal layout fully opaque and selected layout fully transparent, so every tab
				// is drawn unselected on this screen.
				ViewHelper.setAlpha(normal_layout, 1F);
				final View selected_layout = tabIndicator.findViewById(R.id.selected_layout);
				ViewHelper.setAlpha(selected_layout, 0F);

				Map<String, View> map = new HashMap<String, View>();
				map.put(ALPHA_NORMAL, normal_layout);
				map.put(ALPHA_SELECTED, selected_layout);
				tabViews.add(map);

				tabIndicator.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closes every activity except the main one and jumps to the tab at this
						// position, after a login for the tabs that need one.
						AppManager.getAppManager().skipPageIfLogin(mActivity, position);
					}
				});
				ll_tabs.addView(tabIndicator);
			}

		}

	      /**
	       * 购物车小红点等
	       */
	      public void setTabRedPoint(int index, int visibility){
	          // Only the upper bound is checked; a negative index throws inside the try and is
	          // just logged.
	          if (index > red_points.length - 1) {
	              return;
	          }
	          try {
	          	red_points[index].setVisibility(visibility);
					red_points1[index].setVisibility(visibility);
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	      }


	      
	  	  /**
	  	   * 初始化小红点
	  	   */
	  	  private void initCartCount(){
	  		 
	  		  //初始化cartCount 
	  		  int userId = UserPreferences.getInstance(KuaiqiangApplication.getInstance()).getUserId();
				// Logged-out count is the number of entries in the cached cart map, and the badge
				// is shown even when that is 0.
				if (userId<=0) {
					//未登录
					int cartCount = DataCachePreference.getInstance(mContext).getCartMap().size();
					((TextView)red_points[3]).setText(String.valueOf(cartCount));
					((TextView)red_points1[3]).setText(String.valueOf(cartCount));
						setTabRedPoint(3, View.VISIBLE);
				} else {
					//从服务器获得  已登录
						RequestApi.doCartCount(mActivity, Settings.generateRequestUrl(RequestUrlDef.API_CART_COUNT), new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								Gson gson = new Gson();
			               	AddCartResultResponse addCartResultResponse = gson.fromJson(response.toString(), AddCartResultResponse.class);
			               	if ("00".equals(addCartResultResponse.getCode())) {
									((TextView)red_points[3]).setText(String.valueOf(addCartResultResponse.getResult().getNumber()));
									((TextView)red_points1[3]).setText(String.valueOf(addCartResultResponse.getResult().getNumber()));
									setTabRedPoint(3, View.VISIBLE);
								} 
							}
						});
				}
	  			  
	  		  
			}


	/**
	 * Shared by both add-to-cart paths; counts below 0 are ignored, while 0 is shown.
	 */
	public void initCartCount(int count){
		if (count >= 0) {
			((TextView)red_points[3]).setText(String.valueOf(count));
			((TextView)red_points1[3]).setText(String.valueOf(count));
			setTabRedPoint(3,View.VISIBLE);
		}
	}

	/**
	 * Launches this screen with the category name that onCreate reads into the title.
	 */
	public static void goToThisActivity(Activity activity, String categoryName) {
		Intent intent = new Intent();
		intent.putExtra("categoryName",categoryName);
		intent.setClass(activity, TenyuanActivity.class);
		activity.startActivity(intent);
	}
}
