/*
 * Runs a blocking GET for login or register, stores the session cookie from the response in
 * UserPreferences, then passes the response body to the callback.
 */
package com.talvalin.common.request;

import android.content.Context;

import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.util.FileUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * 登录、注册的同步 GET 请求（https 或 http），须在工作线程调用
 */
public class HttpClientHelper {

	/**
	 * 请求 urlWithQuery，保存响应的会话 Cookie（供 WebView 使用），
	 * 再把响应内容交给 callback：type 1 为 login，2 为 register
	 */
	public static void doHttps(Context context, String urlWithQuery, LoginCallback callback, int type)
			throws KeyManagementException, NoSuchAlgorithmException, IOException {
		// http URLs get a plain HttpURLConnection; only https ones get the TLS socket factory
		// below.
		HttpURLConnection conn = (HttpURLConnection) new URL(urlWithQuery).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null arguments make the context use the platform's default key managers, trust
			// managers and random source.
			sslContext.init(null, null, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		String body;
		try {
			// If reading fails, the exception propagates after disconnect and the callback is not
			// called.
			body = FileUtils.readText(conn.getInputStream());
			// 只保存 name=value 部分，WebView 按自己的地址设置它
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Keeps only the part before the first semicolon, so "SID=abc; Path=/" becomes
				// "SID=abc"; only one Set-Cookie value is read.
				UserPreferences.getInstance(context).setCookie(cookie.split(";")[0].trim());
			}
		} finally {
			conn.disconnect();
		}
		// Any other type still reads the response and saves the cookie, but calls neither callback
		// method.
		if (type == 1) {
			callback.login(body);
		} else if (type == 2) {
			callback.register(body);
		}
	}
}
