/*
 * Chooses the default host for each role and expands relative request paths into full URLs on the
 * API host.
 */
package com.talvalin.common.request;

import android.text.TextUtils;

public class Settings {

	// 默认使用线上api域名
	public static final SettingHostEnums API_DEFAULT_HOST = SettingHostEnums.host_api_online;

	// 默认使用线上ssl域名
	public static final SettingHostEnums SSL_DEFAULT_HOST = SettingHostEnums.host_ssl_online;

	// 默认使用线上pay域名
	public static final SettingHostEnums PAY_DEFAULT_HOST = SettingHostEnums.host_pay_online;

	// 默认使用线上webview域名
	public static final SettingHostEnums WEBVIEW_DEFAULT_HOST = SettingHostEnums.host_webview_online;

	/**
	 * 
	 * 生成请求链接地址
	 */
	public static String generateRequestUrl(String url) {
		// Null or empty input yields null, which the caller then passes on.
		if(TextUtils.isEmpty(url)){
			return null;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// Example: "/api/icon/list" becomes the API domain followed by that path; only the
		// relative path is trimmed.
		return API_DEFAULT_HOST.getDomain().concat(url.trim());
	}

}
