/*
 * Checkout data: inherits the cart entries and total from CartResult and adds the usable red
 * packets, the red-packet deduction and the balance.
 */
package com.talvalin.common.bean.cart;

import java.util.List;

/**
 * 结算信息：购物车列表加上可用红包、红包抵扣和余额
 */
public class CartPayResult extends CartResult {

	/** 可用红包 */
	private List<MapiRedBagResult> redBagList;
	/** 红包抵扣快抢币 */
	private int redBagAmt;
	/** 余额 */
	private int balance;

	public List<MapiRedBagResult> getRedBagList() {
		return redBagList;
	}

	public int getRedBagAmt() {
		return redBagAmt;
	}

	public int getBalance() {
		return balance;
	}

}
