/*
 * Adds a thin horizontal ProgressBar as a child pinned to the WebView's top-left and drives it
 * from its own WebChromeClient, hiding it at 100 percent. The same client forwards page titles to
 * an optional OnReceiveTitleCallback. Setting another WebChromeClient on this view replaces it and
 * stops both the progress updates and the title callback.
 */
package com.talvalin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView，收到网页标题时回调 OnReceiveTitleCallback
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;
	private OnReceiveTitleCallback mOnReceiveTitleCallback;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp in pixels; e.g. density 2.0 gives 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// AbsoluteLayout params because WebView is laid out as an AbsoluteLayout, placing the bar
		// at x 0, y 0.
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(mProgressBar);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					mProgressBar.setVisibility(GONE);
				} else {
					mProgressBar.setVisibility(VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The callback may be set later; titles arriving before that are dropped.
				if (mOnReceiveTitleCallback != null) {
					mOnReceiveTitleCallback.onCallback(view, title);
				}
			}
		});
	}

	public void setOnReceiveTitleCallback(OnReceiveTitleCallback callback) {
		mOnReceiveTitleCallback = callback;
	}
}
