/*
 * Loads the user's recharge records 20 at a time into a pull-to-refresh list. onCreateView records
 * this fragment in the static instance, hands dataList to a ReChargeListAdapter, then requests the
 * first page; each pull-up requests the next. pageNo advances only after a page returns records,
 * so a failed or empty request leaves the same page to be asked for again. The rechargeType set
 * through the setter travels with every request.
 */
package com.talvalin.ui.me.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.bean.user.recharge.AccountRechargeResult;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.AccountRechargeResultResponse;
import com.talvalin.common.util.ToastManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 充值记录
 * 
 */
public class RechargeFragment extends BaseFragment {

	/**
	 * Reassigned on each onCreateView, so it holds the most recently created fragment.
	 */
	public static RechargeFragment instance = null;
	
	private PullToRefreshListView listView;
	private List<AccountRechargeResult> dataList;
	private ReChargeListAdapter adapter;

	/**
	 * Null until setRechargeType is called; passed to the request as it stands.
	 */
	private String rechargeType;

	/**
	 * Next page to request, starting at 1.
	 */
	private int pageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		mContentView = inflater.inflate(R.layout.fragment_user_recharge, container, false);
		initView();
		initLogic();
		initData();
		return mContentView;
	}
	
	@Override
	protected View getContentView() {
		return null;
	}

	private void initView() {
		listView = (PullToRefreshListView) mContentView.findViewById(R.id.list);

		dataList = new ArrayList<AccountRechargeResult>();
		adapter = new ReChargeListAdapter(mContext);
		// onSuccess edits dataList directly and then calls notifyDataSetChanged to refresh the
		// list.
		adapter.setList(dataList);
		listView.setAdapter(adapter);
	}

	private void initLogic() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests whatever page pageNo currently holds.
				loadData();
			}
			
		});
	}
	
	private void initData() {
		loadData();
	}

	private synchronized void loadData() {
		// Page size is fixed at 20 records per request.
		RequestApi.doUserRechargeList(mContext,RequestUrlDef.API_USER_RECHARGE_LIST ,rechargeType, pageNo, 20,
				new JsonHttpResponseHandler() {
					    @Override
					    public void onStart() {
					        super.onStart();
					        // The loading view shown here is removed in both success and failure,
					        // which also end the pull-to-refresh spinner.
					        setLoadingView();
					    }
					    
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							removeLoadingEmptyView();
							listView.onRefreshComplete();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							// The JSON-error overload forwards to the string overload, so failure
							// cleanup lives in one place.
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							removeLoadingEmptyView();
							listView.onRefreshComplete();
							Gson gson = new Gson();
							AccountRechargeResultResponse accountRechargeResultResponse = gson.fromJson(response.toString(), AccountRechargeResultResponse.class);
							// Only code "00" is treated as success; any other code shows the
							// server message as a toast.
							if ("00".equals(accountRechargeResultResponse.getCode())) {
								// Page 1 replaces the list instead of appending to it.
								if (pageNo == 1) {
									dataList.clear();
								} 
								// A non-empty page is appended and pageNo advances, for example 20
								// records on page 1 move pageNo to 2; an empty later page toasts
								// that nothing more exists, while an empty first page leaves the
								// list cleared without a toast.
								if ((accountRechargeResultResponse.getResult() != null && accountRechargeResultResponse.getResult().size() > 0) ) {
									dataList.addAll(accountRechargeResultResponse.getResult());
									adapter.notifyDataSetChanged();
									pageNo++;
								} else if(pageNo != 1){
									ToastManager.showToast("已经没有更多了");
								}
							} else {
								ToastManager.showToast(accountRechargeResultResponse.getMessage());
							}
						}
				});
	}

	public String getRechargeType() {
		return rechargeType;
	}

	/**
	 * Takes effect on the next loadData call; records already shown are not reloaded.
	 */
	public void setRechargeType(String rechargeType) {
		this.rechargeType = rechargeType;
	}
	
}
