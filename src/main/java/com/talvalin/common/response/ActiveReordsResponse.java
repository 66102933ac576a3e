/*
 * Carries the shared response fields plus the activity participation records as a list in result.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.goods.ActiveReordsResult;

/**
 * 活动参与记录的返回
 */
public class ActiveReordsResponse extends BaseResponse {

	private List<ActiveReordsResult> result;

	public List<ActiveReordsResult> getResult() {
		return result;
	}

}
