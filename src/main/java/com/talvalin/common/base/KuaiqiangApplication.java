/*
 * Application class that keeps its own instance in a static field and initialises the Universal
 * Image Loader singleton with default settings.
 */
package com.talvalin.common.base;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局实例，初始化图片加载
 */
public class KuaiqiangApplication extends Application {

	private static KuaiqiangApplication instance;

	public static KuaiqiangApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		// ImageLoader must be initialised before any image is displayed; doing it here covers
		// every activity.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
