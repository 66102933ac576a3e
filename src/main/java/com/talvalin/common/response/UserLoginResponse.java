/*
 * Carries the shared response fields plus the UserModel result of the account calls.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.UserModel;

/**
 * 登录、注册和重置密码的返回
 */
public class UserLoginResponse extends BaseResponse {

	private UserModel result;

	public UserModel getResult() {
		return result;
	}

}
