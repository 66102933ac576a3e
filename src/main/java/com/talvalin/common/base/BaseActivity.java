/*
 * Base activity that registers each instance with AppManager for its lifetime, wraps the layout's
 * TitleView in calls that do nothing when it is absent, shows one shared loading view over the
 * content, and gates actions on login. ifLogin and onActivityResult work as a pair: ifLogin stores
 * the callback and starts the login screen with ConstantDef.REQUEST_CODE_LOGIN, and
 * onActivityResult reports back whether that screen returned RESULT_OK. The loading view is
 * inflated once and afterwards only attached or detached.
 */
package com.talvalin.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talvalin.R;
import com.talvalin.common.data.ConstantDef;
import com.talvalin.common.iface.ResultCallBack;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.view.TitleView;
import com.talvalin.ui.login.LoginActivity;

/**
 * Activity 基类：登记到 AppManager，提供标题栏、加载中视图和登录检查
 */
public class BaseActivity extends FragmentActivity {

	protected BaseActivity mActivity;
	protected Context mContext;

	/** 加载中视图，浮在内容上方，不拦截点击 */
	private View mLoadingView;

	/** ifLogin 打开登录页后等待结果的回调 */
	private ResultCallBack mLoginCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so both fields are already set for any code that runs
		// during the superclass's onCreate.
		mActivity = this;
		mContext = this;
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy; subclasses must call super in both so
		// AppManager's list matches the live activities.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeActivity(this);
	}

	/** 布局中的标题栏，没有时为 null */
	private TitleView getTitleView() {
		// Looked up on every call rather than cached, so it reflects whichever layout
		// setContentView last installed.
		return (TitleView) findViewById(R.id.titlebar);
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

	public void setRTitleText(String text) {
		TitleView titleView = getTitleView();
		if (titleView != null) {
			titleView.setRTitleText(text);
		}
	}

	/**
	 * Only ever turns the right button on; this class has no call that hides it again.
	 */
	public void setRButtonVisible() {
		TitleView titleView = getTitleView();
		if (titleView != null) {
			titleView.setRButtonVisible(true);
		}
	}

	public void setRButtonOnClickListener(View.OnClickListener listener) {
		TitleView titleView = getTitleView();
		if (titleView != null) {
			titleView.setRButtonOnClickListener(listener);
		}
	}

	/**
	 * 显示加载中视图。重复调用只显示一个；视图不拦截点击，所以没有被移除时也不会挡住界面。
	 */
	public void setLoadingView() {
		// A finishing activity gets no new loading view.
		if (isFinishing()) {
			return;
		}
		// Inflated without a parent on first use, then reused by every later call.
		if (mLoadingView == null) {
			mLoadingView = getLayoutInflater().inflate(R.layout.empty_loading, null);
		}
		// The parent check keeps repeated calls from adding the same view twice, since a view that
		// already has a parent cannot be added again.
		if (mLoadingView.getParent() == null) {
			// android.R.id.content is the frame holding the setContentView layout, so FrameLayout
			// params with Gravity.CENTER place the view in the middle, on top of the content.
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			content.addView(mLoadingView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	/**
	 * 移除加载中视图，没有显示时什么也不做
	 */
	public void removeLoadingEmptyView() {
		// Uses the view's actual parent, so removal works whichever container holds it.
		if (mLoadingView != null && mLoadingView.getParent() != null) {
			((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
		}
	}

	/**
	 * 已登录返回 true；否则打开登录页并返回 false，登录页关闭后以是否登录成功调用 callBack
	 */
	public boolean ifLogin(ResultCallBack callBack) {
		// Any user id above 0 counts as logged in; 0 or a negative id starts the login flow.
		if (UserPreferences.getInstance(this).getUserId() > 0) {
			return true;
		}
		// Only one pending callback is kept; a second ifLogin before the result arrives replaces
		// the first.
		mLoginCallBack = callBack;
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("startForResult", true);
		startActivityForResult(intent, ConstantDef.REQUEST_CODE_LOGIN);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are left to super and to subclasses.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConstantDef.REQUEST_CODE_LOGIN && mLoginCallBack != null) {
			// Cleared before the call so the callback can start a new ifLogin without its new
			// callback being wiped, and so one result is not delivered twice.
			ResultCallBack callBack = mLoginCallBack;
			mLoginCallBack = null;
			// Any result other than RESULT_OK, including RESULT_CANCELED when the login screen is
			// closed without a result, reports false.
			callBack.callBackResult(resultCode == RESULT_OK);
		}
	}
}
