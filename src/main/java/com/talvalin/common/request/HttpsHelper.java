/*
 * Builds login and register URLs with URL-encoded query parameters and hands them to
 * HttpClientHelper.doHttps, which reports the outcome through a LoginCallback. Both methods catch
 * and print the checked exceptions and always return null, so callers must read the result from
 * the callback.
 */
package com.talvalin.common.request;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

public class HttpsHelper {

	private final static String TAG = HttpsHelper.class.getSimpleName();
	
	public static String login(Context mContext,String url,String username,String password,final LoginCallback callback){
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		// Each value goes through encode, so characters such as & or = in a password stay inside
		// their own parameter; platform=android is appended only for login.
		builder.append(String.format("?username=%s&password=%s&platform=android", encode(username),encode(password)));
		
		// Logs the base URL only, not the query that holds the credentials.
		Log.e(TAG, String.valueOf(url));
		try {
			// The last argument, 1 here and 2 in register, tells doHttps which of the two calls
			// this is.
			HttpClientHelper.doHttps(mContext, builder.toString(), callback,1);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Nothing useful is returned here; the outcome arrives through the callback.
		return null;
	}
	
	public static String register(Context mContext,String url,String username,String password,String smsCode,final LoginCallback callback){
		StringBuilder builder = new StringBuilder(String.valueOf(url));
		builder.append(String.format("?mobile=%s&password=%s&smsCode=%s", encode(username),encode(password),encode(smsCode)));
	
		Log.e(TAG, String.valueOf(url));
		try {
			HttpClientHelper.doHttps(mContext, builder.toString(), callback,2);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		return null;
	}

	// Encodes a query parameter value so that it cannot alter the query string.
	private static String encode(String value){
		try {
			// String.valueOf turns a null value into the text "null", which is then encoded and
			// sent.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Falls back to the raw value if the UTF-8 charset is reported as unsupported.
			return String.valueOf(value);
		}
	}

}
