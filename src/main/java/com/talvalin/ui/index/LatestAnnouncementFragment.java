/*
 * Shows the latest-results page, WEB_VIEW_ANNOUNCE, in a JavaScript-enabled progress WebView and
 * maps links on it to native screens. The WebViewClient in initView intercepts every navigation.
 * User-record and item-detail URLs open activities, and five site pages go to AppManager with a
 * page number. Other URLs are loaded again with an isApp header, plus an applogin header for the
 * app's own hosts. initView stores the load time in DataCachePreference, and reload, reached
 * through the static instance, refreshes the page only when that time is more than five minutes
 * old.
 */
package com.talvalin.ui.index;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalin.R;
import com.talvalin.common.base.BaseFragment;
import com.talvalin.common.bean.UserModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.view.ProgressWebView;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.homepage.HomePageActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 最新揭晓
 */
public class LatestAnnouncementFragment extends BaseFragment{
    /**
     * Key under which the time of the last load is kept in DataCachePreference.
     */
    private static String TAG = LatestAnnouncementFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView; null until the first view exists.
     */
    public static LatestAnnouncementFragment instance = null;

    private ProgressWebView mWebView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        this.mContentView = inflater.inflate(R.layout.activity_tab_latest, container, false);
        initView();
        return mContentView;
    }

    @Override
    protected View getContentView() {
        return null;
    }

    private void initView() {
        setTitleName("最新揭晓");

        mWebView = (ProgressWebView) mContentView.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url != null) {
                    if(url.contains("/user/duobao/list?uid=")) {
                        int index = url.indexOf("/user/duobao/list?uid=");
                        // Skipping 22 characters, the marker's length, leaves the rest of the URL
                        // as the id: ".../user/duobao/list?uid=9" gives "9".
                        String userId = url.substring(index + 22);
                        HomePageActivity.goToThisActivity(mActivity, userId, 0);

                    } else if(url.contains("/act/detail/") && url.contains(".html")) {
                        int start = url.indexOf("/act/detail/");
                        int end = url.indexOf(".html");
                        // ".../act/detail/64-3.html" gives "64-3", which splits on "-" into
                        // activity 64 and period 3. The first ".html" ends the part, and a part
                        // with no dash opens nothing.
                        String activeIdAndPeriods = url.substring(start + 12, end);
                        String[] arr = activeIdAndPeriods.split("-");
                        if(arr.length > 1) {
                            GoodsDetailActivity.goToThisActivity(mActivity, arr[0], arr[1]);
                        }

                    } else if(url.endsWith("/user/detail")) {// 用户中心
                        // The numbers 0 to 4 line up with the page order MainActivity puts in
                        // mTabs.
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(4);
                    } else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/").equals(url)){//首页
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(0);
                    } else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/act/list/res").equals(url)){//最新揭晓
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(1);
                    } else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/shop/discover.html").equals(url)){//发现
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(2);
                    } else if((Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/cart/index.html").equals(url)){//购物车
                        AppManager.getAppManager().finishAllActivityExceptMainAndSkipPage(3);
                    }else {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        UserModel userModel = UserPreferences.getInstance(mContext).getUserModel();
                        // applogin carries the user id and session id and goes only to hosts
                        // isAppHost accepts.
                        if(userModel.getId() > 0 && isAppHost(url)) {
                            extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", String.valueOf(userModel.getId()), userModel.getSessionId()));
                        }
                        extraHeaders.put("isApp", "1");
                        view.loadUrl(url, extraHeaders);
                    }
                }
                return true;
            }

        });

        // The first load sends applogin whenever the user id is positive, without the host check
        // applied to later links.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        UserModel userModel = UserPreferences.getInstance(mContext).getUserModel();
        extraHeaders.put("isApp", "1");
        if(userModel.getId() > 0) {
            extraHeaders.put("applogin", String.format("id=%s&sessionId=%s", String.valueOf(userModel.getId()), userModel.getSessionId()));
        }
        extraHeaders.put("isApp", "1");
        // Stamps this load so reload can tell how old the page is.
        DataCachePreference.getInstance(mContext).setLong(TAG, new Date().getTime());
        mWebView.loadUrl(RequestUrlDef.WEB_VIEW_ANNOUNCE, extraHeaders);
    }

    /**
     * Host-only, case-insensitive match against the default domain's host and the announce URL's
     * host; a null host gives false.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        if(host == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(Settings.WEBVIEW_DEFAULT_HOST.getDomain()).getHost())
                || host.equalsIgnoreCase(Uri.parse(RequestUrlDef.WEB_VIEW_ANNOUNCE).getHost());
    }

    /**
     * With 300000 ms as the limit, a page stamped at 1,000,000 ms is left alone at 1,250,000
     * (250,000 ms later). At 1,400,000 it is 400,000 ms old, so the current page is reloaded and
     * the stamp moves.
     */
    public void reload() {
        long lastTime = DataCachePreference.getInstance(mContext).getLong(TAG);
        long nowTime = new Date().getTime();
        if(nowTime - lastTime > 300000) {
            mWebView.reload();
            DataCachePreference.getInstance(mContext).setLong(TAG, new Date().getTime());
        }
    }
}
