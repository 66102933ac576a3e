// Stand-in for the WeChat SDK: builds the IWXAPI; pay results arrive as Intent extras defined here.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/**
	 * int response type; PayResp.TYPE (5) marks a pay response
	 */
	public static final String EXTRA_TYPE = "wxapi_type";

	/**
	 * int errCode; when absent the payment counts as cancelled (-2), never as paid
	 */
	public static final String EXTRA_ERR_CODE = "wxapi_errCode";

	/**
	 * String prepayId of the payment
	 */
	public static final String EXTRA_PREPAY_ID = "wxapi_prepayId";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
				handler.onResp(resp);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return true;
			}
		};
	}
}
