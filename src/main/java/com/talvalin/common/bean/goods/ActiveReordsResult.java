/*
 * One participation record: id, nickname, head image, region, participation count and time, all
 * read-only. The count is an Integer and may be null; the time is a string.
 */
package com.talvalin.common.bean.goods;

/**
 * 活动参与记录
 */
public class ActiveReordsResult {

	/** 记录ID */
	private int id;
	/** 昵称 */
	private String nickName;
	/** 头像 */
	private String headImage;
	/** 地区 */
	private String fromAddress;
	/** 参与次数 */
	private Integer partNumber;
	/** 参与时间 */
	private String createTime;

	public int getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public Integer getPartNumber() {
		return partNumber;
	}

	public String getCreateTime() {
		return createTime;
	}

}
