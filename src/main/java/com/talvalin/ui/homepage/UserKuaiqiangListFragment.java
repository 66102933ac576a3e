/*
 * Shows one user's purchase records as a paged pull-to-refresh list, ten records per request.
 * onCreateView builds the list, attaches the pull listener and loads the first page; each pull-up
 * requests the next page, and pageNo advances only after a page comes back non-empty. Tapping a
 * row opens the goods detail screen for that record's activity id and period. The userId must be
 * set through setUserId before the view is created, since the first request uses it.
 */
package com.talvalin.ui.homepage;

import android.os.Bundle;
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
import com.talvalin.common.bean.user.UserDigRecord;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.UserDigRecordResponse;
import com.talvalin.common.util.ToastManager;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人中心：快抢记录
 * 
 */
public class UserKuaiqiangListFragment extends BaseFragment {
	/**
	 * Set to the most recent instance each time its view is created.
	 */
	public static UserKuaiqiangListFragment instance = null;
	private PullToRefreshListView listView;
	private List<UserDigRecord> dataList;
	private UserKuaiqiangListAdapter adapter;
	private String userId;
	/**
	 * Next page to request, starting at 1; a failed or empty response leaves it unchanged, so the
	 * next pull asks for the same page again.
	 */
	private int pageNo = 1;
	private String type = "01";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		mContentView = inflater.inflate(R.layout.fragment_list_common, container,false);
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
		dataList = new ArrayList<UserDigRecord>();
		adapter = new UserKuaiqiangListAdapter(mContext);
		adapter.setList(dataList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position counts the pull-to-refresh header row, so one is subtracted
				// to index dataList; the first record arrives as position 1.
				UserDigRecord data = dataList.get(position - 1);
				GoodsDetailActivity.goToThisActivity(mActivity, data.getActiveId() + "", data.getPeriods() + "");
			}
		});
	}

	private void initLogic() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
	}

	private void initData() {
		loadData();
	}

	/**
	 * The lock covers only issuing the request; the response callbacks run later as separate
	 * calls.
	 */
	private synchronized void loadData() {
		RequestApi.doDuobaoList(mContext, RequestUrlDef.API_USER_DUOBAO_LIST,
				userId, type, pageNo, 10,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						setLoadingView();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
						super.onFailure(statusCode, headers, json, throwable);
						removeLoadingEmptyView();
						// Ends the pull indicator on both failure and success so that the list can
						// be pulled again.
						listView.onRefreshComplete();

					}

					@Override
					public void onSuccess(int statusCode,Header[] headers,JSONObject response){
						removeLoadingEmptyView();
						listView.onRefreshComplete();
						Gson gson =new Gson();
						UserDigRecordResponse userDigRecordResponse = gson.fromJson(response.toString(), UserDigRecordResponse.class);
						if ("00".equals(userDigRecordResponse.getCode())) {
							// A page-1 response replaces the list contents; later pages are
							// appended.
							if (pageNo == 1) {
								dataList.clear();
							}
							if (userDigRecordResponse.getResult() != null && userDigRecordResponse.getResult().size() > 0) {
								dataList.addAll(userDigRecordResponse.getResult());
								adapter.notifyDataSetChanged();
								pageNo++;
							} else {
								// An empty first page stays silent, while an empty later page
								// tells the user there is nothing more.
								if (pageNo != 1) {
									ToastManager.showToast("已经没有更多了");
								}
							}
						} else {
							ToastManager.showToast(userDigRecordResponse.getMessage());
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
}
