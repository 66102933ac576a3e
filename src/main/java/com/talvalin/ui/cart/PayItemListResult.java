/*
 * Holds one purchased line of a payment result: the prize id and title, the item number, the
 * period, the assigned numbers and the order id, with plain getters and setters. It is
 * Serializable so that PayResult can carry a list of these through an Intent. The fixed
 * serialVersionUID keeps stored forms readable as long as it stays unchanged.
 */
package com.talvalin.ui.cart;

import java.io.Serializable;
import java.util.List;

public class PayItemListResult implements Serializable {
	private static final long serialVersionUID = -5961425800022999946L;
	private Integer activeId;//	奖品ID
	private String title;//	奖品名称
	private String itemSku;//	夺宝编号
	private Integer periods;//	参与期号
	/**
	 * CartPayResultAdapter uses the size of this list as the participation count and shows at most
	 * five of its entries, so it must not be null when a row is bound.
	 */
	private List<String> luckNumber;
	private Integer orderId;
	
	public Integer getActiveId() {
		return activeId;
	}
	public void setActiveId(Integer activeId) {
		this.activeId = activeId;
	}
	public String getItemSku() {
		return itemSku;
	}
	public void setItemSku(String itemSku) {
		this.itemSku = itemSku;
	}
	public Integer getPeriods() {
		return periods;
	}
	public void setPeriods(Integer periods) {
		this.periods = periods;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public List<String> getLuckNumber() {
		return luckNumber;
	}
	public void setLuckNumber(List<String> luckNumber) {
		this.luckNumber = luckNumber;
	}
	public Integer getOrderId() {
		return orderId;
	}
	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

}
