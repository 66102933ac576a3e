/*
 * Shows the signed-in user's shopping list and lets them change quantities, delete items and go on
 * to payment. cartList is the one list shared by the adapter and all handlers; it is filled by
 * updateCart and is cleared, refilled or trimmed but never reassigned after initView. Each
 * quantity change edits the item locally, refreshes the row and the totals, and then sends the new
 * count to the server. If the server refuses, a toast is shown but the local count is not rolled
 * back. The title's right label switches an edit mode in which rows and a select-all bar flag
 * items, and the delete button removes flagged items on the server first and locally after a "00"
 * answer.
 */
package com.talvalin.ui.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.custom.view.MyRelativeLayout;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.base.BaseListAdapter;
import com.talvalin.common.bean.cart.CartItemListResult;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.BaseResponse;
import com.talvalin.common.response.CartResultResponse;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.TitleView;
import com.talvalin.ui.cart.CartCallback;
import com.talvalin.ui.cart.CartListAdapter;
import com.talvalin.ui.cart.CartPayActivity;
import com.talvalin.ui.login.LoginActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 购物清单
 */
public class CartFragment extends BaseFragment{
	
	/**
	 * Reassigned to this fragment each time its view is created.
	 */
	public static CartFragment instance = null;
	
	private PullToRefreshListView mPullToRefreshListView;
	
	/**
	 * This initial list is replaced in initView before the adapter is bound, so only the list
	 * created there is ever shown.
	 */
	private List<CartItemListResult> cartList = new ArrayList<CartItemListResult>();
	
	private CartListAdapter adapter;
	
	private TitleView titleView;
	
	private TextView tvRightName;
	
	private TextView tvSelectCount;
	
	private CheckBox cbSelectAll;
	
	private Button btnSelectDelete;
	
	private TextView tvCartCount;
	
	private TextView tvCartMoney;
	
	private Button btnCartSubmit;

    private MyRelativeLayout layoutSubmit;
    
