/*
 * Listener interface that receives a web view together with its page title.
 */
package com.talvalin.common.view;

import android.webkit.WebView;

public interface OnReceiveTitleCallback {

    /**
     * 获得网页标题
     * @param title 网页标题
     */
    public void onCallback(WebView view,String title);
	
}
