/*
 * Carries the shared response fields plus a single ActiveWinnerInfo for an announced result.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.user.ActiveWinnerInfo;

/**
 * 揭晓结果的返回
 */
public class ActiveWinnerInfoResponse extends BaseResponse {

	private ActiveWinnerInfo result;

	public ActiveWinnerInfo getResult() {
		return result;
	}

}
