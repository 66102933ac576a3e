/*
 * Carries the shared response fields plus the list of carousel Ad entries.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.Ad;

/**
 * 广告轮播列表的返回
 */
public class AdResponse extends BaseResponse {

	private List<Ad> result;

	public List<Ad> getResult() {
		return result;
	}

}
