/*
 * Hosts an in-app browser: the URL and title arrive as intent extras, and the page loads in a
 * ProgressWebView whose own title replaces the initial one. Login data goes only to the app's
 * domain, as a cookie from synCookies and an applogin header, both gated on a logged-in user and
 * isAppHost. Navigations inside the page pass through shouldOverrideUrlLoading, which maps known
 * paths to native screens or main-activity tabs, handles the kq91 and tel schemes, and reloads the
 * rest itself with the same headers. Page script reaches native code through the JuInterface
 * bridge.
 */
package com.talvalin.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalin.R;
import com.talvalin.common.base.BaseWebViewActivity;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.data.ConstantDef;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.Settings;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.PackageUtils;
import com.talvalin.common.view.AlertView;
import com.talvalin.common.view.OnReceiveTitleCallback;
import com.talvalin.common.view.ProgressWebView;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.homepage.HomePageActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 内置浏览器
 *
 */
public class WebViewActivity extends BaseWebViewActivity {
	
	private String mTitle;
	private String mUrl;
	
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureUi();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_webview;
	}
	
	/**************************************Views***************************************/

	private void ensureUi(){
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mWebView = (ProgressWebView)findViewById(R.id.webview);
		// Exposes JuInterface to page script as window.kq91, the same name handled below as a
		// custom URL scheme.
		mWebView.addJavascriptInterface(new JuInterface(), "kq91");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不用缓存
		mWebView.getSettings().setAppCacheEnabled(true);//启用H5缓存
		mWebView.getSettings().setDomStorageEnabled(true);//启用本地存储空间
        mWebView.getSettings().setDatabaseEnabled(true);//启用数据库缓存
		mWebView.setWebViewClient(new WebViewClient(){
			// Returns true on every path, so the WebView never navigates by itself; ordinary URLs
			// are loaded explicitly further down so they carry the extra headers.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url!=null) {
					if(url.contains("/user/duobao/list?uid=")){
						int index = url.indexOf("/user/duobao/list?uid=");
						// The marker is 22 characters, so for a URL ending in list?uid=42 the user
						// id is "42", everything after the marker.
						String userId = url.substring(index+22);
						HomePageActivity.goToThisActivity(mActivity, userId, 0);
					}else if(url.contains("/act/detail/")&&url.contains(".html")){
				    	int start = url.indexOf("/act/detail/");
				    	int end = url.indexOf(".html");
				    	// The marker is 12 characters; for /act/detail/88-3.html the text before
				    	// .html is "88-3", split into the ids "88" and "3"; with no hyphen nothing
				    	// opens.
				    	String[] arr = url.substring((start+12),end).split("-");
				    	if (arr.length > 1) {
				    		GoodsDetailActivity.goToThisActivity(mActivity, arr[0], arr[1]);
				    	}
					}else if(url.endsWith("/user/detail")){
						// The number selects a main-activity tab: 4 for user detail here, 0 for
						// the domain root, 1 to 3 for the list, discover and cart pages.
						AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(4);
					}else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain()+"/").equals(url)){
						AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(0);
					}else{
						// These exact-match checks do not return, so the same URL still reaches
						// the scheme checks below and is loaded in this view.
						if((Settings.WEBVIEW_DEFAULT_HOST.getDomain()+"/act/list/res").equals(url)){
							AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(1);
						}else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain()+"/shop/discover.html").equals(url)){
							AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(2);
						}else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain()+"/cart/index.html").equals(url)){
							AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(3);
						}
						// The scheme is the text before the first colon; for tel:400-1 the number
						// passed on is "400-1".
						if(url.split(":")[0].equals("kq91")){ //kq91协议
							toDealWithJufun(url);
						}else if(url.split(":")[0].equals("tel")){//拨打电话
							call(url.split(":")[1]);
						}else{
							Map<String, String> extraHeaders=new HashMap<String, String>();
							UserModel userModel=UserPreferences.getInstance(mContext).getUserModel();
							// The id and session id go only to a logged-in user's requests on the
							// app host; isApp is sent to every site.
							if(userModel.getId()>0 && isAppHost(url))
							extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", userModel.getId()+"",userModel.getSessionId()));
							extraHeaders.put("isApp", "1");
							view.loadUrl(url,extraHeaders);
						}
					}
				}
				return true;
			}
	    }); 
	}
	
	@SuppressWarnings("deprecation")
	private void initData(){
		Intent mIntent = getIntent();
		mTitle = mIntent.getStringExtra(ConstantDef.INTENT_EXTRA_TITLE);
		mUrl = mIntent.getStringExtra(ConstantDef.INTENT_EXTRA_URL);
		mWebView.setOnReceiveTitleCallback(new OnReceiveTitleCallback(){
			@Override
			public void onCallback(WebView view, String title) {
				if (!TextUtils.isEmpty(title)) {
					WebViewActivity.this.setTitleName(title);
				}
			}});
		// The intent title shows first; the callback above overwrites it once the page reports a
		// non-empty title.
		setTitleName(mTitle);
		Map<String, String> extraHeaders=new HashMap<String, String>();
		UserModel userModel=UserPreferences.getInstance(mContext).getUserModel();
		if(userModel.getId()>0 && isAppHost(mUrl))
		extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", userModel.getId()+"",userModel.getSessionId()));
		extraHeaders.put("isApp", "1");
		// Cookies are set before loadUrl so the first request already carries them.
		synCookies(mContext, mUrl);
		mWebView.loadUrl(mUrl,extraHeaders);
	}
	
	private void toDealWithJufun(String url){
		if (url!=null) {
			try{
				if (url.startsWith("kq91://home/")) { //首页
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void synCookies(Context context, String url) {
		// createInstance must come before the getInstance().sync() call at the end.
		CookieSyncManager.createInstance(context); 
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are dropped on every call; the stored cookie is set again only for a
        // logged-in user on the app host.
        cookieManager.removeSessionCookie();
        UserModel user = UserPreferences.getInstance(context).getUserModel();
        if(user.getId()>0 && isAppHost(url)){
	        String cookie = UserPreferences.getInstance(context).getCookie();
	        if (cookie != null && !TextUtils.isEmpty(cookie)) {
	            cookieManager.setCookie(url, cookie);
	        }
        }
        CookieSyncManager.getInstance().sync();
    }
	
	private static boolean isAppHost(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		String appHost = Uri.parse(Settings.WEBVIEW_DEFAULT_HOST.getDomain()).getHost();
		if (TextUtils.isEmpty(host) || TextUtils.isEmpty(appHost)) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		appHost = appHost.toLowerCase(Locale.US);
		// Case-insensitive match of the host itself or any subdomain: with app host b.c, a.b.c
		// matches but xb.c does not, since the dot is required.
		return host.equals(appHost) || host.endsWith("." + appHost);
	}
	
	private void call(final String phone){
		new AlertView.Builder(this).setMessage("是否要拨打电话？").setCancelable(true).setNegativeButton("取消", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
               
            } 
        }).setPositiveButton("呼叫",new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) {  
                 // Hyphens are stripped, so 400-1 dials 4001; ACTION_CALL places the call directly
                 // once the user confirms.
                 Uri uri = Uri.parse("tel://" + phone.replace("-", "")); 
                 Intent it = new Intent(Intent.ACTION_CALL, uri); 
                 startActivity(it); 
            } 
        }).create().show();  
	}
	
	
	/**
	 *  
	 * 内置浏览器页面跳转的参数
	 * @param context
	 * @param url 链接
	 * @param title 标题
	 */
	public static void goToThisActivity(Context context, String url, String title){
		Intent intent = new Intent();
		// Starting an activity from a non-Activity context needs a new task, otherwise
		// startActivity throws.
		if(!(context instanceof Activity)){ // 防止Context传递过来不是Activity类型
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(ConstantDef.INTENT_EXTRA_URL, url);
		intent.putExtra(ConstantDef.INTENT_EXTRA_TITLE, title);
		intent.setClass(context, WebViewActivity.class);
		context.startActivity(intent);
	}
	private class JuInterface {
		 @JavascriptInterface
		public String get(String key) {	
			// Keys other than versioncode and versionname get an empty string.
			if ("versioncode".equals(key)) {
				int versioncode = PackageUtils.getCurrentVersion(mContext);
				return versioncode + "";
			} else if ("versionname".equals(key)) {
				return PackageUtils.getCurrrentVersionName(mContext);
			}
			return "";
		}
		 
		 @JavascriptInterface
		 public void skiptonative(String nativeActivity, String nativeParams){
			 try {
				Intent it = new Intent();
				// The class name comes from the page and is resolved inside this app's package.
				it.setClassName(getPackageName(), nativeActivity);
				if(nativeParams!=null&&nativeParams.length()>0){
					// For a=1&b=2 the extras are a="1" and b="2", all strings; a pair with no =
					// makes array[1] throw, and the catch then skips the launch.
					String[] keyvalueArray = nativeParams.split("&");
					for(int i=0;i<keyvalueArray.length;i++){
						String keyvalue = keyvalueArray[i];
						if(keyvalue!=null&&keyvalue.length()>0){
							String[] array = keyvalue.split("=");
							it.putExtra(array[0], array[1]);
						}
						
					}
					
				}
				startActivity(it);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		 }
	}
}
