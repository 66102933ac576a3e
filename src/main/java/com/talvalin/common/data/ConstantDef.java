/*
 * Shared constant table of two Handler message codes, three Intent extra keys and one request
 * code, all compile-time constants inlined into callers.
 */
package com.talvalin.common.data;

public class ConstantDef {

	//Handler消息
	public static final int Handler_NewMainExit = 20000;//NewMain退出
	public static final int Handler_ConnectionConflict = 20001;//连接冲突
	//请求参数
	public static final String INTENT_EXTRA_TITLE = "intent_extra_title";
	public static final String INTENT_EXTRA_URL = "intent_extra_url";
	public static final String INTENT_EXTRA_OBJECT = "intent_extra_object";
	
	//请求码
	public static final int REQUEST_CODE_LOGIN = 10016;
	
}
