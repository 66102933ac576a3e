// Stand-in for the WeChat SDK: the app's handle to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * Reads a pay response from the Intent (extras in WXAPIFactory) and hands it to handler.onResp;
	 * returns false, calling nothing, when the Intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/**
	 * Hands a request to WeChat; no WeChat app is here, so nothing is paid and no result comes back.
	 */
	boolean sendReq(BaseReq req);
}
