/*
 * Base fragment that wraps the subclass's content view in a FrameLayout so an empty or error view
 * can be layered over it, and forwards loading-view calls to the host BaseActivity. onCreateView
 * builds the wrapper from getContentView and creates mEmptyView, whose retry click calls
 * doRetryAction. setEmptyView and removeLoadingEmptyView then add and remove views on that
 * wrapper. Title helpers search only inside mContentView, so they do nothing until onCreateView
 * has run.
 */
package com.talvalin.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvalin.R;
import com.talvalin.common.view.TitleView;

/**
 * Fragment 基类：标题栏、加载中视图（交给宿主 BaseActivity）和空视图
 */
public abstract class BaseFragment extends Fragment {

	protected Activity mActivity;
	protected Context mContext;

	/** 子类的内容视图，标题栏在其中查找 */
	protected View mContentView;

	/** 无数据/网络异常视图，由 onCreateView 创建 */
	protected EmptyView mEmptyView;

	/** onCreateView 返回的容器，放内容视图和空视图 */
	private FrameLayout mRootLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both fields refer to the host activity from attach onward.
		mActivity = activity;
		mContext = activity;
	}

	/**
	 * 把 getContentView() 放进一个容器返回，空视图也加在这个容器上
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = getContentView();
		// A new EmptyView is built on each onCreateView, replacing any earlier one.
		mEmptyView = new EmptyView(mContext, inflater, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRetryAction();
			}
		});
		mRootLayout = new FrameLayout(mContext);
		// With the default null content view, the fragment shows an empty FrameLayout.
		if (mContentView != null) {
			mRootLayout.addView(mContentView);
		}
		return mRootLayout;
	}

	/**
	 * 子类的内容视图
	 */
	protected View getContentView() {
		return null;
	}

	/**
	 * 空视图上“重试”按钮的操作，子类重写
	 */
	protected void doRetryAction() {
	}

	/**
	 * 在内容上方显示空视图
	 */
	public void setEmptyView(ViewGroup emptyView) {
		// Does nothing before onCreateView has built the wrapper, or when the view is already in
		// it, so repeated calls add it once.
		if (mRootLayout == null || emptyView.getParent() == mRootLayout) {
			return;
		}
		// A view can have only one parent, so it is first detached from any other container.
		if (emptyView.getParent() != null) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		// Added as the last child, so the FrameLayout draws it above the content view.
		mRootLayout.addView(emptyView);
	}

	private TitleView getTitleView() {
		if (mContentView == null) {
			return null;
		}
		return (TitleView) mContentView.findViewById(R.id.titlebar);
	}

	public void setTitleName(String title) {
		TitleView titleView = getTitleView();
		if (titleView != null) {
			titleView.setTitle(title);
		}
	}

	public void setLButtonOnClickListener(View.OnClickListener listener) {
		TitleView titleView = getTitleView();
		if (titleView != null) {
			titleView.setLButtonOnClickListener(listener);
		}
	}

	/**
	 * 显示宿主 Activity 的加载中视图；已脱离 Activity 时什么也不做
	 */
	public void setLoadingView() {
		// getActivity() is null once detached, and instanceof is false for null, so this one check
		// covers both a detached fragment and a host that is not a BaseActivity.
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).setLoadingView();
		}
	}

	/**
	 * 移除加载中视图和本页的空视图
	 */
	public void removeLoadingEmptyView() {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).removeLoadingEmptyView();
		}
		if (mEmptyView != null && mRootLayout != null) {
			// Removes only the view held by mEmptyView; other views passed to setEmptyView stay
			// where they are.
			mRootLayout.removeView(mEmptyView.getView());
		}
	}
}
