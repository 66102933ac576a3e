package com.talvalin.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.common.util.AppLog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * 列表基类界面。 实现了 ListView 列表中列表数据的加载显示，下拉刷新/上拉加载更多的操作，以及与 ListView 滚动相关的操作事件。<br>
 * 继承此类后，将以下方法根据列表的特点重写即可：
 * <ul>
 * 	 <li>doGetData() 获取数据</li>
 * 	 <li>onTaskComplete() 中对 mTxtListFooter 的文字显示进行重定义</li>
 * </ul>
 */
@SuppressLint("WrongViewCast")
public abstract class BaseListFragment<T> extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * PageList 首查页码
	 */
	protected static final int BEGIN_PAGE = 1;

	/**
	 * PageList 每次加载的条数
	 */ 
	protected static final int PAGE_SIZE = 10;

	/**
	 * 查询参数
 	 */
	protected RequestParams mParams = new RequestParams();

	/**
	 * mListAdapter Adapter 适配器
	 */
	protected BaseListAdapter<T> mListAdapter;

	/**
	 * mListView ListView 对象
	 */
	protected ListView mListView;
 
	/**
	 * mTxtListFooter Footer 部分上的TextView,
	 * 一般会显示“正在加载...”、“暂时没有订单”、“网络异常”等
	 */
	protected TextView mTxtListFooter;

	/**
	 * mLayoutFooter Footer 部分上的 一般会显示“正在加载...”、“暂时没有订单”、“网络异常”等
	 */
	protected RelativeLayout mLayoutFooter;

	/**
	 * mFooterProgressBar Footer 部分上的ProgressBar
	 */
	protected ProgressBar mFooterProgressBar;

	/**
	 * mPullToRefreshListView 控件
	 */
	protected PullToRefreshListView mPullToRefreshListView;

	/**
	 * 最后加载的一个订单的ID
	 */
	protected int mLastId;
	
	/**
	 * 已经加载的页数
	 */
	protected int mLoadedPage;

	/**
	 * 是否已经加载完了
	 */
	protected boolean mIsNoMore;

	/**
	 * mShowPageFloating Fragment有页码浮动提示的标志
	 */
	private boolean mShowPageFloating = false;

	/**
	 * Fragment是否被预加载一次的标志
	 */
	private boolean mFragmentCached = false;

	/**
	 * 是否禁用分页
	 */
	protected boolean mPagingDisabled = false;

	/**
	 * 是否调用起了 获取数据 动作，并且等待它执行结束后清空原有列表，替换成新列表
	 */
	private boolean mIsNeedingClearList = false;

	/**
	 * mPullToRefreshEnabled 上拉下拉刷新功能是否存在, 默认存在
	 */
	private boolean mPullToRefreshEnabled = true;

	/**
	 * isPullToRefreshing 是否处于已经请求刷新并等待中
	 */
	private boolean mIsPullToRefreshing = false;

	/**
	 * first visible item index
	 */
	int mFirstVisibleItem;

	/**
	 * the index after the last visible item
	 */
	int mLastVisibleCount;

	/**
	 * the total pages of current list in database.
	 */
	int mTotalPage;

	/**
	 * Hides the whole footer and blanks its text; showFooter below is the same with everything
	 * shown, so the text has to be set again afterwards.
	 */
	protected void hideFooter() {
		mFooterProgressBar.setVisibility(View.GONE);
		mTxtListFooter.setText("");
		mLayoutFooter.setVisibility(View.GONE);
	}

	protected void showFooter() {
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mTxtListFooter.setText("");
		mLayoutFooter.setVisibility(View.VISIBLE);
	}

	/**
	 * The content view must hold a view with id R.id.list, of type PullToRefreshListView when
	 * pull-to-refresh is enabled and ListView otherwise. The footer is inflated without a parent
	 * so it can be attached later.
	 */
	protected void ensureUi() {
		mLayoutFooter = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.list_footer, null, false);
		mTxtListFooter = (TextView) mLayoutFooter.findViewById(R.id.txt_footer);
		mFooterProgressBar = (ProgressBar) mLayoutFooter.findViewById(R.id.footer_progress);
		
		if(mPullToRefreshEnabled){ 
			mPullToRefreshListView = (PullToRefreshListView) getContentView()
					.findViewById(R.id.list);
			
			// Every later step talks to the inner ListView, whichever branch ran.
			mListView = mPullToRefreshListView.getRefreshableView();
            if (mPullToRefreshListView != null && mOnRefreshListener != null) { 
            	mPullToRefreshListView.setOnRefreshListener(mOnRefreshListener);
        
            } 
		}
		else{
			mListView = (ListView) getContentView().findViewById(R.id.list);
		}
		
		// Do not show divider.
		mListView.setDivider(null);

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no adapter yet the long press is not consumed. Otherwise the pressed row is
				// stored in the adapter and returning true consumes the event.
				if (mListAdapter == null) {
					return false;
				}
				mListAdapter.setPosition(position);
				return true;
			}

		});

		mListView.setOnScrollListener(mPauseOnScrollListener);
	}

	/**
	 * 开始操作后台的拉取，验证当前发起的拉取请求是否能被执行
	 * 
	 * @param fromFirstPage
	 */
	protected void startTask(boolean fromFirstPage) {
		// Request parameters are only rewritten when paging is enabled or a pull refresh is
		// pending. doGetData is called in every case.
		if (false == mPagingDisabled || isPullToRefreshing()) {
			if (fromFirstPage) {
				mLoadedPage = BEGIN_PAGE;// first page

				if (mIsNeedingClearList) {
					clearListData();
				}

				mLayoutFooter.setVisibility(View.GONE);

				mLastId = 0;
			}

			// Set before the request so onScroll cannot start another load while this one is
			// pending. onTaskComplete sets it back to false only when a full page arrives.
			mIsNoMore = true;
			mParams.put("lastId", mLastId);
			mParams.put("pageNo", mLoadedPage);
			mParams.put("pageSize", PAGE_SIZE);
		}
		doGetData();
	}

	/**
	 * 如果mListAdapter 不为空的话则直接去更新Adapter进行展示
	 * 
	 * @param data
	 */
	protected void onTaskComplete(List<T> data) {

		// A pull refresh empties the old rows here, because checkUpdatedItem below appends to a
		// non-empty list.
		if (mPullToRefreshEnabled && isPullToRefreshing()) {
			setPullToRefreshing(false);
			onPTRRefreshComplete();
			clearListData();
		} else {
			removeLoadingEmptyView();
		}

		// This is the retry path: the list is cleared once and the flag is consumed.
		if (mIsNeedingClearList) {
			clearListData();
			mIsNeedingClearList = false;
			removeLoadingEmptyView();
		}

		mLayoutFooter.setVisibility(View.VISIBLE);

		if (data != null) {
			checkUpdatedItem(data);

			if (mPagingDisabled) {
				// Make sure the progress bar is hidden
				mFooterProgressBar.setVisibility(View.GONE);
				mLayoutFooter.setVisibility(View.VISIBLE);
			} else {
				int listCnt = data.size();
				// A short page ends paging. For example, 7 of 10 rows stops loading, while exactly
				// 10 rows moves mLoadedPage from 1 to 2 and keeps the footer showing "loading".
				if (listCnt == 0 || listCnt < PAGE_SIZE) {
					// the list has only one page, it's no more

					mIsNoMore = true;
					mFooterProgressBar.setVisibility(View.GONE);
					mLayoutFooter.setVisibility(View.GONE);

					AppLog.i(BaseListFragment.class.getSimpleName(),
							"listCnt = " + listCnt);
				} else {
					mIsNoMore = false;
					// show progress bar and add one page
					mFooterProgressBar.setVisibility(View.VISIBLE);
					mFooterProgressBar.incrementProgressBy(1);
					mFooterProgressBar.invalidate();
					mTxtListFooter.setText(R.string.loading);
					mLoadedPage += 1;
				}
			}
		}

		// This checks the adapter's total, so an empty later page does not bring up the empty view
		// while earlier rows remain.
		if (mListAdapter.getCount() < 1) { // list is empty, show the empty view
			if (mPullToRefreshListView != null) {
				// This shows the empty view in whatever state it is in. The other branch resets it
				// to "No Data" first.
				mPullToRefreshListView.setEmptyView(mEmptyView.getView());
			} else {
				setEmptyView(getEmptyView());
			}

			mIsNoMore = true;
			mLayoutFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * getEmptyView(). Resets the empty view to 'No Data' and returns it.
	 */
	protected ViewGroup getEmptyView() {
		mEmptyView.resetNA2NoData();
		return mEmptyView.getView();
	}

	protected ViewGroup getErrorCodeView() {
		return mEmptyView.getView();
	}

	/**
	 * clearListData(). Clear the list data any way and notify the adapter.
	 */
	protected void clearListData() {
		// A null list is skipped, but the adapter is still notified.
		List<T> dataList = mListAdapter.getList();
		if (dataList != null) {
			dataList.clear();
		}

		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These defaults are used on first creation. The saved keys must match those written in
		// onSaveInstanceState.
		mLoadedPage = BEGIN_PAGE;
		mIsNoMore = true;

		if (savedInstanceState != null) {
			mIsNoMore = savedInstanceState.getBoolean("is-no-more", true);
			mLoadedPage = savedInstanceState.getInt("loaded-pages", BEGIN_PAGE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean("is-no-more", mIsNoMore);
			outState.putInt("loaded-pages", mLoadedPage);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Built before the base view. ensureUi later replaces this field with the list found in
		// the content view.
		if (mPullToRefreshEnabled) {
			mPullToRefreshListView = onCreatePullToRefreshListView(inflater,
					savedInstanceState);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * parent activity should override this method return sub content view and
	 * the null view. even this should be abstract or interface method, then
	 * parent activity are able to implements this method .
	 */
	@Override
	protected View getContentView() {
		// Subclasses must override this; ensureUi looks up R.id.list in the returned view.
		return null;
	}

	/**
	 * checkUpdatedItem
	 * @param updatedItem
	 * @return
	 */
	protected int checkUpdatedItem(List<T> updatedItem) {
		// Returns how many items were added, or 0 when there is no adapter or no data. The first
		// batch replaces the adapter list, and later batches are appended.
		if (mListAdapter == null // no adapter
				|| (updatedItem == null //
				|| updatedItem.size() == 0)) {
			return 0;
		}

		List<T> currentAdapterList = mListAdapter.getList();

		if (currentAdapterList == null //
				|| currentAdapterList.size() < 1) {
			mListAdapter.setList(updatedItem);
			return updatedItem.size();
		}
		mListAdapter.addList(updatedItem);
		return updatedItem.size();
	}

	/**
	 * resetPosition. Reset the adapter position if necessary.
	 * @return whether the position has been reset or not
	 */
	public boolean resetPosition() {
		boolean hasReset = false;
		// -1 means no row is marked.
		if (mListAdapter.getPosition() != -1) {
			mListAdapter.setPosition(-1);
			hasReset = true;
		}
		return hasReset;
	}

	/**
	 * onCreatePullToRefreshListView(). the list view should be inflated here
	 * with the list view. You may override this method to modify the value of
	 * the PullToRefreshListView Options.
	 * @param inflater The PullToRefreshListView Options inflater.
	 * @param savedInstanceState Bundle
	 * @return PullToRefreshListView
	 */
	protected PullToRefreshListView onCreatePullToRefreshListView(
			LayoutInflater inflater, Bundle savedInstanceState) {
		return new PullToRefreshListView(getActivity());
	}

	public PullToRefreshListView getPullToRefreshListView() {
		if (mPullToRefreshEnabled) {
			return mPullToRefreshListView;
		}
		return null;
	}

	public void setPullToRefreshListView(
			PullToRefreshListView pullToRefreshListView) {
		mPullToRefreshListView = pullToRefreshListView;
	}

	public boolean isPullToRefreshEnabled() {
		return mPullToRefreshEnabled;
	}

	public void setPullToRefreshEnabled(boolean pullToRefreshEnabled) {
		mPullToRefreshEnabled = pullToRefreshEnabled;
	}

	public boolean isShowPageFloating() {
		return mShowPageFloating;
	}

	public void setShowPageFloating(boolean bShow) {
		mShowPageFloating = bShow;
	}

	public boolean isPagingDisabled() {
		return mPagingDisabled;
	}

	public void setPagingDisabled(boolean disabled) {
		mPagingDisabled = disabled;
	}

	public PullToRefreshBase.OnRefreshListener<ListView> getOnRefreshListener() {
		return mOnRefreshListener;
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener) {
		this.mOnRefreshListener = onRefreshListener;
	}

	/**
	 * onRefreshList(). Reset the 'mLoadedPage' and 'mLastId', then update the
	 * list.
	 */
	protected void onRefreshList() {

		// Does nothing unless pull-to-refresh is enabled. Page 1 is requested while mLoadedPage is
		// set to 2, for example pageNo=1 is sent and mLoadedPage becomes 2.
		if (mPullToRefreshEnabled) {
			mIsPullToRefreshing = true;

			if (!mPagingDisabled) {
				mLoadedPage = BEGIN_PAGE + 1;// second page
				mParams.put("pageNo", mLoadedPage - 1);
				mParams.put("pageSize", PAGE_SIZE);
				mParams.put("lastId", 0);
			}

			mLastId = 0;
			doGetData();
		}
	}

	/**
	 * Refresh the ListView now, synchronize task.
	 * @param bFromFirstPage is it from first page
	 */
	protected synchronized void refreshData(boolean bFromFirstPage) {
		
		// The argument only changes footer visibility; the task always restarts from the first
		// page.
		if (!bFromFirstPage) {
			mLayoutFooter.setVisibility(View.VISIBLE);
		}

		startTask(true);
	}

	@Override
	protected void doRetryAction() {
		removeLoadingEmptyView();
		setLoadingView();
		// Set before refreshing so that both startTask and onTaskComplete clear the old rows.
		mIsNeedingClearList = true;
		refreshData(true);
	}

	/**
	 * Pull To refresh listener.
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
						
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// Set first, so that startTask fills the parameters even when paging is disabled and
			// onTaskComplete drops the old rows.
			setPullToRefreshing(true);
			
			String label = DateUtils.formatDateTime(mContext.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

			refreshData(true);
		}
	};

	/**
	 * onPTRRefreshComplete(). If we don't need the Pull To Refresh function,
	 * then do nothing, otherwise it should do the resetting work.
	 */
	final public void onPTRRefreshComplete() {
		// No-op when pull-to-refresh is disabled or no view exists yet.
		if (mPullToRefreshEnabled && null != mPullToRefreshListView) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * 是否处于已经请求刷新并等待中
	 * @return is pull to refreshing status
	 */
	public synchronized boolean isPullToRefreshing() {
		return mIsPullToRefreshing;
	}

	/**
	 * 标识“下拉刷新并等待”的状态，是否是正在"下拉刷新并等待"的状态
	 * @param isRefreshing is pull to refreshing status
	 */
	public synchronized void setPullToRefreshing(boolean isRefreshing) {
		mIsPullToRefreshing = isRefreshing;
	}

	public boolean isFragmentCached() {
		return mFragmentCached;
	}

	public void setFragmentCached(boolean mFragmentCached) {
		this.mFragmentCached = mFragmentCached;
	}

	/** 
	 * PauseOnScrollListener
	 */
	PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(
			ImageLoader.getInstance(), false, true) {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Scroll callbacks that arrive after the fragment is detached are ignored.
			if (getActivity() == null) {
				return;
			}

			mFirstVisibleItem = firstVisibleItem;
			mLastVisibleCount = firstVisibleItem + visibleItemCount;

			// load next page when scrolled to the bottom
			if (!mIsNoMore && firstVisibleItem > 0
					&& (firstVisibleItem + visibleItemCount) == totalItemCount
					&& !isPullToRefreshing()) {
				// Loads only if more pages are expected, the list has moved past row 0, the last
				// row is visible and no pull refresh is pending. For example, first 5 + visible 5
				// == total 10 loads; a short list that fits on screen never does.
				startTask(false);
			}

			// page floating show
			int pageNo = (mLastVisibleCount) / PAGE_SIZE + 1;

			if (pageNo > mTotalPage && mTotalPage > 0) {
				pageNo = mTotalPage;
			}

		}
	};

	/**
	 * 异步/分页获取数据
	 */
	protected abstract void doGetData();
}
