/*
 * Recharge record with type, amount, time, paid flag and callback string; amount and time are
 * strings.
 */
package com.talvalin.common.bean.user.recharge;

/**
 * 充值记录
 */
public class AccountRechargeResult {

	/** 充值方式 */
	private String rechargeType;
	/** 充值金额 */
	private String rechargeAmount;
	/** 充值时间 */
	private String createTime;
	/** 是否已付款，1为已付款 */
	private int isPay;
	/** 回调：cz为充值，kq?redBagId&<id>为订单支付 */
	private String callback;

	public String getRechargeType() {
		return rechargeType;
	}

	public String getRechargeAmount() {
		return rechargeAmount;
	}

	public String getCreateTime() {
		return createTime;
	}

	/**
	 * Any value other than 1 means unpaid.
	 */
	public int getIsPay() {
		return isPay;
	}

	public String getCallback() {
		return callback;
	}

}
