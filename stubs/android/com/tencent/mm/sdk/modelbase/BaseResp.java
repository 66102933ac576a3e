// Stand-in for the WeChat SDK: a response WeChat returns to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * 0 success, -1 error, -2 cancelled by the user
	 */
	public int errCode;

	public abstract int getType();
}
