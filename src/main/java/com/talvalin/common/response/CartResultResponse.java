/*
 * Carries the shared response fields plus one CartResult for the cart list.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.cart.CartResult;

/**
 * 购物车列表的返回
 */
public class CartResultResponse extends BaseResponse {

	private CartResult result;

	public CartResult getResult() {
		return result;
	}

}
