/*
 * Shows a paged list of share entries for one user, fetched from the share-list API 20 at a time.
 * onCreateView runs initView, then initLogic, then initData. initView binds the adapter to
 * dataList, initLogic sends pull-up gestures to loadData, and initData requests the first page.
 * The loadData callback parses the JSON with Gson and appends each non-empty page to the shared
 * dataList. Tapping a row opens that entry's detail page in a web view, by its id. userId is read
 * by every request, so it needs to be set before the view is created for the first page to use it.
 */
package com.talvalin.ui.me.share;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.bean.MapiOrderCommentResult;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.response.MapiOrderCommentResultResponse;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.WebViewActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShaidanFragment extends BaseFragment{
	private static final String TAG = ShaidanFragment.class.getSimpleName();
	
	/**
	 * Reassigned in each onCreateView, so it refers to the most recently created fragment.
	 */
	public static ShaidanFragment instance=null;
	
	private String userId;
	
	private PullToRefreshListView listView;
	private List<MapiOrderCommentResult> dataList;
	private ShaidanListAdapter adapter;
	/**
	 * Next page to request. It starts at 1 and advances only after a page that contained items, so
	 * after two full pages it is 3.
	 */
	private int pageNo = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance=this;
		mContentView = inflater.inflate(R.layout.fragment_list_common_noborder, container, false);
		
		initView();
		initLogic();
		initData();
		
		return mContentView;
	}
	
	private void initView() {
		listView = (PullToRefreshListView)mContentView.findViewById(R.id.list);
		
		// The adapter gets this same list object, so later clear and addAll calls plus
		// notifyDataSetChanged are what update the rows; replacing the reference would detach the
		// adapter.
		dataList = new ArrayList<MapiOrderCommentResult>();
		adapter = new ShaidanListAdapter(mContext);
		adapter.setList(dataList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Log.e(TAG, "position:"+position);
				// the list's pull-to-refresh header takes position 0
				int shareId = dataList.get(position-1).getId();
				// The entry id is formatted into the detail URL template, and generateRequestUrl
				// then turns it into the full address passed to the web view.
				WebViewActivity.goToThisActivity(mContext, 
						Settings.generateRequestUrl(String.format(RequestUrlDef.WEB_VIEW_SHARE_DETAIL, shareId)), 
						"晒单详情");
				
			}
		});
		
	}

	private void initLogic() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			// Only pull-up loads, fetching whatever page pageNo currently names.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
			
		});
	}
	
	private void initData() {
		loadData();
	}
	
	private synchronized void loadData() {
	
		// showOrdInfo is always sent as null from here.
		String showOrdInfo = null;
		
		// The final two numeric arguments are the page number and a page size of 20.
		RequestApi.doShareList(mContext, RequestUrlDef.API_SHARE_LIST, userId, showOrdInfo, pageNo, 20, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				setLoadingView();
				
				Log.e(TAG, "---onStart---");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				removeLoadingEmptyView();
				Log.e(TAG, "---onFailure---");
				// The refresh indicator is stopped on failure too, and pageNo is left unchanged,
				// so the next pull-up asks for the same page again.
				listView.onRefreshComplete();
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// The JSON-error overload forwards to the string overload, so both failure kinds
				// clear the loading view and stop the refresh the same way.
				onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				removeLoadingEmptyView();
				listView.onRefreshComplete();
				
				Gson gson = new Gson();
				
				Log.e(TAG, "============================"+response.toString());
				MapiOrderCommentResultResponse mapiOrderCommentResultResponse = gson.fromJson(response.toString(), MapiOrderCommentResultResponse.class);
				if("00".equals(mapiOrderCommentResultResponse.getCode())){
					
					// A first-page result replaces the list instead of appending to it.
					if(pageNo == 1){
						dataList.clear();
					}
					
					if(mapiOrderCommentResultResponse.getResult() != null && mapiOrderCommentResultResponse.getResult().size() > 0){
						dataList.addAll(mapiOrderCommentResultResponse.getResult());
						adapter.notifyDataSetChanged();
						// Because pageNo moves only here, an empty page leaves it where it was,
						// and the next pull-up requests that same page again.
						pageNo ++;
					}else{
						// An empty first page shows an empty list silently; an empty later page
						// shows the no-more toast.
						if(pageNo != 1){
							ToastManager.showToast("已经没有更多了");
						}
					}
				}else{
					// A non-"00" code shows the server's message and leaves dataList and pageNo
					// untouched.
					ToastManager.showToast(mapiOrderCommentResultResponse.getMessage());
				}

			}
			
		});
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * Returns null because this fragment inflates its own layout in onCreateView instead.
	 */
	@Override
	protected View getContentView() {
		return null;
	}
	

}
