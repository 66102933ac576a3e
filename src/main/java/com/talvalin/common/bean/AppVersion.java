/*
 * Version-update settings with the newest and the lowest usable version codes and the download
 * address, read through getters only.
 */
package com.talvalin.common.bean;

/**
 * 版本更新配置
 */
public class AppVersion {

	/** 最新版本号 */
	private int versionCode;
	/** 最低可用版本号 */
	private int minVersionCode;
	/** 下载地址 */
	private String androidDownloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public String getAndroidDownloadUrl() {
		return androidDownloadUrl;
	}

}
