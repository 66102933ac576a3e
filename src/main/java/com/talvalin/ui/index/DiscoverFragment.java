/*
 * Shows the discover web page in a JavaScript-enabled progress WebView and turns links on it into
 * native screens. initView installs a WebViewClient that shows a loading view while a page loads
 * and removes it on finish or error. Its shouldOverrideUrlLoading sends user-record and
 * item-detail URLs to activities and five site pages to AppManager with a page number, and loads
 * every other URL itself with extra headers. Before the first load, synCookies copies the stored
 * cookie into the WebView cookie store. onCreateView puts the fragment in the static instance so
 * other code can call reload, which returns the view to the discover URL.
 */
package com.talvalin.ui.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.view.ProgressWebView;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.homepage.HomePageActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 发现
 */
public class DiscoverFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, so it stays null until the view is first created; callers check it
     * before calling reload.
     */
    public static DiscoverFragment instance = null;

    private ProgressWebView mWebView;

    /**
     * Built once in initView for the first load; reload sends the same map again, so its applogin
     * value reflects the login state when the view was created.
     */
    Map<String, String> extraHeaders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        this.mContentView = inflater.inflate(R.layout.activity_tab_discover, container, false);
        initView();
        return mContentView;
    }

    @Override
    protected View getContentView() {
        // Returns null because the layout is inflated in onCreateView instead.
        return null;
    }

    private void initView() {
        setTitleName("发现");

        mWebView = (ProgressWebView) mContentView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading view stays up from page start until onPageFinished or
                // onReceivedError removes it.
                setLoadingView();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                removeLoadingEmptyView();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // 断开连接时移除掉load数据
                removeLoadingEmptyView();
            }

            // Returns true for every URL, null included, so the WebView never navigates on its own
            // and pages change only through the loadUrl call in the last branch. The first
            // matching branch wins.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.contains("/user/duobao/list?uid=")) {
                        int index = url.indexOf("/user/duobao/list?uid=");
                        // 22 is the length of the marker, so the id is everything after it,
                        // including any later query text: ".../user/duobao/list?uid=57" gives
                        // "57".
                        String userId = url.substring(index + 22);
                        HomePageActivity.goToThisActivity(mActivity, userId, 0);
                    } else if (url.contains("/act/detail/") && url.contains(".html")) {
                        int start = url.indexOf("/act/detail/");
                        int end = url.indexOf(".html");
                        // 12 skips the marker. ".../act/detail/801-12.html" yields "801-12", which
                        // splits into activity 801 and period 12; a part without a dash opens
                        // nothing.
                        String activeIdAndPeriods = url.substring(start + 12, end);
                        String[] arr = activeIdAndPeriods.split("-");
                        if (arr.length > 1) {
                            GoodsDetailActivity.goToThisActivity(mActivity, arr[0], arr[1]);
                        }
                    } else if (url.endsWith("/user/detail")) {
                        // The page numbers 0 to 4 used here match the order of the pages in
                        // MainActivity's mTabs (4 is MeFragment).
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(4);
                    } else if ((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/").equals(url)) {//首页
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(0);
                    } else if ((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/act/list/res").equals(url)) {//最新揭晓
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(1);
                    } else if ((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/shop/discover.html").equals(url)) {//发现
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(2);
                    } else if ((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/cart/index.html").equals(url)) {//购物车
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(3);
                    } else {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        UserModel userModel = UserPreferences.getInstance(mContext).getUserModel();
                        // The session header goes only to hosts isAppHost accepts; every other
                        // site still gets isApp=1.
                        if (userModel.getId() > 0 && isAppHost(url)) {
                            extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", String.valueOf(userModel.getId()), userModel.getSessionId()));
                        }
                        extraHeaders.put("isApp", "1");
                        view.loadUrl(url, extraHeaders);
                    }
                }
                return true;
            }
        });

        extraHeaders = new HashMap<String, String>();
        UserModel userModel = UserPreferences.getInstance(mContext).getUserModel();
        extraHeaders.put("isApp", "1");
        if (userModel.getId() > 0) {
            extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", String.valueOf(userModel.getId()), userModel.getSessionId()));
        }
        extraHeaders.put("isApp", "1");
        // Cookies are written before loadUrl so the first request already carries them.
        synCookies(mContext, RequestUrlDef.WEB_VIEW_DISCOVER);
        mWebView.loadUrl(RequestUrlDef.WEB_VIEW_DISCOVER, extraHeaders);
    }

    /**
     * Compares only the host, ignoring case, against the hosts of the default domain and of the
     * discover URL; a URL whose parsed host is null returns false.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(Settings.WEBVIEW_DEFAULT_HOST.getDomain()).getHost())
                || host.equalsIgnoreCase(Uri.parse(RequestUrlDef.WEB_VIEW_DISCOVER).getHost());
    }

    /**
     * createInstance has to run before CookieSyncManager.getInstance, which throws otherwise.
     * Session cookies are dropped on every call; the stored cookie string is set for url only when
     * the user id is positive and the string is non-empty, so for a logged-out user nothing new is
     * set.
     */
    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();//移除
        UserModel userModel = UserPreferences.getInstance(context).getUserModel();
        if (userModel.getId() > 0) {
            String cookie = UserPreferences.getInstance(context).getCookie();
            if (cookie != null && !TextUtils.isEmpty(cookie)) {
                cookieManager.setCookie(url, cookie);
            }
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * While the discover page is showing, this does nothing; otherwise it re-syncs cookies and
     * loads the discover URL again with the stored headers.
     */
    public void reload() {
        String url = mWebView.getUrl();
        if (!RequestUrlDef.WEB_VIEW_DISCOVER.equals(url)) {

            synCookies(mContext, RequestUrlDef.WEB_VIEW_DISCOVER);
            mWebView.loadUrl(RequestUrlDef.WEB_VIEW_DISCOVER, extraHeaders);
        }
    }

}
