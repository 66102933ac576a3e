/*
 * Carries the shared response fields plus the list of UserDigRecord entries for the user.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.user.UserDigRecord;

/**
 * 用户快抢记录的返回
 */
public class UserDigRecordResponse extends BaseResponse {

	private List<UserDigRecord> result;

	public List<UserDigRecord> getResult() {
		return result;
	}

}
