/*
 * Payment callback result that carries only the prepay id as a string.
 */
package com.talvalin.common.bean.cart;

/**
 * 微信支付回调结果
 */
public class WxPayResult {

	/** 预支付ID */
	private String prepayId;

	public String getPrepayId() {
		return prepayId;
	}

}
