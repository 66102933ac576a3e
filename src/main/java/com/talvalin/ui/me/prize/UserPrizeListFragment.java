/*
 * Shows a prize record web page in a ProgressWebView, set up entirely in initView during
 * onCreateView. JavaScript is enabled, every link opens in the same view, and the first request
 * carries a login header when the stored user has a positive id.
 */
package com.talvalin.ui.me.prize;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.view.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 中奖纪录
 * 
 */
public class UserPrizeListFragment extends BaseFragment {

	private static final String TAG = UserPrizeListFragment.class.getSimpleName();
	
	private ProgressWebView mWebView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_me_prize_list, container, false);
		initView();
		initLogic();
		initData();
		return mContentView;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mWebView = (ProgressWebView) mContentView.findViewById(R.id.webview);
		
		mWebView.getSettings().setJavaScriptEnabled(true);
        // Loading the URL itself and returning true keeps each navigation inside this WebView; a
        // null URL is swallowed without loading anything.
        mWebView.setWebViewClient(new WebViewClient(){
              @Override
              public boolean shouldOverrideUrlLoading(WebView view, String url) {
                  if (url != null) {
                	  view.loadUrl(url);
                  }
                  return true;
              }
        });
        
        Map<String, String> extraHeaders = new HashMap<String, String>();
        UserModel userModel = UserPreferences.getInstance(mContext).getUserModel();
        // The header is added only for a positive id; for example id 42 with session "abc" sends
        // applogin: id=42&sessionId=abc.
        if(userModel.getId() > 0){
        	extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", userModel.getId()+"", userModel.getSessionId()));
        }
        // The extra headers go with this first request only; links followed through
        // shouldOverrideUrlLoading load without them.
        mWebView.loadUrl(Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ME_PRIZE_MONEY), extraHeaders);
	}

	private void initLogic() {
		
	}

	private void initData() {
		
	}

	@Override
	protected View getContentView() {
		return null;
	}

	
}
