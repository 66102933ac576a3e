/*
 * Forwards messages to android.util.Log, using the fixed tag for the one-argument e and i and the
 * caller's tag otherwise.
 */
package com.talvalin.common.util;

import android.util.Log;

/**
 * 日志工具，包装 android.util.Log
 */
public class AppLog {

	private static final String TAG = "kuaiqiang";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
