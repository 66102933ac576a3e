/*
 * User information with id, nickname, head image and balance; the balance is a string and the id
 * an Integer that may be null.
 */
package com.talvalin.common.bean.user;

/**
 * 用户信息
 */
public class UserResult {

	/** 用户ID */
	private Integer id;
	/** 昵称 */
	private String nickname;
	/** 头像 */
	private String headImage;
	/** 余额 */
	private String balance;

	public Integer getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getBalance() {
		return balance;
	}

}
