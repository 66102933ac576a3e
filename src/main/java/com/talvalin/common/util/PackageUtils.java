/*
 * Reads versionCode and versionName of the running package through PackageManager, falling back to
 * 0 or an empty string when the lookup throws NameNotFoundException.
 */
package com.talvalin.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 当前安装包的版本信息
 */
public class PackageUtils {

	/**
	 * versionCode，读取失败时为 0
	 */
	public static int getCurrentVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * versionName，读取失败时为空字符串
	 */
	public static String getCurrrentVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 requests only the basic PackageInfo fields, which include both version
			// values.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
