/*
 * Serializable holder for one carousel ad: image address, link and title.
 */
package com.talvalin.common.bean;

import java.io.Serializable;

/**
 * 广告轮播
 */
public class Ad implements Serializable {
	/**
	 * A fixed version id keeps serialized ads readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/** 图片地址 */
	private String cover;
	/** 链接 */
	private String link;
	/** 标题 */
	private String title;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getLink() {
		return link;
	}

	public String getTitle() {
		return title;
	}

}
