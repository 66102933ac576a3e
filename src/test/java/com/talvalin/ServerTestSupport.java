package com.talvalin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.google.gson.Gson;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.HttpsHelper;
import com.talvalin.common.request.LoginCallback;
import com.talvalin.common.request.RequestUrlDef;
import com.talvalin.common.response.UserLoginResponse;

import com.talvalin.common.request.SettingHostEnums;
import com.talvalin.common.util.AppManager;
import com.talvalin.stub.ShopServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * 测试共用的替身服务器：第一次调用时启动（每个 Robolectric 沙箱一次），并把 api、ssl、pay、webview
 * 四个域名指向它。须在任何界面启动、RequestUrlDef 首次加载之前调用（例如在 @Before 里）。
 */
public class ServerTestSupport {

	private static ShopServer server;

	public static synchronized ShopServer server() {
		if (server == null) {
			ShopServer started = new ShopServer();
			String base;
			try {
				base = started.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			SettingHostEnums.host_api_online.setDomain(base);
			SettingHostEnums.host_ssl_online.setDomain(base);
			SettingHostEnums.host_pay_online.setDomain(base);
			SettingHostEnums.host_webview_online.setDomain(base);
			server = started;
		}
		return server;
	}

	/**
	 * A fresh start for each test: the server's seed state, and no app singleton left over from
	 * the previous test's Application (the app keeps one Application per process).
	 */
	public static ShopServer freshStart() {
		ShopServer s = server();
		s.reset();
		AppManager.getAppManager().finishAllActivity();
		clearStatic("com.talvalin.common.preference.UserPreferences", "mInstance");
		clearStatic("com.talvalin.common.preference.DataCachePreference", "mInstatnce");
		clearStatic("com.talvalin.common.request.UpdateManager", "instance");
		return s;
	}

	/**
	 * For each test's end: closes the test's windows. Other threads go on posting to the main
	 * looper after the test (the SMS code countdowns, the banners' page timers, image loads,
	 * answers). On an open window what they post lays an old screen out while Robolectric sets up
	 * the next test, before its Application exists, and that throws.
	 */
	public static void closeScreens() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View window : windows.getWindowViews()) { // a copy, so removing is safe
			windows.removeView(window, true);
		}
	}

	private static void clearStatic(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs a user in as LoginActivity does (the ssl login, then UserPreferences.setUserModel) and
	 * returns the stored user id.
	 */
	public static int logIn(String phone, String password) {
		final Context app = RuntimeEnvironment.getApplication();
		HttpsHelper.login(app, RequestUrlDef.API_SSL_LOGIN, phone, password, new LoginCallback() {
			@Override
			public void login(String body) {
				UserLoginResponse response = new Gson().fromJson(body, UserLoginResponse.class);
				if ("00".equals(response.getCode())) {
					UserPreferences.getInstance(app).setUserModel(response.getResult());
				}
			}
		});
		return UserPreferences.getInstance(app).getUserId();
	}

	/** Whether the screen shows BaseActivity's loading view */
	public static boolean loading(Activity screen) {
		return screen.findViewById(R.id.loading_layout) != null;
	}

	/** Runs the main looper (where async-http answers arrive) until the condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		fail("timed out waiting for " + what);
	}
}
