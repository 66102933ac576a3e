/*
 * Serializable red packet with id, name, usage rule, amount, days left and validity window, plus a
 * writable selected flag. Days left and dates are kept as strings.
 */
package com.talvalin.common.bean.cart;

import java.io.Serializable;

/**
 * 红包
 */
public class MapiRedBagResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 红包ID */
	private int id;
	/** 红包名称 */
	private String title;
	/** 使用条件 */
	private String rule;
	/** 红包金额 */
	private Integer amount;
	/** 剩余天数 */
	private String lessDay;
	/** 开始时间 */
	private String startTime;
	/** 结束时间 */
	private String endTime;
	/** 是否选中 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getRule() {
		return rule;
	}

	public Integer getAmount() {
		return amount;
	}

	public String getLessDay() {
		return lessDay;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * The only setter; it changes this object and nothing else.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
