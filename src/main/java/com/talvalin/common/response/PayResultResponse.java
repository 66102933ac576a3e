/*
 * Carries the shared response fields plus one PayResult, which CartPayActivity passes to the
 * result screen.
 */
package com.talvalin.common.response;

import com.talvalin.ui.cart.PayResult;

/**
 * 订单支付提交的返回
 */
public class PayResultResponse extends BaseResponse {

	private PayResult result;

	public PayResult getResult() {
		return result;
	}

}
