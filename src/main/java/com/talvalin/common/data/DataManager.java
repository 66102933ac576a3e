/*
 * Process-wide static holder for where to go when an activity is re-entered; releaseAll resets the
 * three fields to their initial values.
 */
package com.talvalin.common.data;

public class DataManager {
	
	//重新进入这个Activity的参数变量
	public static String TargetActivity = "";//目标Activity
	/**
	 * -1 means no tab index, and releaseAll restores this same value.
	 */
	public static int TargetActivityTabIndex = -1;//目标Activity的页签索引
	public static String TargetParams = "";//目标Activity的需传参数
	
    /**
     * 释放所有资源
     */
    public static void releaseAll() {
        try {
        	TargetActivity = "";
        	TargetActivityTabIndex = -1;
        	TargetParams = "";
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
}
