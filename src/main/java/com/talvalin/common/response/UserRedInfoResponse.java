/*
 * Carries the shared response fields plus one UserRedInfo describing the user's red packets.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.user.UserRedInfo;

/**
 * 用户红包信息的返回
 */
public class UserRedInfoResponse extends BaseResponse {

	private UserRedInfo result;

	public UserRedInfo getResult() {
		return result;
	}

}
