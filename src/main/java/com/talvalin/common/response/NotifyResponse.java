/*
 * Carries the shared response fields plus the list of Notify announcements.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.Notify;

/**
 * 公告列表的返回
 */
public class NotifyResponse extends BaseResponse {

	private List<Notify> result;

	public List<Notify> getResult() {
		return result;
	}

}
