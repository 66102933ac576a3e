/*
 * One row of the activity list. Percentage and current and remaining counts come as strings, while
 * price, double flag and type are ints, so callers convert before comparing or summing. Only
 * periods and needNumber are Integer and may be null.
 */
package com.talvalin.common.bean.goods;

/**
 * 活动列表中的一项
 */
public class ListActiveModel {

	/** 活动ID */
	private String activeId;
	/** 活动期数 */
	private Integer periods;
	/** 标题 */
	private String title;
	/** 商品图片 */
	private String imgUrl;
	/** 所需次数 */
	private Integer needNumber;
	/** 进度百分比 */
	private String percent;
	/** 当前次数 */
	private String currentNumber;
	/** 剩余次数 */
	private String remainNumber;
	/** 单价 */
	private int singlePrice;
	/** 是否翻倍，1为是 */
	private int isDouble;
	/** 活动类型 */
	private int activeType;

	public String getActiveId() {
		return activeId;
	}

	public Integer getPeriods() {
		return periods;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Integer getNeedNumber() {
		return needNumber;
	}

	public String getPercent() {
		return percent;
	}

	public String getCurrentNumber() {
		return currentNumber;
	}

	public String getRemainNumber() {
		return remainNumber;
	}

	public int getSinglePrice() {
		return singlePrice;
	}

	/**
	 * Any value other than 1 means not doubled.
	 */
	public int getIsDouble() {
		return isDouble;
	}

	public int getActiveType() {
		return activeType;
	}

}
