/*
 * Mutable holder for one winner record of an activity period: nickname, winning number,
 * participation count, announcement time, user, activity and order ids, plus three status flags
 * kept as strings. Every getter returns its field as stored and every setter overwrites it, with
 * no validation or conversion, so a null set stays null.
 */
package com.talvalin.common.bean.user;

public class ActiveWinnerInfo {

	/**
	 * 昵称
	 */
	private String nickName;
	/**
	 * 获奖号码
	 */
	private String luckyNumber;
	/**
	 * 参与次数
	 */
	private Integer partNumber;
	/**
	 * 揭晓时间
	 */
	private String annTime;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 活动标题
	 */
	private String title;
	/**
	 * 是否已发货
	 */
	private String isship;
	/**
	 * 活动ID
	 */
	private Integer activeId;
	/**
	 * 活动期数
	 */
	private Integer periods;
	
	/**
	 * 订单ID
	 */
	private Integer orderId;
	/**
	 * 收货地址是否已确认
	 */
	private String isConfirmUseraddr;
	/**
	 * 是否已确认收货
	 */
	private String isConfirmRecive;
	
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLuckyNumber() {
		return luckyNumber;
	}

	public void setLuckyNumber(String luckyNumber) {
		this.luckyNumber = luckyNumber;
	}

	/**
	 * Returns the boxed Integer; unboxing it into an int throws NullPointerException when it was
	 * never set.
	 */
	public Integer getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(Integer partNumber) {
		this.partNumber = partNumber;
	}

	public String getAnnTime() {
		return annTime;
	}

	public void setAnnTime(String annTime) {
		this.annTime = annTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The shipping status is a raw String that this class never interprets, so callers compare the
	 * exact stored value themselves.
	 */
	public String getIsship() {
		return isship;
	}

	public void setIsship(String isship) {
		this.isship = isship;
	}

	public Integer getActiveId() {
		return activeId;
	}

	public void setActiveId(Integer activeId) {
		this.activeId = activeId;
	}

	/**
	 * The period is an Integer here, while UserDigRecord holds periods as a String, so moving the
	 * value between the two needs an explicit conversion.
	 */
	public Integer getPeriods() {
		return periods;
	}

	public void setPeriods(Integer periods) {
		this.periods = periods;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public String getIsConfirmUseraddr() {
		return isConfirmUseraddr;
	}

	public void setIsConfirmUseraddr(String isConfirmUseraddr) {
		this.isConfirmUseraddr = isConfirmUseraddr;
	}

	public String getIsConfirmRecive() {
		return isConfirmRecive;
	}

	public void setIsConfirmRecive(String isConfirmRecive) {
		this.isConfirmRecive = isConfirmRecive;
	}
	
}
