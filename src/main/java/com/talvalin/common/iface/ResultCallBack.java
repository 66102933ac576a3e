package com.talvalin.common.iface;

/**
 * 返回结果回调函数
 */
public interface ResultCallBack {
	/**
	 * 返回结果回调函数
	 * 
	 * @param result
	 *            结果
	 */
	void callBackResult(boolean result);
}
