/*
 * Builds a home tab with a banner slider, a rotating notice strip, a grid of shortcut buttons, a
 * sort bar and a paged product grid, all inside one pull-to-refresh scroll view. onCreateView
 * inflates the layout, initView wires each section, and initPageFirst fills them. Pulling down
 * repeats that first load, and pulling up fetches the next product page. Network results arrive in
 * JsonHttpResponseHandler callbacks, are parsed with Gson and count as successful only when the
 * response code is "00". The sort bar moves between an in-flow container and a pinned top
 * container as the scroll offset crosses the in-flow container's top. curGoodsIndex and curOrderId
 * are state shared by the sort bar, paging and the goods callback.
 */
package com.talvalin.ui.index;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.view.MyImageView;
import com.custom.view.MyRelativeLayout;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.Ad;
import com.talvalin.common.bean.Notify;
import com.talvalin.common.bean.PictureAndTextBtnModel;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.bean.cart.AddCartResult;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.data.ConstantDef;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.AdResponse;
import com.talvalin.common.response.AddCartResultResponse;
import com.talvalin.common.response.GoodsListDetailResponse;
import com.talvalin.common.response.NotifyResponse;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.NoScrollGridView;
import com.talvalin.ui.BtnModelListAdapter;
import com.talvalin.ui.HomeGoodsAdapter;
import com.talvalin.ui.SearchActivity;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.cart.CartAnimationHelper;
import com.talvalin.ui.goods.GoodsCategoryActivity;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.goods.GoodsListActivity;
import com.talvalin.ui.goods.TenyuanActivity;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.list.GridCategoryListAdapter;
import com.talvalin.ui.me.recharge.UserReChargeActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DuobaoFragment extends BaseFragment {

	/**
	 * Static reference set in onCreateView, so it always points at the fragment that most recently
	 * inflated its view.
	 */
	public static DuobaoFragment instance = null;

	private CartAnimationHelper cartAnimationHelper;

	private MyRelativeLayout layout_nomal; // 正常状况下，排序栏放在该Layout中
	private MyRelativeLayout layout_top;// 悬浮状况下，排序栏放在该Layout中

	/** scrollView */
	private PullToRefreshScrollView mPullToRefreshScrollView;
	/**
	 * Inner scroll view of the pull-to-refresh wrapper; its scrollY decides whether the sort bar
	 * is pinned.
	 */
	private ScrollView scrollView;
	private MyImageView ivSearchbtn;

	/** Banner轮播 */
	private SliderLayout mSliderLayout;
	private java.util.List<Ad> sliderList = new ArrayList<Ad>();

	/** 频道 **/
	private NoScrollGridView gridPindao;
	private BtnModelListAdapter pindaoListAdapter;
	/**
	 * Backing list handed to pindaoListAdapter; it is cleared and refilled in place and the click
	 * handler indexes it by position, so it must not be replaced by a new list.
	 */
	private List<PictureAndTextBtnModel> pindaoList = new ArrayList<PictureAndTextBtnModel>();

	/** 公告消息 */
	private ScrollView notifyScrollView;
	private List<TextView> notifyTextViewList;
	private List<Notify> notifyList;

	/** 排序 */
	private NoScrollGridView orderCategoryGridView;
	private GridCategoryListAdapter orderCategoryAdapter;
	/**
	 * Backing list shared with orderCategoryAdapter; click handling mutates its items and then
	 * notifies the adapter.
	 */
	private List<PictureAndTextBtnModel> orderCategoryList = new ArrayList<PictureAndTextBtnModel>();

	/** 商品列表 **/
	private NoScrollGridView mGridView;
	private HomeGoodsAdapter homeGoodsAdapter;
	/**
	 * Backing list shared with homeGoodsAdapter; the goods callback clears or appends to it in
	 * place before notifying the adapter.
	 */
	private ArrayList<ListActiveModel> goodsList = new ArrayList<ListActiveModel>();

	/**
	 * Counts notice steps without bound; the runnable reduces it modulo the number of notice
	 * views.
	 */
	private int curNotifyIndex = 0;
	/**
	 * Next product page to request, counting from 1. It is reset to 1 whenever the list should
	 * restart and advanced only after a successful page.
	 */
	private int curGoodsIndex = 1;
	private int curOrderId = 1; // 默认为人气排序
	/**
	 * Scroll offset at which the sort bar pins. 0 means not measured yet, and the first touch
	 * fills it in.
	 */
	private int threshold = 0;
	/**
	 * Last scroll offset seen; scrollViewHandler compares against it to tell whether a fling is
	 * still moving.
	 */
	private float lastScrollY = 0;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		instance = this;

		// mContentView must be set before initView, because every init method looks up its views
		// from it.
		mContentView = inflater.inflate(R.layout.fragment_tab_home, container,false);
		initView();
		initPageFirst();
		return mContentView;
	}

	@Override
	protected View getContentView() {
		return mContentView;
	}

	private void initView() {

		cartAnimationHelper = new CartAnimationHelper(mActivity);

		layout_nomal = (MyRelativeLayout) mContentView.findViewById(R.id.layout_nomal);
		layout_top = (MyRelativeLayout) mContentView.findViewById(R.id.layout_top);

		mPullToRefreshScrollView = (PullToRefreshScrollView) mContentView.findViewById(R.id.homeScrollview);
		// OnRefreshListener2 gives separate callbacks: pull-down reloads from page 1, and pull-up
		// appends the next page.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initPageFirst();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initPageNext();
			}
		});

		ivSearchbtn = (MyImageView) mContentView.findViewById(R.id.iv_searchbtn);
		ivSearchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.goToThisActivity(mActivity);
			}
		});

		initBannerView();
		initNotifyView();
		initPindaoView();
		initCategoryOrderView();
		initGoodsView();

		scrollView = mPullToRefreshScrollView.getRefreshableView();
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A view's top is only known after layout, so it is measured lazily on the first
				// touch rather than in initView. If layout_nomal really sits at top 0, it is read
				// again on every touch.
				if (threshold == 0) {
					threshold = layout_nomal.getTop();
				}

				lastScrollY = v.getScrollY();
				updateSortBarPosition(lastScrollY);
				// After the finger lifts, the view can keep flinging without sending touch events,
				// so a delayed message starts polling the offset in scrollViewHandler.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					scrollViewHandler.sendMessageDelayed(scrollViewHandler.obtainMessage(), 20);
					break;
				}
				// Returning false leaves the event unconsumed, so the scroll view still scrolls
				// and pull-to-refresh still works.
				return false;
			}
		});
	}

	/** 当滚动条滚动时，根据当前的滚动值来判断是否置顶，还是还原 */
	private void updateSortBarPosition(float scrollY) {
		// Example: with threshold 600, scrollY 650 moves the bar into layout_top, and scrolling
		// back to 590 returns it to layout_nomal. The parent checks make repeated calls no-ops
		// while the bar is already in place.
		if (scrollY >= threshold) {
			if (orderCategoryGridView.getParent() != layout_top) {
				// A view can have only one parent, so it is removed from the old container first;
				// addView on a view that still has a parent throws.
				layout_nomal.removeView(orderCategoryGridView);
				layout_top.addView(orderCategoryGridView);
				layout_top.setVisibility(View.VISIBLE);
			}
		} else {
			if (orderCategoryGridView.getParent() != layout_nomal) {
				layout_top.removeView(orderCategoryGridView);
				layout_top.setVisibility(View.GONE);
				layout_nomal.addView(orderCategoryGridView);
			}
		}
	}

	/**
	 * Applies the same pin rule as updateSortBarPosition after a touch ends. When the bar is
	 * already in the right container but the offset still differs from lastScrollY, it re-posts
	 * itself every 5 ms. Polling stops once two reads match, and a pass that moves the bar does
	 * not re-post, so polling ends there too.
	 */
	private Handler scrollViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int scrollYnow = scrollView.getScrollY();

			if (scrollYnow >= threshold) {
				if (orderCategoryGridView.getParent() != layout_top) {
					layout_nomal.removeView(orderCategoryGridView);
					layout_top.addView(orderCategoryGridView);
					layout_top.setVisibility(View.VISIBLE);
				} else {
					if (lastScrollY != scrollYnow) {
						lastScrollY = scrollYnow;
						scrollViewHandler.sendMessageDelayed(scrollViewHandler.obtainMessage(), 5);
					}
				}
			} else {
				if (orderCategoryGridView.getParent() != layout_nomal) {
					layout_top.removeView(orderCategoryGridView);
					layout_top.setVisibility(View.GONE);
					layout_nomal.addView(orderCategoryGridView);
				} else {
					if (lastScrollY != scrollYnow) {
						lastScrollY = scrollYnow;
						scrollViewHandler.sendMessageDelayed(scrollViewHandler.obtainMessage(), 5);
					}
				}
			}
		}
	};

	private void initBannerView() {

		mSliderLayout = (SliderLayout) mContentView.findViewById(R.id.slider);

		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Stack);
		mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSliderLayout.setCustomAnimation(new DescriptionAnimation());
		// Slides advance every 4000 ms.
		mSliderLayout.setDuration(4000);

	}

	Handler handler = new Handler();
	/**
	 * Scrolls the notice strip one row per tick to (curNotifyIndex % number of views) * row
	 * height, using the first view's height for every row. With 8 views and 40-pixel rows, tick 9
	 * scrolls to 1 * 40 = 40. It re-posts itself every 3000 ms until onDestroyView removes it.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			int itemHeight = notifyTextViewList.get(0).getHeight();
			notifyScrollView.smoothScrollTo(0, curNotifyIndex
					% notifyTextViewList.size() * itemHeight);

			curNotifyIndex++;

			handler.postDelayed(runnable, 3000);
		}
	};

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(runnable); // 视图销毁时停止公告轮播，新视图会重新开始
		super.onDestroyView();
	}

	private void initNotifyView() {
		notifyTextViewList = new ArrayList<TextView>();
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify1));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify2));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify3));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify4));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify5));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify6));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify7));
		notifyTextViewList.add((TextView) mContentView.findViewById(R.id.notify8));

		notifyScrollView = (ScrollView) mContentView.findViewById(R.id.notifyScrollView);

		notifyList = DataCachePreference.getInstance(mContext).getNotifyList();
		// Cached notices are shown only when there are at least 7 of them; otherwise the layout's
		// own texts stay. At most 8 are used, one per view. Cached notices get text but no click
		// listener, because listeners are attached only after a successful fetch.
		if (notifyList != null && notifyList.size() >= 7) {
			for (int i = 0; i < notifyTextViewList.size() && i < notifyList.size(); i++) {
				notifyTextViewList.get(i).setText(Html.fromHtml(notifyList.get(i).getText()));
			}

		}

		// 加载数据
		RequestApi.doGoodsCategoryList(mContext, RequestUrlDef.API_NOTIFY_LIST, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Forwards the JSON error variant to the string variant, so the loading view is
				// removed on either failure path.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				removeLoadingEmptyView();

				Gson gson = new Gson();
				NotifyResponse res = gson.fromJson(response.toString(), NotifyResponse.class);

				if ("00".equals(res.getCode())) {

					notifyList = res.getResult();

					// cache
					DataCachePreference.getInstance(mContext).setNotifyList(gson.toJson(notifyList));

					if (notifyList == null || notifyList.size() < 7) {
						return;
					}

					for (int i = 0; i < notifyTextViewList.size() && i < notifyList.size(); i++) {
						notifyTextViewList.get(i).setText(Html.fromHtml(notifyList.get(i).getText()));
						// j copies i because the anonymous listener needs an effectively final
						// value. The click reads notifyList at click time, so it sees whatever
						// list the latest successful fetch stored.
						final int j = i;
						notifyTextViewList.get(i).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									GoodsDetailActivity.goToThisActivity(mActivity, notifyList.get(j).getActiveId(), notifyList.get(j).getPeriods());
								}
							});
					}
				}
			}
		});

		// The first rotation starts 2000 ms after setup, whether or not the notice request has
		// finished.
		handler.postDelayed(runnable, 2000);// 两秒后开始轮播公告
	}

	private void initPindaoView() {
		// 频道
		gridPindao = (NoScrollGridView) mContentView.findViewById(R.id.grid_pindao);
		pindaoListAdapter = new BtnModelListAdapter(mContext, R.layout.item_pindao_icon);

		pindaoListAdapter.setList(pindaoList);
		gridPindao.setAdapter(pindaoListAdapter);

		gridPindao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = pindaoList.get(position).getName();
				String url = pindaoList.get(position).getUrl();
				if (!TextUtils.isEmpty(url)) {
					if ("分类列表".equals(url)) {
						GoodsCategoryActivity.goToThisActivity(mActivity);
					} else if ("常见问题".equals(url)) {
						WebViewActivity.goToThisActivity(mActivity, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_QUESTION), "常见问题");
					} else if ("十元专区".equals(url)) {
						TenyuanActivity.goToThisActivity(mActivity, "十元专区");
					} else if ("充值".equals(url)) {
						// Recharge needs a signed-in user; an id of 0 or less sends the user to
						// login instead.
						UserModel user = UserPreferences.getInstance(mContext).getUserModel();
						if (user.getId() > 0) {
							UserReChargeActivity.goToThisActivity(mActivity);
						} else {
							LoginActivity.goToThisActivity(mActivity);
						}
					} else if (url.startsWith("http://")) {
						WebViewActivity.goToThisActivity(mContext, url, name);
					} 
				}

			}
		});
	}

	private void initCategoryOrderView() {
		orderCategoryGridView = (NoScrollGridView) mContentView.findViewById(R.id.order_category_gridview);
		orderCategoryAdapter = new GridCategoryListAdapter(mContext,R.layout.item_order_category);

		orderCategoryAdapter.setList(orderCategoryList);
		orderCategoryGridView.setAdapter(orderCategoryAdapter);

		orderCategoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The 总数 button toggles between order ids 5 and 4 on repeated clicks, and coming
				// from any other order it starts at 5. For example, from order 1 a click gives 5,
				// the next gives 4, and the next gives 5 again. Its id and extra are kept in step
				// with curOrderId so the adapter sees the current state.
				PictureAndTextBtnModel model = orderCategoryList.get(position);
				if ("总数".equals(model.getName())) {
					if (curOrderId == 5) {
						curOrderId = 4;
						model.setExtra("4");
						model.setId(4);
					} else if (curOrderId == 4) {
						curOrderId = 5;
						model.setExtra("5");
						model.setId(5);
					} else {
						curOrderId = 5;
						model.setExtra("5");
						model.setId(5);
					}
				} else {// 点击其他的，另外的总数需要重置为正常图标，以便下次点击
					// Other buttons use their fixed id, and the 总数 extra goes back to "99", the
					// same value loadOrderCategoryData gives it.
					curOrderId = model.getId();
					for (PictureAndTextBtnModel m : orderCategoryList) {
						if ("总数".equals(m.getName())) {
							m.setExtra("99");
						}
					}
				}
				// imageResId is used here as a selected flag, 1 for the clicked button and 0 for
				// the rest, not as a drawable id.
				for (PictureAndTextBtnModel m : orderCategoryList) {
					m.setImageResId(0);
				}

				orderCategoryList.get(position).setImageResId(1);
				orderCategoryAdapter.notifyDataSetChanged();

				// A new order restarts at page 1, so the goods callback clears the old items
				// before adding.
				curGoodsIndex = 1;
				loadGoodsData(curGoodsIndex, curOrderId);
			}
		});
	}

	private void initGoodsView() {
		mGridView = (NoScrollGridView) mContentView.findViewById(R.id.gridview);
		homeGoodsAdapter = new HomeGoodsAdapter(mActivity);
		homeGoodsAdapter.setList(goodsList);
		mGridView.setAdapter(homeGoodsAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListActiveModel model = goodsList.get(position);
				GoodsDetailActivity.goToThisActivity(getActivity(), model.getActiveId(), model.getPeriods() + "");
			}
		});

		// Handles taps on the add-to-cart area inside a product cell; parentV is that cell, so the
		// product image is looked up from it.
		homeGoodsAdapter.setOnInViewClickListener(R.id.layout_add_cart,new BaseListAdapter.onInternalClickListenerImpl<ListActiveModel>() {

					@Override
					public void OnClickListener(View parentV, View v,Integer position, ListActiveModel values) {
						super.OnClickListener(parentV, v, position, values);

						MyImageView imageView = (MyImageView) parentV.findViewById(R.id.iv_image);
						Drawable drawable = imageView.getDrawable();

						// 加号添加到购物车动画效果
						MyImageView addIv = new MyImageView(DuobaoFragment.this.mContext);
						addIv.setImageDrawable(drawable);
						addIv.setLayoutParams(new ViewGroup.LayoutParams(250,250));

						int[] startLoc = new int[2];
						int[] endLoc = new int[2];
						imageView.getLocationInWindow(startLoc);
						MainActivity.instance.getLocation(endLoc);
						cartAnimationHelper.setTranslateAnim(addIv,startLoc, endLoc);

						
						String activeId = values.getActiveId();
						String periods = values.getPeriods() + "";
						// The quantity added is taken from the product's single price.
						int num = values.getSinglePrice();
						if (values.getIsDouble()==1 && values.getActiveType()==0 && values.getSinglePrice()==10 ) {
							num = 10;
						} 

						// 未登录
						int userId = UserPreferences.getInstance(mContext).getUserId();
						// A user id of 0 means not signed in: the item goes into the local cart
						// cache, whose addCart returns the new count for the badge. Signed-in
						// users add on the server, and the count comes back in the response.
						if (userId == 0) {
							int count = DataCachePreference.getInstance(mContext).addCart(activeId,periods,num);
							
							MainActivity.instance.initCartCount(count);
						} else {
							// 已登录
							RequestApi.doCartAdd(mContext, RequestUrlDef.API_CART_ADD,activeId, periods, num + "",new JsonHttpResponseHandler() {
								@Override
								public void onStart() {
									super.onStart();
									setLoadingView();
								}

								@Override
								public void onFailure(int statusCode,Header[] headers, String responseString,Throwable throwable) {
									super.onFailure(statusCode, headers,responseString, throwable);
									removeLoadingEmptyView();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
									onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
								}

								@Override
								public void onSuccess(int statusCode,Header[] headers, JSONObject response) {

									removeLoadingEmptyView();

									Gson gson = new Gson();
									AddCartResultResponse addCartResultResponse = gson.fromJson(response.toString(),AddCartResultResponse.class);

									if ("00".equals(addCartResultResponse.getCode())) {

										AddCartResult cart = addCartResultResponse.getResult();
										if (cart == null) {
											return;
										}
										// After a server add, the badge takes the server's count
										// and the cart tab reloads through its static instance,
										// which must already exist.
										MainActivity.instance.initCartCount(cart.getNumber());
										// 更新购物车视图
										CartFragment.instance.updateCart();
									} else {
										ToastManager.showToast(addCartResultResponse.getMessage());
									}
								}
							});
						}

					}
				});
	}

	/** 加载广告轮播数据 */
	private void initSliderData() {
		// Each successful load replaces all slides. A null or empty result leaves the current
		// slides in place, and a non-"00" code shows the server message.
		RequestApi.doSliderList(mContext, RequestUrlDef.API_SLIDER_LIST,new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				removeLoadingEmptyView();

				Gson gson = new Gson();

				AdResponse adResponse = gson.fromJson(response.toString(), AdResponse.class);

				if ("00".equals(adResponse.getCode())) {
					if (adResponse.getResult() != null && adResponse.getResult().size() > 0) {
						sliderList.clear();
						sliderList.addAll(adResponse.getResult());

						if (sliderList.size() > 0) {
							mSliderLayout.removeAllSliders();
							for (Ad model : sliderList) {
								// initialize a slider view
								TextSliderView textSliderView = new TextSliderView(mActivity);
								textSliderView.description("").image(model.getCover()).setScaleType(BaseSliderView.ScaleType.CenterCrop)
										.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
											@Override
											public void onSliderClick(BaseSliderView slider) {
												// Each slide carries its own Ad in its bundle under
												// INTENT_EXTRA_OBJECT, put there further down, so
												// the shared click handler knows which ad was
												// tapped.
												Ad ad = (Ad) slider.getBundle().getSerializable(ConstantDef.INTENT_EXTRA_OBJECT);
												if ("十元专区".equals(ad.getLink())) {
													TenyuanActivity.goToThisActivity(mActivity, "十元专区");
												} else if ("分类列表".equals(ad.getLink())) {
													GoodsCategoryActivity.goToThisActivity(mActivity);
												}
												 else if (ad.getLink().startsWith("分类#")) {
													 // Category links split on '#' into prefix, id and
													 // title. For example, parts prefix, "12", "Phones"
													 // open the list for category 12 titled Phones.
													 // Detail links carry an active id and periods in the
													 // same two places.
													 String[] arr = ad.getLink().split("#");
													 GoodsListActivity.goToThisActivity(mActivity, Integer.parseInt(arr[1]), arr[2]);
												} 
												 else if (ad.getLink().startsWith("商品详情#")) {
													 String[] arr = ad.getLink().split("#");
													 GoodsDetailActivity.goToThisActivity(mActivity, arr[1], arr[2]);
												} 
												else if ("充值".equals(ad.getLink())) {
													UserReChargeActivity.goToThisActivity(mActivity);
												} else if ("常见问题".equals(ad.getLink())) {
													WebViewActivity.goToThisActivity(mActivity, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_QUESTION), "常见问题");
												} 
												else if (ad.getLink().startsWith("http://") || ad.getLink().startsWith("https://")) {
													WebViewActivity.goToThisActivity(mActivity, ad.getLink(), ad.getTitle());
												}
											}
										});

								// add your extra information
								textSliderView.bundle(new Bundle());
								textSliderView.getBundle().putSerializable(ConstantDef.INTENT_EXTRA_OBJECT, model);

								mSliderLayout.addSlider(textSliderView);
							}
						}

					}
				} else {
					ToastManager.showToast(adResponse.getMessage());
				}
			}
		});
	}

	/** 加载商品数据 */
	private synchronized void loadGoodsData(int curPageNum, int orderId) {

		// Requests page curPageNum with 20 items per page in the given order. Both success and
		// failure end the pull-to-refresh animation.
		RequestApi.doGoodsList(mContext, RequestUrlDef.API_GOODS_LIST, null, 0 ,orderId, curPageNum, 20 , new JsonHttpResponseHandler() {
									@Override
									public void onStart() {
										super.onStart();
										setLoadingView();
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										super.onFailure(statusCode, headers,
												responseString, throwable);
										removeLoadingEmptyView();
										mPullToRefreshScrollView
												.onRefreshComplete();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
										onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
									}

									@Override
									public void onSuccess(int statusCode,Header[] headers, JSONObject response) {
										removeLoadingEmptyView();
										mPullToRefreshScrollView.onRefreshComplete();

										Gson gson = new Gson();
										GoodsListDetailResponse goodsListDetailResponse = gson.fromJson(
												response.toString(),
												GoodsListDetailResponse.class);

										if ("00".equals(goodsListDetailResponse.getCode())) {

											// Whether to clear depends on curGoodsIndex, not on
											// the curPageNum argument, so callers set
											// curGoodsIndex to 1 before asking for a first page.
											// Example: the initial load fetches page 1, clears,
											// and leaves curGoodsIndex at 2; a pull-up then
											// fetches page 2, appends, and leaves 3.
											if (curGoodsIndex == 1) {
												goodsList.clear();
											}

											goodsList.addAll(goodsListDetailResponse.getResult());
											homeGoodsAdapter
													.notifyDataSetChanged();

											// The page counter advances only on success, so a
											// failed pull-up retries the same page.
											curGoodsIndex++;
										} else {
											ToastManager.showToast(goodsListDetailResponse.getMessage());
										}
									}
								});
	}

	/** 加载新频道数据 */
	private void loadPindaoData() {
		pindaoList.clear();
		
		// Cached icon buttons take priority. With none cached, four built-in buttons are used
		// whose url values match the routing keys in initPindaoView.
		List<PictureAndTextBtnModel> btnList = DataCachePreference.getInstance(mActivity).getIconList();
		
		if (btnList == null || btnList.size()==0) {
			pindaoList.add(new PictureAndTextBtnModel("分类").setImageResId(R.drawable.menu_category).setUrl("分类列表"));
			pindaoList.add(new PictureAndTextBtnModel("十元专区").setImageResId(R.drawable.menu_tenmoney).setUrl("十元专区"));
			pindaoList.add(new PictureAndTextBtnModel("充值").setImageResId(R.drawable.menu_recharge).setUrl("充值"));
			pindaoList.add(new PictureAndTextBtnModel("常见问题").setImageResId(R.drawable.menu_question).setUrl("常见问题"));
		} else {
			pindaoList.addAll(btnList);
		}

		pindaoListAdapter.notifyDataSetChanged();
	}

	/** 加载排序分类数据 */
	private void loadOrderCategoryData() {
		orderCategoryList.clear();

		// These ids are the order values sent with the goods request; 总数 starts at 5 with extra
		// "99".
		orderCategoryList.add(new PictureAndTextBtnModel("人气").setId(1));
		orderCategoryList.add(new PictureAndTextBtnModel("最新").setId(2));
		orderCategoryList.add(new PictureAndTextBtnModel("进度").setId(3));
		orderCategoryList.add(new PictureAndTextBtnModel("总数").setId(5).setExtra("99"));

		// Highlights the button whose id matches curOrderId, so the selection shown agrees with
		// the order actually requested.
		for (PictureAndTextBtnModel m : orderCategoryList) {
			if (m.getId() == curOrderId) {
				m.setImageResId(1);
			} else {
				m.setImageResId(0);
			}
		}

		orderCategoryAdapter.notifyDataSetChanged();

	}

	private void initPageFirst() {
		// Resets paging and order before loading, so pull-down also returns to the default sort.
		// The slider loads from the network, and the buttons come from the cache or the built-ins.
		curGoodsIndex = 1;
		curOrderId = 1;

		initSliderData();
		loadPindaoData();
		loadOrderCategoryData();
		loadGoodsData(curGoodsIndex, curOrderId);
	}

	private void initPageNext() {

		// Uses the page counter left by the last successful load, together with the current order.
		loadGoodsData(curGoodsIndex, curOrderId);
	}

}
