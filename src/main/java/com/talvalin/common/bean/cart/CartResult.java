/*
 * Cart list with its entries in info and the total in amt; both may be null.
 */
package com.talvalin.common.bean.cart;

import java.util.List;

/**
 * 购物车列表
 */
public class CartResult {

	/** 购物车项 */
	private List<CartItemListResult> info;
	/** 合计快抢币 */
	private Integer amt;

	public List<CartItemListResult> getInfo() {
		return info;
	}

	public Integer getAmt() {
		return amt;
	}

}
