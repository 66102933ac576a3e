/*
 * Carries the shared response fields, a list of ListActiveModel entries and a boxed total count,
 * null when absent.
 */
package com.talvalin.common.response;

import java.util.List;

import com.talvalin.common.bean.goods.ListActiveModel;

/**
 * 活动列表的返回，count为总条数
 */
public class GoodsListDetailResponse extends BaseResponse {

	private Integer count;
	private List<ListActiveModel> result;

	public Integer getCount() {
		return count;
	}

	public List<ListActiveModel> getResult() {
		return result;
	}

}
