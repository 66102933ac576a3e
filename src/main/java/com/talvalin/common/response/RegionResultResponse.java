/*
 * Carries the shared response fields plus the list of RegionResult entries for region selection.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.user.address.RegionResult;

/**
 * 地区列表的返回
 */
public class RegionResultResponse extends BaseResponse {

	private List<RegionResult> result;

	public List<RegionResult> getResult() {
		return result;
	}

}
