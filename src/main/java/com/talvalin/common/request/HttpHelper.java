/*
 * Routes the app's HTTP calls through one static AsyncHttpClient, built once in the static block.
 * GET calls pass straight through. The POST variants add the user id and session id from
 * UserPreferences. The generic doPost puts them in as form fields; the JSON-handler doPost and
 * doPostBody send them as client headers, and doPostBody also sends the params as a JSON body.
 * Because addHeader sets headers on the shared client, those headers stay on it and go out with
 * later requests of any method.
 */
package com.talvalin.common.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.talvalin.common.base.KuaiqiangApplication;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.util.AppLog;
import com.talvalin.common.util.ConnectityUtils;
import com.talvalin.common.util.ToastManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class HttpHelper {

	/**
	 * Shared by every method here and by callers of getHttpClient, so any header or timeout change
	 * made on it affects all later requests.
	 */
	private static AsyncHttpClient mHttpClient;

	static {
		mHttpClient = new AsyncHttpClient();

		// setTimeout sets both the connect and response timeouts, so it must come before the two
		// specific calls, which then leave 5000 ms to connect and 15000 ms for the response.
		mHttpClient.setTimeout(2000);
		mHttpClient.setConnectTimeout(5000);
		mHttpClient.setResponseTimeout(15000);
		// No request exists yet at this point; false asks that requests already running not be
		// interrupted.
		mHttpClient.cancelAllRequests(false);
	}

	/**
	 * Issues a GET with the params as the query and adds no user credentials.
	 */
	public static <T> void doGet(String url, RequestParams request,
			BaseJsonHttpResponseHandler<T> _handler) {
		mHttpClient.get(url, request, _handler);
	}

	public static <T> void doGet(Context mContext, String url, RequestParams request,
				  			     JsonHttpResponseHandler _handler) {
		mHttpClient.get(url, request, _handler);
	}
	
	/**
	 * Adds credentials as form fields only when a request object exists. userId is skipped when it
	 * is 0, and sessionId when it is null or empty, so a logged-out user sends neither. With a
	 * null request the POST still goes out, with no params.
	 */
	public static <T> void doPost(String url, RequestParams request,
			BaseJsonHttpResponseHandler<T> _handler) {

		if(request != null) {

			int userId = UserPreferences.getInstance(
					KuaiqiangApplication.getInstance()).getUserId();

			String token= UserPreferences.getInstance(
					KuaiqiangApplication.getInstance()).getSessionId();

			if(userId !=0 ) {
				request.put("userId", userId);
			}

			if(!TextUtils.isEmpty(token)) {
				request.put("sessionId", token);
			}
		}

        AppLog.i("doPost.request="+request);
		mHttpClient.post(url, request, _handler);
	}
	
	/**
	 * Unlike the generic doPost, this one checks the network first and sends the credentials as
	 * headers instead of params.
	 */
	public static void doPost(String url, RequestParams request,
							  JsonHttpResponseHandler _handler) {
		AppLog.i("doPost.url="+url+","+request.toString());
		if(!ConnectityUtils.isNetworkConnected(KuaiqiangApplication.getInstance())){
			ToastManager.showToast("网络未连接，请打开您的网络连接");
			// Returns without calling the handler, so the caller gets no success or failure
			// callback when offline; only the toast tells the user.
			return;
		}
		int userId = UserPreferences.getInstance(
				KuaiqiangApplication.getInstance()).getUserId();

		String token= UserPreferences.getInstance(
				KuaiqiangApplication.getInstance()).getSessionId();

		// userId is sent even when it is 0, and both headers stay on the shared client after this
		// call.
		mHttpClient.addHeader("userId",String.valueOf(userId));
		mHttpClient.addHeader("token",token);
		mHttpClient.post(url, request, _handler);
	}

	// Sends the params serialized as a JSON body, with user id and token as headers.
	public static void doPostBody(Context context,String url, RequestParams request,
							  JsonHttpResponseHandler _handler) {

		if(!ConnectityUtils.isNetworkConnected(KuaiqiangApplication.getInstance())){
			ToastManager.showToast("网络未连接，请打开您的网络连接");
			return;
		}
		int userId = UserPreferences.getInstance(
				KuaiqiangApplication.getInstance()).getUserId();

		String token= UserPreferences.getInstance(
				KuaiqiangApplication.getInstance()).getSessionId();

		Gson gson = new Gson();

		StringEntity entity = null;
		try {
			// Gson serializes the RequestParams object by reflection over its fields, so the
			// body's shape follows that class's internal fields rather than a flat map of the
			// values that were put.
			entity = new StringEntity(gson.toJson(request), "utf-8");

			mHttpClient.addHeader("userId", String.valueOf(userId));
			mHttpClient.addHeader("token",token);
			// platform is set only on this path; like the other headers, it remains on the client
			// for later calls.
			mHttpClient.addHeader("platform","android");

			// Passing the Context links the request to it, so cancelPressed with the same Context
			// can cancel it.
			mHttpClient.post(context,url, entity, "application/json;charset=UTF-8",
					_handler);

		} catch (UnsupportedEncodingException e) {
			// On an encoding failure nothing is sent and the handler is never called.
			Log.e("doPostBody",e.toString());
		}
	}

	/**
	 * Cancels requests started with this Context, such as those from doPostBody; true lets
	 * requests that are already running be interrupted.
	 */
	public static void cancelPressed(Context context) {
		mHttpClient.cancelRequests(context, true);
	}
	
	public static AsyncHttpClient getHttpClient(){
		return mHttpClient;
	}

}
