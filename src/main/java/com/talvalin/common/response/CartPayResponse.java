/*
 * Carries the shared response fields plus one CartPayResult, which CartPayActivity parses with
 * Gson and renders.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.cart.CartPayResult;

/**
 * 结算信息的返回
 */
public class CartPayResponse extends BaseResponse {

	private CartPayResult result;

	public CartPayResult getResult() {
		return result;
	}

}
