/*
 * Result of the detail request: the activity detail, the latest issue, whether the address is
 * confirmed and a status label.
 */
package com.talvalin.common.bean.goods;

/**
 * 活动详情接口的结果
 */
public class GoodsDetailResult {

	/** 活动详情 */
	private ActiveDetailModel item;
	/** 最新一期 */
	private MapiActiveResult latestActive;
	/** 是否已确认地址，N为未确认 */
	private String confirmAddress;
	/** 状态名称 */
	private String statusLabel;

	public ActiveDetailModel getItem() {
		return item;
	}

	public MapiActiveResult getLatestActive() {
		return latestActive;
	}

	/**
	 * A string flag rather than a boolean, so callers compare the text.
	 */
	public String getConfirmAddress() {
		return confirmAddress;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

}
