/*
 * Carries the shared response fields plus the list of MapiOrderCommentResult entries for the
 * order-showcase list.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.MapiOrderCommentResult;

/**
 * 晒单列表的返回
 */
public class MapiOrderCommentResultResponse extends BaseResponse {

	private List<MapiOrderCommentResult> result;

	public List<MapiOrderCommentResult> getResult() {
		return result;
	}

}
