/*
 * Home-page notice whose text is HTML, with the activity id and issue it refers to, both held as
 * strings.
 */
package com.talvalin.common.bean;

/**
 * 首页公告
 */
public class Notify {

	/** 公告内容(HTML) */
	private String text;
	/** 活动ID */
	private String activeId;
	/** 活动期数 */
	private String periods;

	public String getText() {
		return text;
	}

	public String getActiveId() {
		return activeId;
	}

	public String getPeriods() {
		return periods;
	}

}