    private MyRelativeLayout layoutSelectAll;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_tab_card, container, false);
		// Stops the soft keyboard from opening by itself when this window gains focus.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		instance = this;
		
		initView();
		initLogic();
		initData();
		
		return mContentView;
	}
	

	/**
	 * Replaces the whole list from the server. On "00" it shows the row count and the server's
	 * amount, and it passes the count to MainActivity. If the server reports isLogin "false", it
	 * clears the stored user preferences and opens the login screen. Any other answer shows the
	 * server message.
	 */
	public void updateCart() {
        RequestApi.doCartList(mContext, RequestUrlDef.API_CART_LIST, new JsonHttpResponseHandler(){
            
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
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                removeLoadingEmptyView();
                Gson gson = new Gson();
                CartResultResponse cartResultResponse = gson.fromJson(response.toString(), CartResultResponse.class);
                if ("00".equals(cartResultResponse.getCode())) {
                    cartList.clear();
                    // With a "00" code, getResult() is dereferenced without a check, so the server
                    // must always send a result object. A null or empty info list leaves the cart
                    // empty and shows 0.
                    List<CartItemListResult> dataList = cartResultResponse.getResult().getInfo();
                    if (null != dataList && dataList.size() > 0) {
                        cartList.addAll(dataList);
                    }
                    tvCartCount.setText(cartList.size() + "");
                    // This uses the server's amount, while local edits recompute the amount in
                    // initCartTotal as the sum of part counts.
                    tvCartMoney.setText(cartResultResponse.getResult().getAmt() + "快抢币");
                    MainActivity.instance.initCartCount(cartList.size());
                    adapter.notifyDataSetChanged();
                } else if("false".equals(cartResultResponse.getIsLogin())){
                    UserPreferences.getInstance(mContext).clear();
                    LoginActivity.goToThisActivity(mActivity);
                }else{
                    ToastManager.showToast(cartResultResponse.getMessage());
                }
            }
        });
    }

	@Override
    protected View getContentView() {
	    return null;
    }
    
    private void initView() {
    	layoutSelectAll = (MyRelativeLayout) mContentView.findViewById(R.id.layoutSelectAll);
        layoutSubmit = (MyRelativeLayout) mContentView.findViewById(R.id.layoutSubmit);
    	tvSelectCount = (TextView) mContentView.findViewById(R.id.tv_select_count);
    	cbSelectAll = (CheckBox) mContentView.findViewById(R.id.cb_select_all);
    	btnSelectDelete = (Button) mContentView.findViewById(R.id.btn_select_delete);
    	tvCartCount = (TextView) mContentView.findViewById(R.id.tv_cart_count);
    	tvCartMoney = (TextView) mContentView.findViewById(R.id.tv_cart_money);
    	btnCartSubmit = (Button) mContentView.findViewById(R.id.btn_cart_submit);
    	
		setTitleName("清单");
		// 设置左顶点击处理
		setLButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		
		titleView = (TitleView) mContentView.findViewById(R.id.titlebar);
		tvRightName = (TextView) titleView.findViewById(R.id.right_name);
		tvRightName.setVisibility(View.VISIBLE);
		tvRightName.setText("编辑");
		tvRightName.setTextColor(mContext.getResources().getColor(R.color.color_6e58bc));
		tvRightName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tvRightName.setFocusable(true);
				tvRightName.setFocusableInTouchMode(true);
				// Moving focus onto the label takes it away from whatever view in the list held it
				// before the mode changes.
				tvRightName.requestFocus();
				
				// The label text is the only record of the current mode: "编辑" means edit mode is
				// off, so tapping it turns edit mode on, and "取消" turns it off.
				if("编辑".equals(tvRightName.getText().toString())){
					adapter.setShowOp(true);
					tvRightName.setText("取消");
					// Entering edit mode resets the select-all box, but item flags left from an
					// earlier session are kept.
					cbSelectAll.setChecked(false);
					layoutSelectAll.setVisibility(View.VISIBLE);
					layoutSubmit.setVisibility(View.GONE);
				}else{
					adapter.setShowOp(false);
					tvRightName.setText("编辑");
					layoutSelectAll.setVisibility(View.GONE);
					layoutSubmit.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		});
    	
    	mPullToRefreshListView = (PullToRefreshListView)mContentView.findViewById(R.id.list);
    	// The adapter is handed this exact list, so every later clear, add or remove on cartList
    	// is what the rows show after notifyDataSetChanged.
    	cartList = new ArrayList<CartItemListResult>();
    	adapter = new CartListAdapter(mContext);
        adapter.setList(cartList);
        adapter.setOnInViewClickListener(R.id.btn_cart_desc, new BaseListAdapter.onInternalClickListener<CartItemListResult>() {
            
            @Override
            public void OnClickListener(View parentV, View v, Integer position, final CartItemListResult cartItem) {
                int number = 0;
                // Items that are double, have active type "0" and a single price of 10 move in
                // steps of 10; all others move in steps of 1. For example, a count of 30 drops to
                // 20, and a count of 1 with step 1 drops to 0. The result never goes below 0.
                if (cartItem.getIsDouble() && "0".equals(cartItem.getActiveType()) && cartItem.getSinglePrice().intValue() == 10) {
                    number = cartItem.getPartNumber().intValue() - 10;
                }else{
                    number = cartItem.getPartNumber().intValue() - 1;
                }
                if(number < 0){
                    number = 0;
                }
                // The count is changed locally before the server answers, so the row and the
                // totals update at once.
                cartItem.setPartNumber(number);
                adapter.notifyDataSetChanged();
                initCartTotal();
                
                // The count is sent as text. A count of 0 is still sent as "0", and the item stays
                // in cartList.
                RequestApi.doCartUpdate(mContext, RequestUrlDef.API_CART_UPDATE, cartItem.getCartId(), number+"", new JsonHttpResponseHandler(){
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
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        removeLoadingEmptyView();
                        Gson gson = new Gson();
                        BaseResponse result = gson.fromJson(response.toString(), BaseResponse.class);
                        if(!"00".equals(result.getCode())){
                            ToastManager.showToast(result.getMessage());
                        }
                    }
                });
            }
            
            @Override
            public void OnLongClickListener(View parentV, View v, Integer position, CartItemListResult values) {
            }
        });
        adapter.setOnInViewClickListener(R.id.btn_cart_add, new BaseListAdapter.onInternalClickListener<CartItemListResult>() {
        
            @Override
            public void OnClickListener(View parentV, View v, Integer position, final CartItemListResult cartItem) {
                
                int number = 0;
                // Uses the same step rule as the decrement button, but here the result is capped
                // at getLessNumber(). For example, with step 1 and lessNumber 100, a count of 100
                // stays at 100.
                if (cartItem.getIsDouble() && "0".equals(cartItem.getActiveType()) && cartItem.getSinglePrice().intValue() == 10) {
                    number = cartItem.getPartNumber().intValue() + 10;
                }else{
                    number = cartItem.getPartNumber().intValue() + 1;
                }
                // The cap is applied after the step, so a step-10 item near the limit can end on a
                // count that is not a multiple of 10.
                if(number > cartItem.getLessNumber()){
                    number = cartItem.getLessNumber();
                }
                cartItem.setPartNumber(number);
                adapter.notifyDataSetChanged();
                initCartTotal();
                
                RequestApi.doCartUpdate(mContext, RequestUrlDef.API_CART_UPDATE, cartItem.getCartId(), number+"", new JsonHttpResponseHandler(){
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
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        removeLoadingEmptyView();
                        Gson gson = new Gson();
                        BaseResponse result = gson.fromJson(response.toString(), BaseResponse.class);
                        if(!"00".equals(result.getCode())){
                            ToastManager.showToast(result.getMessage());
                        }
                    }
                });
            }
            
            @Override
            public void OnLongClickListener(View parentV, View v, Integer position, CartItemListResult values) {
            }
        });
        // Handles a count typed directly into a row. The decrement and increment callbacks here do
        // nothing, because those buttons are handled by the listeners above.
        adapter.setCallback(new CartCallback() {
            
            @Override
            public void setNum(int position, int num) {
                final CartItemListResult cartItem = cartList.get(position);
                int number = num;
                // A typed value equal to the current count sends nothing.
                if(number != cartItem.getPartNumber()){
                    // First clamps the value into 0..lessNumber, then rounds step-10 items down to
                    // a multiple of 10. For example, typing 37 with lessNumber 50 gives 30, and
                    // typing 120 with lessNumber 100 gives 100.
                    if(number < 0){
                        number = 0;
                    }else if(number > cartItem.getLessNumber()){
                        number = cartItem.getLessNumber();
                    }
                    if (cartItem.getIsDouble() && "0".equals(cartItem.getActiveType()) && cartItem.getSinglePrice().intValue() == 10 && number % 10 != 0) {
                        number = number/10 * 10; 
                    }
                    cartItem.setPartNumber(number);
                    adapter.notifyDataSetChanged();
                    initCartTotal();
                    
                    RequestApi.doCartUpdate(mContext, RequestUrlDef.API_CART_UPDATE, cartItem.getCartId(), number+"", new JsonHttpResponseHandler(){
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
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            removeLoadingEmptyView();
                            Gson gson = new Gson();
                            BaseResponse result = gson.fromJson(response.toString(), BaseResponse.class);
                            if(!"00".equals(result.getCode())){
                                ToastManager.showToast(result.getMessage());
                            }
                        }
                    });
                }
            }
            
            @Override
            public void desc(int position) {
            }
            
            @Override
            public void add(int position) {
            }
            
            @Override
            public void reSelect(int position) {
                // Flips the delete flag of one row and recounts every flagged row, so the
                // "selected" label always matches the flags.
                cartList.get(position).setNeedDelete(!cartList.get(position).isNeedDelete());
                adapter.notifyDataSetChanged();
                int selectCount = 0;
                for (CartItemListResult item : cartList) {
                    if(item.isNeedDelete()){
                        selectCount++;
                    }
                }
                tvSelectCount.setText("共选中"+selectCount+"件商品");
            }
        });
    }
    
    /**
     * Recomputes the totals from cartList after a local edit. The count is the number of rows, and
     * the amount is the sum of part counts at one coin each. For example, rows with counts 3 and
     * 10 show 2 and "13快抢币".
     */
    public void initCartTotal(){
        int cartCount = 0;
        int money = 0;
        if(null != cartList && cartList.size() > 0){
            cartCount = cartList.size();
            for (CartItemListResult item : cartList) {
                money += item.getPartNumber();
            }
        }
        tvCartCount.setText(cartCount+"");
        tvCartMoney.setText(money +"快抢币");
    }
    
    
    
    
    
    
    private void initLogic() {
        layoutSelectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int selectCount = 0;
                // The checkbox is read before it is toggled. If it was checked, every flag is
                // cleared and 0 is shown; otherwise every row is flagged and the row count is
                // shown.
                if (cbSelectAll.isChecked()) {
                    for (CartItemListResult item : cartList) {
                       item.setNeedDelete(false);
                    }
                } else {
                    for (CartItemListResult item : cartList) {
                        item.setNeedDelete(true);
                     }
                    selectCount = cartList.size();
                }
                tvSelectCount.setText("共选中"+selectCount+"件商品");
                // The click arrives on the surrounding layout, so the checkbox is toggled by hand
                // to match the new flags.
                cbSelectAll.setChecked(!cbSelectAll.isChecked());
                adapter.notifyDataSetChanged();
            }
        });

        btnSelectDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnSelectDelete.setFocusable(true);
                btnSelectDelete.setFocusableInTouchMode(true);
                btnSelectDelete.requestFocus();
                
                // Builds the cart ids of flagged rows as "id1,id2," with a trailing comma. If no
                // row is flagged, the request is still sent with an empty string.
                String cid = "";
                for (CartItemListResult item : cartList) {
                    if (item.isNeedDelete()) {
                        cid += (item.getCartId() + ",");
                    }
                }
                RequestApi.doCartDelete(mContext, RequestUrlDef.API_CART_DELETE, cid, new JsonHttpResponseHandler() {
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
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        removeLoadingEmptyView();
                        BaseResponse result = new Gson().fromJson(response.toString(), BaseResponse.class);
                        if(!"00".equals(result.getCode())){
                            ToastManager.showToast(result.getMessage());
                            return;
                        }
                        // Removes from the end so that removing by index doesn't shift items that
                        // haven't been checked yet. Only a "00" answer drops the flagged items
                        // locally.
                        for (int i = cartList.size()-1; i >= 0; i--) {
                            CartItemListResult item = cartList.get(i);
                            if(item.isNeedDelete()){
                                cartList.remove(i);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        cbSelectAll.setChecked(false);

                        // The main screen's cart count is updated from the trimmed list, so both
                        // screens agree.
                        MainActivity.instance.initCartCount(cartList.size());

                        tvCartCount.setText(cartList.size() + "");
                        // Repeats the amount rule of initCartTotal, because it sums the part
                        // counts of the rows that remain.
                        int money = 0;
                        if (null != cartList && cartList.size() > 0) {
                            for (CartItemListResult item : cartList) {
                                money += item.getPartNumber();
                            }
                        }
                        tvCartMoney.setText(money + "快抢币");
                        
                        // The selected count is set to 0, which matches the list, because every
                        // flagged row was just removed.
                        tvSelectCount.setText("共选中"+0+"件商品");
                    }
                });
            }
        });

        btnCartSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnCartSubmit.setFocusable(true);
                btnCartSubmit.setFocusableInTouchMode(true);
                btnCartSubmit.requestFocus();
                
                // Payment opens without the selection being checked here, so whatever the payment
                // screen shows comes from its own data.
                CartPayActivity.goToThisActivity(mActivity);
            }
        });

        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps only toggle delete flags while edit mode is on, and they do nothing
                // otherwise. Position 1 maps to cartList index 0.
                if(adapter.isShowOp()){
                    cartList.get(position-1).setNeedDelete(!cartList.get(position-1).isNeedDelete());
                    adapter.notifyDataSetChanged();
                    
                    int selectCount = 0;
                    for (CartItemListResult item : cartList) {
                        if(item.isNeedDelete()){
                            selectCount++;
                        }
                    }
                    tvSelectCount.setText("共选中"+selectCount+"件商品");
                }
            }
        });
    }

    /**
     * Nothing is loaded when the view is created, so the list stays empty until updateCart is
     * called.
     */
    private void initData() {

    }
}
