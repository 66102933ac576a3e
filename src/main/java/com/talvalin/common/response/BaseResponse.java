/*
 * Holds the string fields shared by the response classes that extend it, each of which adds its
 * own result field.
 */
package com.talvalin.common.response;

/**
 * 接口返回的公共部分：code为"00"表示成功，isLogin为"false"表示登录已失效
 */
public class BaseResponse {

	/** 返回码 */
	private String code;
	/** 提示信息 */
	private String message;
	/** 是否登录 */
	private String isLogin;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getIsLogin() {
		return isLogin;
	}

}
