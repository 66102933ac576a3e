/*
 * Logged-in user with id, user name, session id and head image, all readable and writable.
 */
package com.talvalin.common.bean;

/**
 * 登录用户
 */
public class UserModel {

	/** 用户ID */
	private int id;
	/** 用户名 */
	private String username;
	/** 会话ID */
	private String sessionId;
	/** 头像 */
	private String headImage;

	/**
	 * 0 until set, since int fields default to 0.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

}
