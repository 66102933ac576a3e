/*
 * Result of adding to the cart, holding the cart's item count, which is null when absent.
 */
package com.talvalin.common.bean.cart;

/**
 * 加入购物车的结果
 */
public class AddCartResult {

	/** 购物车中商品数量 */
	private Integer number;

	public Integer getNumber() {
		return number;
	}

}
