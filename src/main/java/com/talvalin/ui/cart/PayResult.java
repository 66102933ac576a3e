/*
 * Top-level payment result passed to CartPayResultActivity, holding the total item count, the
 * total part number and the per-item list. It is Serializable with a fixed serialVersionUID so it
 * can travel in an Intent extra.
 */
package com.talvalin.ui.cart;

import java.io.Serializable;
import java.util.List;

public class PayResult implements Serializable {
	private static final long serialVersionUID = 7259563564356384629L;
	
	//总物品数
	private Integer tCnt;
	//总夺宝次数
	private Integer partNumber;
	//具体夺宝物品
	List<PayItemListResult> info;
	
	public Integer gettCnt() {
		return tCnt;
	}
	public void settCnt(Integer tCnt) {
		this.tCnt = tCnt;
	}
	public Integer getPartNumber() {
		return partNumber;
	}
	public void setPartNumber(Integer partNumber) {
		this.partNumber = partNumber;
	}
	public List<PayItemListResult> getInfo() {
		return info;
	}
	public void setInfo(List<PayItemListResult> info) {
		this.info = info;
	}

}
