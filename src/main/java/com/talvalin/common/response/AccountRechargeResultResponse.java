/*
 * Carries the shared response fields plus a list of recharge records, which stays null when
 * nothing fills it.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.user.recharge.AccountRechargeResult;

/**
 * 充值记录列表的返回
 */
public class AccountRechargeResultResponse extends BaseResponse {

	private List<AccountRechargeResult> result;

	public List<AccountRechargeResult> getResult() {
		return result;
	}

}
