/*
 * Debug screen that only shows the test layout; goToThisActivity starts it from a given activity
 * with an explicit intent, and as a BaseActivity it is registered with AppManager when created.
 */
package com.talvalin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talvalin.common.base.BaseActivity;

/**
 * 测试页（仅 SplashActivity 的调试入口）
 */
public class TestActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
	}

	public static void goToThisActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, TestActivity.class);
		activity.startActivity(intent);
	}
}
