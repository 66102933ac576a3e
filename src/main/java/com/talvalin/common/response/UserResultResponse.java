/*
 * Carries the shared response fields plus one UserResult for user information.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.user.UserResult;

/**
 * 用户信息的返回
 */
public class UserResultResponse extends BaseResponse {

	private UserResult result;

	public UserResult getResult() {
		return result;
	}

}
