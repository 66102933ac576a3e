/*
 * Settings screen that shows the app's version name and current cache size, and routes taps on
 * five rows through one click handler keyed by view id. Two rows open web pages for common
 * questions and about-us, and one asks UpdateManager to check the version. One row clears the
 * image and app caches in a background task, then resets the size label. The exit row asks for
 * confirmation, then clears stored user preferences, closes every activity and opens the login
 * screen. onCreate must run initView before initData, because initData writes to a label that
 * initView looks up.
 */
package com.talvalin.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.custom.view.MyRelativeLayout;
import com.custom.view.MyTextView;
import com.talvalin.R;
import com.talvalin.common.base.BaseActivity;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.request.Settings;
import com.talvalin.common.request.UpdateManager;
import com.talvalin.common.util.AppManager;
import com.talvalin.common.util.FileUtils;
import com.talvalin.common.util.PackageUtils;
import com.talvalin.common.util.ToastManager;
import com.talvalin.common.view.AlertView;
import com.talvalin.ui.login.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 系统设置界面
 * 
 *
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each of these rows uses this activity as its click listener, so onClick tells them apart by
	 * view id.
	 */
	private MyRelativeLayout layoutQuestion;
	private MyRelativeLayout layoutUpdate;
	private MyRelativeLayout layoutAbout;
	private MyRelativeLayout layoutClear;
	private MyRelativeLayout layoutExit;
	
	private MyTextView tvVersion;
	private MyTextView tvCacheSize;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_setting);
		initView();
		initData();
	}

	private void initView() {
		
		setTitleName("设置");
		
		// The left title button hands this activity to AppManager.finishActivity rather than
		// calling finish itself.
		setLButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(mActivity);
			}
		});
		
		layoutQuestion   = (MyRelativeLayout)findViewById(R.id.layout_question);
		layoutUpdate     = (MyRelativeLayout)findViewById(R.id.layout_update);
		layoutAbout      = (MyRelativeLayout)findViewById(R.id.layout_about);
		layoutClear      = (MyRelativeLayout)findViewById(R.id.layout_clear);
		layoutExit       = (MyRelativeLayout)findViewById(R.id.layout_exit);
		layoutQuestion.setOnClickListener(this);
		layoutUpdate.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutExit.setOnClickListener(this);
		
		// 获取当前版本名称
        tvVersion = (MyTextView)findViewById(R.id.tv_version);
		// The version name comes from PackageUtils for the current context and is shown as-is.
		String versionName = PackageUtils.getCurrrentVersionName(mContext);
		tvVersion.setText(versionName);
		
		// 缓存大小
		tvCacheSize = (MyTextView)findViewById(R.id.tv_cache_size);
	}

	private void initData() {
		// 缓存大小
		try {
			// If computing the total cache size throws, the stack trace is printed and the label
			// keeps whatever text the layout gave it.
			tvCacheSize.setText(FileUtils.getTotalCacheSize(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开本页面
	 * 
	 * @param activity
	 */
	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, AppSettingActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_question:
			WebViewActivity.goToThisActivity(mActivity, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_QUESTION), "常见问题");
			break;
		case R.id.layout_update:
			// The update check is delegated entirely to the UpdateManager instance; this screen
			// shows nothing itself.
			UpdateManager.getInstance(mActivity).initVersion(mContext);
			break;
		case R.id.layout_about:
			WebViewActivity.goToThisActivity(mActivity, Settings.generateRequestUrl(RequestUrlDef.WEB_VIEW_ABOUT), "关于我们");
			break;
		case R.id.layout_clear:
			// A new task is made on every tap, because an AsyncTask instance can be executed only
			// once.
			new ClearCacheTask().execute();//开始缓存清理
			break;
		case R.id.layout_exit:
			new AlertView.Builder(this).setCancelable(true).setTitle("提示")
				.setMessage("确定要退出账号？")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// User preferences are cleared before activities are finished, so the
						// login screen started next sees no stored user.
						UserPreferences.getInstance(mContext).clear();
						AppManager.getAppManager().finishAllActivity();
						//跳转到登录页面
						LoginActivity.goToThisActivity(mActivity);
					}
				}).create().show();
			break;
		}
	}
	
	/**
	 * 清理缓存
	 * 
	 *
	 */
	public class ClearCacheTask extends AsyncTask<Void, Void, Void> {
		/**
		 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
		 * thread. The class is an inner class, so it reads mContext and tvCacheSize from the
		 * enclosing activity.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ToastManager.showToast("正在缓存清除!");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The disk and memory caches of the image loader are cleared, then FileUtils clears
			// the app's own cache files.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			FileUtils.clearAllCache(mContext);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The label is set straight to "0B" rather than recomputed with
			// FileUtils.getTotalCacheSize.
			tvCacheSize.setText("0B");
			ToastManager.showToast("缓存清除成功!");
		}
	}
}
