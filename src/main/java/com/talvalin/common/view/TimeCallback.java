/*
 * Single-method listener that the countdown view calls when its time reaches zero.
 */
package com.talvalin.common.view;

public interface TimeCallback {
	/**
	 * 当倒计时结束时会调用
	 */
	public void callback();
}
