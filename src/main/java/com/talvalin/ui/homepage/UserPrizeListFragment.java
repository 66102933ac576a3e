/*
 * Shows a paged list of one user's records of type "04" fetched from the server, and opens the
 * goods detail screen for a tapped row. onCreateView builds the list, attaches the pull-up
 * listener and requests page 1; each later pull-up requests the next page. Every response is
 * parsed with Gson. A "00" answer on page 1 replaces dataList, and on later pages it appends to
 * it. pageNo advances only after a page that returned rows, so dataList, the adapter and pageNo
 * stay in step.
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
 * 获奖列表
 */
public class UserPrizeListFragment extends BaseFragment {

    /**
     * Reassigned to this fragment every time its view is created, so it points at the most
     * recently created view's owner.
     */
    public static UserPrizeListFragment instance = null;

    /**
     * Sent as the user parameter of every list request. initData runs inside onCreateView, so
     * setUserId must be called before the view is created if page 1 is to use it.
     */
    private String userId;

    /**
     * One-based number of the next page to request. Each request asks for 10 rows.
     */
    private int pageNo = 1;

    private PullToRefreshListView listView;

    private List<UserDigRecord> dataList;

    private UserPrizeListAdapter adapter;
    
    /**
     * Passed unchanged as the type parameter of every request this fragment sends.
     */
    private String type = "04";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // The layout is inflated here rather than through getContentView, which returns null for
        // this fragment.
        mContentView = inflater.inflate(R.layout.fragment_list_common, container, false);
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
        adapter = new UserPrizeListAdapter(mContext);
        adapter.setList(dataList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of dataList indexes, so position 1 reads dataList
                // index 0.
                UserDigRecord record = dataList.get(position - 1);
                GoodsDetailActivity.goToThisActivity(mActivity, record.getActiveId() + "",record.getPeriods()+"");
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
     * The lock only covers queuing the request. The handler runs later, so two quick pull-ups can
     * still send the same pageNo twice.
     */
    private synchronized void loadData() {
        RequestApi.doDuobaoList(mContext, RequestUrlDef.API_USER_DUOBAO_LIST, userId, type, pageNo, 10, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                setLoadingView();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                removeLoadingEmptyView();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Routes JSON error bodies to the string variant, so both failure kinds clear the
                // loading view and end the refresh. A null body becomes the text "null".
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                removeLoadingEmptyView();
                listView.onRefreshComplete();
                Gson gson = new Gson();
                UserDigRecordResponse userDigRecordResponse = gson.fromJson(response.toString(), UserDigRecordResponse.class);
                if ("00".equals(userDigRecordResponse.getCode())) {
                    // Page 1 replaces whatever was shown, while later pages are appended to it.
                    if (pageNo == 1) {
                        dataList.clear();
                    }
                    // On an empty or missing result pageNo is left as it is, so the next pull-up
                    // asks for the same page again. For example, after two full pages pageNo is 3,
                    // and an empty reply shows the "no more" toast.
                    if (null != userDigRecordResponse.getResult() && userDigRecordResponse.getResult().size() > 0) {
                        dataList.addAll(userDigRecordResponse.getResult());
                        adapter.notifyDataSetChanged();
                        pageNo++;
                    } else {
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
