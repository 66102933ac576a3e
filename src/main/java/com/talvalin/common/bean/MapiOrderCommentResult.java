/*
 * Read-only record of one shared order: who shared it and when, the item and its issue, the text
 * and its image addresses.
 */
package com.talvalin.common.bean;

import java.util.List;

/**
 * 晒单
 */
public class MapiOrderCommentResult {

	/** 晒单ID */
	private int id;
	/** 昵称 */
	private String nickname;
	/** 分享时间 */
	private String shareTime;
	/** 分享标题 */
	private String commentTitle;
	/** 商品名称 */
	private String itemTitle;
	/** 期号 */
	private Integer periods;
	/** 分享内容 */
	private String content;
	/** 图片地址 */
	private List<String> imgs;

	public int getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getShareTime() {
		return shareTime;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public String getItemTitle() {
		return itemTitle;
	}

	/**
	 * Integer rather than int, so it is null when no issue number was set.
	 */
	public Integer getPeriods() {
		return periods;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Null when never set.
	 */
	public List<String> getImgs() {
		return imgs;
	}

}
