/*
 * Base for in-app browser screens: it installs the subclass layout, makes the title bar's left
 * button act like the back key, and lets back step through the web history before closing.
 * Subclasses assign mWebView after super.onCreate returns.
 */
package com.talvalin.common.base;

import android.os.Bundle;
import android.view.View;

import com.talvalin.common.view.ProgressWebView;

/**
 * 内置浏览器基类：设置子类的布局，返回时先在网页历史中后退
 */
public abstract class BaseWebViewActivity extends BaseActivity {

	/** 子类在布局中找到后赋值 */
	protected ProgressWebView mWebView;

	/**
	 * 含有 ProgressWebView 的布局
	 */
	public abstract int getLayoutResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the title listener, because setLButtonOnClickListener looks for the title bar
		// in this layout.
		setContentView(getLayoutResId());
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Skipped when the subclass never assigned mWebView.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
