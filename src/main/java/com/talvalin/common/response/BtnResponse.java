/*
 * Carries the shared response fields plus the list of home-page channel icon models.
 */
package com.talvalin.common.response;

import java.util.List;
import com.talvalin.common.bean.PictureAndTextBtnModel;

/**
 * 首页频道图标列表的返回
 */
public class BtnResponse extends BaseResponse {

	private List<PictureAndTextBtnModel> result;

	public List<PictureAndTextBtnModel> getResult() {
		return result;
	}

}
