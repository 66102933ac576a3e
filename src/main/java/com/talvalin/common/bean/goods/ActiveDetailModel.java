/*
 * Activity detail: the item, its issue and images, progress and counts, price and type, times and
 * countdown, the winner's details and the current user's numbers. Numeric counts are Integer and
 * may be null, while progress and isDouble are primitives that default to 0 and false. The
 * countdown's hours, minutes and seconds are held as separate strings.
 */
package com.talvalin.common.bean.goods;

import java.util.List;

/**
 * 活动详情
 */
public class ActiveDetailModel {

	/** 活动ID */
	private Integer activeId;
	/** 活动期数 */
	private Integer periods;
	/** 活动名称 */
	private String activeName;
	/** 商品图片 */
	private List<String> imgUrls;
	/** 进度 */
	private int progress;
	/** 所需次数 */
	private Integer needNumber;
	/** 当前次数 */
	private Integer currentNumber;
	/** 单价 */
	private Integer singlePrice;
	/** 是否翻倍 */
	private boolean isDouble;
	/** 活动类型 */
	private String activeType;
	/** 开始时间 */
	private String startTime;
	/** 揭晓时间 */
	private String annTime;
	/** 倒计时小时 */
	private String hh;
	/** 倒计时分钟 */
	private String mm;
	/** 倒计时秒 */
	private String ss;
	/** 获得者ID */
	private String userId;
	/** 获得者昵称 */
	private String nickName;
	/** 获得者地区 */
	private String fromAddress;
	/** 获得者头像 */
	private String headImage;
	/** 幸运号 */
	private String luckyNumber;
	/** 获得者参与次数 */
	private Integer partNumber;
	/** 订单ID */
	private Integer orderId;
	/** 当前用户的参与号码 */
	private List<String> luckyNumbers;

	public Integer getActiveId() {
		return activeId;
	}

	public Integer getPeriods() {
		return periods;
	}

	public String getActiveName() {
		return activeName;
	}

	public List<String> getImgUrls() {
		return imgUrls;
	}

	/**
	 * int, so 0 when the value was never set.
	 */
	public int getProgress() {
		return progress;
	}

	public Integer getNeedNumber() {
		return needNumber;
	}

	public Integer getCurrentNumber() {
		return currentNumber;
	}

	public Integer getSinglePrice() {
		return singlePrice;
	}

	public boolean isDouble() {
		return isDouble;
	}

	public String getActiveType() {
		return activeType;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getAnnTime() {
		return annTime;
	}

	/**
	 * Each countdown part is a string as given, so callers must parse it before doing arithmetic.
	 */
	public String getHh() {
		return hh;
	}

	public String getMm() {
		return mm;
	}

	public String getSs() {
		return ss;
	}

	public String getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getHeadImage() {
		return headImage;
	}

	/**
	 * The single lucky number as a string; getLuckyNumbers returns the current user's list of
	 * numbers instead.
	 */
	public String getLuckyNumber() {
		return luckyNumber;
	}

	public Integer getPartNumber() {
		return partNumber;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public List<String> getLuckyNumbers() {
		return luckyNumbers;
	}

}
