/*
 * Returns a new DisplayImageOptions on each call, built from one resource id for every placeholder
 * state and a disk-cache flag.
 */
package com.talvalin.common.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 界面辅助方法
 */
public class UIHelper {

	/**
	 * 图片加载选项：加载中、地址为空、加载失败都显示 resId，内存缓存，cacheOnDisk 决定是否缓存到磁盘
	 */
	public static DisplayImageOptions buildDisplayImageOptions(int resId, boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.build();
	}
}
