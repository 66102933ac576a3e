/*
 * Holds four Chinese display strings as constants, each value equal to its own comment text.
 */
package com.talvalin.common.data;

public class ProtocalDef {
	/**
	 * 常见问题
	 */
	public static final String QUESTION = "常见问题";
	/**
	 * 分类列表
	 */
	public static final String CATEGORY = "分类列表";
	/**
	 * 十元专区
	 */
	public static final String TENYUAN = "十元专区";
	/**
	 * 充值
	 */
	public static final String RECHARGE = "充值";
	
}
