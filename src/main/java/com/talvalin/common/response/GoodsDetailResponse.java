/*
 * Carries the shared response fields plus one GoodsDetailResult for an activity detail page.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.goods.GoodsDetailResult;

/**
 * 活动详情的返回
 */
public class GoodsDetailResponse extends BaseResponse {

	private GoodsDetailResult result;

	public GoodsDetailResult getResult() {
		return result;
	}

}
