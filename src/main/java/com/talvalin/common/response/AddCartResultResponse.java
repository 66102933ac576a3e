/*
 * Carries the shared response fields plus one AddCartResult for add-to-cart and cart-count calls.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.cart.AddCartResult;

/**
 * 加入购物车和购物车数量的返回
 */
public class AddCartResultResponse extends BaseResponse {

	private AddCartResult result;

	public AddCartResult getResult() {
		return result;
	}

}
