/*
 * Carries the shared response fields plus one AppVersion holding the update configuration.
 */
package com.talvalin.common.response;

import com.talvalin.common.bean.AppVersion;

/**
 * 版本更新配置的返回
 */
public class AppVersionResponse extends BaseResponse {

	private AppVersion result;

	public AppVersion getResult() {
		return result;
	}

}
