/*
 * Carries the shared response fields plus the user's list of UserAddressResult delivery addresses.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.user.address.UserAddressResult;

/**
 * 收货地址列表的返回
 */
public class UserAddressResultResponse extends BaseResponse {

	private List<UserAddressResult> result;

	public List<UserAddressResult> getResult() {
		return result;
	}

}
