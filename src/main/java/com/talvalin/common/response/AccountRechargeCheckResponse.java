/*
 * Holds the shared code, message and login fields plus one AccountRechargeResult for a recharge
 * payment check.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.user.recharge.AccountRechargeResult;

/**
 * 充值支付结果查询的返回
 */
public class AccountRechargeCheckResponse extends BaseResponse {

	private AccountRechargeResult result;

	public AccountRechargeResult getResult() {
		return result;
	}

}
