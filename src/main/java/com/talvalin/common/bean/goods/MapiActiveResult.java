/*
 * Latest issue of an activity: the highest issue number and the issue itself, both Integer and
 * possibly null.
 */
package com.talvalin.common.bean.goods;

/**
 * 最新一期活动
 */
public class MapiActiveResult {

	/** 最大期数 */
	private Integer maxPeriod;
	/** 活动期数 */
	private Integer periods;

	public Integer getMaxPeriod() {
		return maxPeriod;
	}

	public Integer getPeriods() {
		return periods;
	}

}
