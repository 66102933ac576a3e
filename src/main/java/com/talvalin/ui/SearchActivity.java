/*
 * Search screen where a keyword, entered with the Enter key or taken from one of four recommended
 * keyword views, drives loadData. With an empty keyword, loadData shows the recommendations and
 * clears the results. Otherwise it requests the page numbered pageNo and appends the results, or
 * replaces them when pageNo is 1. The keyword and pageNo fields are shared with the response
 * handlers: pageNo advances only after a successful reply, and replies for a keyword that has
 * since changed are dropped. The add-to-cart button in each row stores the item locally when no
 * user is logged in, and asks the server otherwise.
 */
package com.talvalin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.view.MyRelativeLayout;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.cart.AddCartResult;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.AddCartResultResponse;
import com.talvalin.common.response.GoodsListDetailResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.goods.ListGoodsAdapter;
import com.talvalin.ui.index.MainActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 输入搜索关键词
 * 
 *
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	//搜索关键词
	private String keyword;
	
	//滚动页
	private int pageNo = 1;
	
	//搜索关键词部分
	private EditText  etKeyword;
	/**
	 * Tapping the cancel view closes this screen through AppManager.
	 */
	private TextView  tvCancel;
	private TextView  tvKeyword1;
	private TextView  tvKeyword2;
	private TextView  tvKeyword3;
	private TextView  tvKeyword4;
	/**
	 * Holds the recommended keywords; it is shown when there is no keyword and hidden while
	 * results are listed.
	 */
	private MyRelativeLayout layoutRecommend;
	
	//列表部分
	private PullToRefreshListView listView;
	/**
	 * The adapter receives this same list instance, so loadData changes it in place and calls
	 * notifyDataSetChanged instead of replacing it.
	 */
	private List<ListActiveModel> goodsList;
	private ListGoodsAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initLogic registers listeners on the views and the adapter created by initView, so the
		// order cannot be swapped.
		initView();
		initLogic();
		initData();
	}

	private void initView() {
		etKeyword = (EditText) findViewById(R.id.et_keyword);
		tvCancel  =  (TextView) findViewById(R.id.tv_cancel);
		tvKeyword1=  (TextView) findViewById(R.id.tv_keyword1);
		tvKeyword2=  (TextView) findViewById(R.id.tv_keyword2);
		tvKeyword3=  (TextView) findViewById(R.id.tv_keyword3);
		tvKeyword4=  (TextView) findViewById(R.id.tv_keyword4);
		layoutRecommend = (MyRelativeLayout) findViewById(R.id.layout_recommend);
		listView = (PullToRefreshListView)findViewById(R.id.list);
		goodsList = new ArrayList<ListActiveModel>();
		adapter = new ListGoodsAdapter(mContext);
		adapter.setList(goodsList);
		listView.setAdapter(adapter);
		// The result list stays hidden until a search with a non-empty keyword.
		listView.setVisibility(View.GONE);
	}

	private void initLogic() {
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		tvKeyword1.setOnClickListener(this);
		tvKeyword2.setOnClickListener(this);
		tvKeyword3.setOnClickListener(this);
		tvKeyword4.setOnClickListener(this);
		
		adapter.setOnInViewClickListener(R.id.layout_add_cart, new BaseListAdapter.onInternalClickListenerImpl<ListActiveModel>() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, final ListActiveModel values) {
				super.OnClickListener(parentV, v, position, values);
				final String activeId = values.getActiveId();
				// The period number is turned into a string by concatenation, because the cart
				// APIs take it as a string.
				final String periods = values.getPeriods()+"";
				int num = values.getSinglePrice();
				// The quantity starts as the single price and is set to 10 under the same
				// condition HomeGoodsAdapter uses for its badge. For example, singlePrice 5 gives
				// num 5.
				if(values.getIsDouble() == 1
					&& values.getActiveType() == 0
					&& values.getSinglePrice() == 10){
					num = 10;
				}
				
				//如果未登录用户加入购物车就保存到本地
				if(UserPreferences.getInstance(mContext).getUserId() == 0){
					//添加到购物车
					// A user id of 0 means not logged in. The item is then kept in local storage,
					// and the returned count updates the cart badge on MainActivity.
					int count = DataCachePreference.getInstance(mContext).addCart(activeId, periods, num);
					//跟新购物车商品数量
					MainActivity.instance.initCartCount(count);
				}else{
					//已登录用户请求服务端加入购物车
					RequestApi.doCartAdd(mContext, RequestUrlDef.API_CART_ADD, activeId, periods, num+"", new JsonHttpResponseHandler(){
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
							// The JSON-error overload forwards to the string overload, so the
							// loading view is removed in one place.
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							removeLoadingEmptyView();
							Gson gson = new Gson();
							AddCartResultResponse addCartResultResponse = gson.fromJson(response.toString(),AddCartResultResponse.class);
							//添加成功，跳转到主页购物车中
							if("00".equals(addCartResultResponse.getCode())){
								AddCartResult addCartResult = addCartResultResponse.getResult();
								if(addCartResult !=null){
									// This runs only when the code is "00" and a result object is
									// present. A "00" reply with a null result leaves the screen
									// open and shows no toast.
									AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(3);
								}
							}else{
								//添加失败，提醒
								ToastManager.showToast(addCartResultResponse.getMessage());
							}
						}
					});
				}
				
			}
		});
		
		// The listener acts only on ACTION_DOWN, so the key-up of the same press does not search a
		// second time. Returning true consumes the Enter key, and every Enter starts again from
		// page 1.
		etKeyword.setOnKeyListener(new View.OnKeyListener() {   
            @Override   
            public boolean onKey(View v, int keyCode, KeyEvent event) {   
                boolean handled = false;   
                EditText et = (EditText)v;
                if((KeyEvent.KEYCODE_ENTER == keyCode)&&event.getAction() == KeyEvent.ACTION_DOWN){
                	keyword = et.getText().toString();
                	pageNo = 1;
                	loadData();
                	handled = true;   
                }   
                return handled;   
            }   
        });
		
		//上拉事件的处理
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// Pull-down does nothing, so refreshing happens only by searching again.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up fetches the page in pageNo, which the last successful reply has already
				// advanced.
				loadData();
			}
		});
	}
	
	private void initData() {
		
	}
	
	/**
	 * 搜索数据加载并设置适配器
	 */
	private synchronized void loadData(){
		// An empty keyword sends no request. It only restores the recommendations and empties the
		// list, and pageNo is left unchanged.
		if(TextUtils.isEmpty(keyword)){
			layoutRecommend.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			goodsList.clear();
			adapter.notifyDataSetChanged();
		}else{
			layoutRecommend.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The keyword at send time is kept so onSuccess can tell whether the user has searched
			// for something else since.
			final String sentKeyword = keyword;
			// The request carries the current pageNo, which changes only in onSuccess.
			RequestApi.doGoodsList(mContext, RequestUrlDef.API_GOODS_LIST, keyword, 0, 1, pageNo, 20,
					new JsonHttpResponseHandler(){
						@Override
						public void onStart() {
							super.onStart();
							setLoadingView();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							removeLoadingEmptyView();
							// The pull-up indicator is stopped on failure too. pageNo is not
							// advanced, so the next pull-up retries the same page.
							listView.onRefreshComplete();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							removeLoadingEmptyView();
							listView.onRefreshComplete();
							// The loading view and refresh indicator are cleared before this
							// check. For example, if "a" is searched and then "b" before the reply
							// to "a" arrives, that reply is discarded.
							if(!sentKeyword.equals(keyword)){
								return; // 已换了关键字，丢弃旧结果
							}
							Gson gson = new Gson();
							GoodsListDetailResponse goodsListDetailResponse = gson.fromJson(response.toString(),GoodsListDetailResponse.class);
							if("00".equals(goodsListDetailResponse.getCode())){
								//判断是否为第一页，用于保存第一页状态
								if(pageNo == 1){
									//清空列表集合
									goodsList.clear();
								}
								// Example: the first reply clears the list, adds page 1 and sets
								// pageNo to 2; a pull-up then appends page 2 and sets pageNo to 3.
								goodsList.addAll(goodsListDetailResponse.getResult());
								adapter.notifyDataSetChanged();
								pageNo++;
							}else{
								// On an error code the server's message is shown and neither the
								// list nor pageNo changes.
								ToastManager.showToast(goodsListDetailResponse.getMessage());
							}
						}
					});
		}
	}
	
	/**
	 * 打开搜索界面
	 * 
	 * @param activity
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SearchActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_keyword1:
		case R.id.tv_keyword2:
		case R.id.tv_keyword3:
		case R.id.tv_keyword4:
			// The tapped view's text becomes the keyword and the page is reset, just as with the
			// Enter key.
			TextView keywordView = (TextView)v;
			keyword = keywordView.getText().toString();
			pageNo = 1;
			// The text box is updated to match the tapped keyword, but loadData reads the keyword
			// field, not the box.
			etKeyword.setText(keyword);
			loadData();
			break;
		default:
			break;
		}
	}
}
