/*
 * Carries the shared response fields plus the list of goods category models.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.goods.GoodsCategoryModel;

/**
 * 商品分类列表的返回
 */
public class GoodsCategoryResponse extends BaseResponse {

	private List<GoodsCategoryModel> result;

	public List<GoodsCategoryModel> getResult() {
		return result;
	}

}
