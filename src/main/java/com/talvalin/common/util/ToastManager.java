/*
 * Shows short toasts on the application context, running the work directly on the main thread or
 * posting it there from other threads. The last toast is kept in a static field so showToastNow
 * can cancel it before showing the next.
 */
package com.talvalin.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.talvalin.common.base.KuaiqiangApplication;

/**
 * 全局 Toast，可在任意线程调用，在主线程显示
 */
public class ToastManager {

	private static Toast mToast;

	public static void showToast(String msg) {
		show(msg, false);
	}

	/**
	 * 先取消正在显示的 Toast，再立即显示
	 */
	public static void showToastNow(String msg) {
		show(msg, true);
	}

	private static void show(final String msg, final boolean cancelCurrent) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (cancelCurrent && mToast != null) {
					mToast.cancel();
				}
				mToast = Toast.makeText(KuaiqiangApplication.getInstance(), msg, Toast.LENGTH_SHORT);
				mToast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
