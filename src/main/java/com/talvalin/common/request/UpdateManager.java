/*
 * Fetches the channel icon list and the server's version settings, and acts on the replies in
 * async HTTP callbacks. The icon reply is cached as JSON, and the stored user data is cleared when
 * the server reports the user is not logged in. The version reply is compared with the installed
 * version code to show a forced or an optional update dialog. Confirming either dialog downloads
 * the APK on a background thread and then launches the package installer. Every dialog and the
 * installer use the static mActivity, so getInstance must be called with the current activity
 * before initVersion.
 */
package com.talvalin.common.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.talvalin.R;
import com.talvalin.common.base.KuaiqiangApplication;
import com.talvalin.common.bean.AppVersion;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.response.AppVersionResponse;
import com.talvalin.common.response.BtnResponse;
import com.talvalin.common.util.AppLog;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.DownloadManager;
import com.talvalin.common.util.PackageUtils;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.AlertView;
import com.talvalin.ui.AppSettingActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdateManager {

	/**
	 * Shared across callers and created on the first getInstance call.
	 */
	public static UpdateManager instance;
	/**
	 * The callbacks read this when the reply arrives, so they use whichever activity most recently
	 * called getInstance.
	 */
	public static Activity mActivity;

	public static UpdateManager getInstance(Activity _activity) {
		// Replaced on every call, even when the existing instance is reused.
		mActivity = _activity;
		if (instance == null)
			instance = new UpdateManager();
		return instance;
	}

	// 处理 频道的Icon
	public void initIconBtnList(Context mContext) {
		RequestApi.doInitIcon(mContext, Settings.generateRequestUrl(RequestUrlDef.API_PINDAO_ICON), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode ,Header[] headers ,JSONObject response) {
				super.onSuccess(statusCode ,headers ,response);
				Gson gson = new Gson();
				BtnResponse res = gson.fromJson(response.toString(), BtnResponse.class);
				// Only the result part is re-serialized and cached, not the whole reply.
				String iconList = gson.toJson(res.getResult());
				DataCachePreference.getInstance(mActivity).setIconList(iconList);
				// The login flag is compared as the string "false"; any other value leaves the
				// stored user data alone.
				if ("false".equals(res.getIsLogin())) {
					UserPreferences.getInstance(mActivity).clear();
				}
			}
		});

	}

	// 获取服务器端版本更新配置信息
	public void initVersion(Context context) {
		RequestApi.doAppVersion(context, Settings.generateRequestUrl(RequestUrlDef.API_APPVERSION), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode ,Header[] headers ,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Gson gson = new Gson();
				AppVersionResponse res = gson.fromJson(response.toString(), AppVersionResponse.class);
				AppLog.d("UpdateManager", "UpdateManager response =" + response.toString());
				// Only code "00" is handled; any other code is dropped without feedback.
				if ("00".equals(res.getCode())) {
					final AppVersion appVersion = res.getResult();
					Log.e("===version", " jk.minVersion="
							+ appVersion.getMinVersionCode() + "  version="
							+ appVersion.getVersionCode());
					int installAppVersion = PackageUtils
							.getCurrentVersion(KuaiqiangApplication
									.getInstance());
					Log.e("===version", "installAppVersion:" + installAppVersion);
					// Example: installed 5, server versionCode 7, minVersionCode 6 gives the
					// forced dialog; minVersionCode 5 gives the optional one; versionCode 5 or
					// lower gives no dialog.
					if (appVersion.getVersionCode() > installAppVersion) {
						if (appVersion.getMinVersionCode() > installAppVersion) {
							forceUpdate(appVersion.getAndroidDownloadUrl());
						} else {
							update(appVersion.getAndroidDownloadUrl());
						}
					} else {
						// The "already latest" toast appears only when the check was started from
						// AppSettingActivity, so background checks stay silent.
						if (mActivity != null
								&& (mActivity instanceof AppSettingActivity)) {
							ToastManager.showToast("已经是最新版本");
						}
					}

				}
			}
		});
	}

	// 强制更新
	private static void forceUpdate(final String downloadUrl) {
		// Not cancelable, so the user must pick Exit, which clears the user preferences and exits
		// the app, or Update.
		new AlertView.Builder(mActivity).setCancelable(false).setTitle("提示")
				.setMessage(R.string.force_update).setNegativeButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog ,int which) {
						UserPreferences.getInstance(KuaiqiangApplication.getInstance()).clear();
						AppManager.getAppManager().AppExit(mActivity);
					}
				}).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog ,int which) {
						downloadNewApk(downloadUrl);
					}
				}).create().show();
	}

	// 提示更新
	private static void update(final String downloadUrl) {
		// Cancelable, and Cancel does nothing, so the app keeps running on the old version.
		new AlertView.Builder(mActivity).setCancelable(true).setTitle("提示").setMessage(R.string.version_update)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog ,int which) {

					}
				}).setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog ,int which) {
						downloadNewApk(downloadUrl);
					}
				}).create().show();

	}

	private static void downloadNewApk(final String downloadUrl) {
		// Blocks input with a horizontal progress dialog; the same dialog is handed to
		// getFileFromServer.
		final ProgressDialog dialog = new ProgressDialog(mActivity);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMessage("正在下载更新");
		dialog.show();
		// The download and the wait run off the UI thread; any exception is printed, and the
		// dialog is still dismissed.
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownloadManager.getFileFromServer(downloadUrl ,dialog);
					// Waits three seconds after the download returns, before starting the
					// installer.
					sleep(3000);
					installApk(file);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}.start();
	}

	// 安装新版本
	private static void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}
}
