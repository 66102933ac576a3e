package com.talvalin.ui.me.recharge;

/**
 * 充值金额点击回调
 * 
 */
public abstract class ReChargeCallback {
	
	/**
	 * 点击回调
	 * @param isEditor 点击的是否是编辑框
	 * @param id id
	 */
	abstract void callback(boolean isEditor, int id);
	
}
