/*
 * Mutable record of one user's participation in an activity period, combining activity, item,
 * count and order details with an optional nested ActiveWinnerInfo for the drawn result. All
 * accessors read or write their field directly without checks. isActDead is the only field with an
 * initializer, so it reads false rather than null until set, while every other field starts as
 * null.
 */
package com.talvalin.common.bean.user;

public class UserDigRecord {
	
	/**
	 * 活动ID
	 */
	private Integer activeId;
	/**
	 * 活动期数
	 */
	private String periods;
	/**
	 * 用户ID
	 */
	private String userId;
	/**
	 * 中奖号码
	 */
	private String luckyNumber;
	/**
	 * 商品名称
	 */
	private String itemTitle;
	/**
	 * 商品图片
	 */
	private String imgUrl;
	/**
	 * 参与次数
	 */
	private Integer partNumber;
	/**
	 * 所需次数
	 */
	private Integer needNumber;
	/**
	 * 当前次数
	 */
	private Integer currentNumber;
	/**
	 * 订单项目ID
	 */
	private String orderItemId;
	/**
	 * 订单评论ID
	 */
	private String orderCommentId;
	/**
	 * 是否已发货
	 */
	private String isship;
	/**
	 * 新的期数
	 */
	private String aperiods;
	/**
	 * 是否是截止下单
	 */
	private Boolean isActDead = false;
	/**
	 * 是否已经评论
	 */
	private String isComment;
	/**
	 * 是否已确认收货
	 */
	private String isConfirmRecive;
	/**
	 * 订单类型
	 */
	private String orderType;
	/**
	 * VIP活动ID
	 */
	private String vipActiveId;
	/**
	 * 开奖时间
	 */
	private String announcedTime;
	/**
	 * 获奖信息
	 */
	private ActiveWinnerInfo activeWinnerInfo;
	
	public String getVipActiveId() {
		return vipActiveId;
	}

	public void setVipActiveId(String vipActiveId) {
		this.vipActiveId = vipActiveId;
	}

	/**
	 * activeId is an Integer, while vipActiveId is a String, so the two ids cannot be compared
	 * without converting one of them.
	 */
	public Integer getActiveId() {
		return activeId;
	}

	public void setActiveId(Integer activeId) {
		this.activeId = activeId;
	}

	/**
	 * periods and aperiods are both Strings here, unlike the Integer periods in ActiveWinnerInfo.
	 */
	public String getPeriods() {
		return periods;
	}

	public void setPeriods(String periods) {
		this.periods = periods;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getLuckyNumber() {
		return luckyNumber;
	}

	public void setLuckyNumber(String luckyNumber) {
		this.luckyNumber = luckyNumber;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public Integer getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(Integer partNumber) {
		this.partNumber = partNumber;
	}

	/**
	 * needNumber and currentNumber are independent boxed values; nothing here relates them or
	 * checks currentNumber against needNumber, so any progress figure is computed by the caller.
	 */
	public Integer getNeedNumber() {
		return needNumber;
	}

	public void setNeedNumber(Integer needNumber) {
		this.needNumber = needNumber;
	}

	public Integer getCurrentNumber() {
		return currentNumber;
	}

	public void setCurrentNumber(Integer currentNumber) {
		this.currentNumber = currentNumber;
	}

	public String getOrderItemId() {
		return orderItemId;
	}

	public void setOrderItemId(String orderItemId) {
		this.orderItemId = orderItemId;
	}

	public String getOrderCommentId() {
		return orderCommentId;
	}

	public void setOrderCommentId(String orderCommentId) {
		this.orderCommentId = orderCommentId;
	}

	public String getIsship() {
		return isship;
	}

	public void setIsship(String isship) {
		this.isship = isship;
	}

	public String getAperiods() {
		return aperiods;
	}

	public void setAperiods(String aperiods) {
		this.aperiods = aperiods;
	}

	/**
	 * A new record returns false because of the field initializer, but setIsActDead(null) stores
	 * null, and unboxing that later throws NullPointerException.
	 */
	public Boolean getIsActDead() {
		return isActDead;
	}

	public void setIsActDead(Boolean isActDead) {
		this.isActDead = isActDead;
	}

	public String getIsComment() {
		return isComment;
	}

	public void setIsComment(String isComment) {
		this.isComment = isComment;
	}

	public String getIsConfirmRecive() {
		return isConfirmRecive;
	}

	public void setIsConfirmRecive(String isConfirmRecive) {
		this.isConfirmRecive = isConfirmRecive;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getAnnouncedTime() {
		return announcedTime;
	}

	public void setAnnouncedTime(String announcedTime) {
		this.announcedTime = announcedTime;
	}

	/**
	 * Returns the same nested object that was set, not a copy, so changes made through it show in
	 * this record; it is null until set.
	 */
	public ActiveWinnerInfo getActiveWinnerInfo() {
		return activeWinnerInfo;
	}

	public void setActiveWinnerInfo(ActiveWinnerInfo activeWinnerInfo) {
		this.activeWinnerInfo = activeWinnerInfo;
	}
	
}
