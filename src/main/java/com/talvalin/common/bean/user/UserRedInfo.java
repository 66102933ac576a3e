/*
 * Holds a user's red-packet summary as an int balance, two int counts and a double share amount,
 * each with a plain getter and setter.
 */
package com.talvalin.common.bean.user;

/**
 * 用户红包信息
 */
public class UserRedInfo{
	private int balance;
	private int redBagCount;
	private int redQuanCount;
	/**
	 * The only double field, so it can carry fractions; like the int fields it reads 0 until set.
	 */
	private double userShareMoney;

	public int getBalance() {
		return balance;
	}
	public void setBalance(int balance) {
		this.balance = balance;
	}
	public int getRedQuanCount() {
		return redQuanCount;
	}
	public void setRedQuanCount(int redQuanCount) {
		this.redQuanCount = redQuanCount;
	}
	public int getRedBagCount() {
		return redBagCount;
	}
	public void setRedBagCount(int redBagCount) {
		this.redBagCount = redBagCount;
	}
	public double getUserShareMoney() {
		return userShareMoney;
	}
	public void setUserShareMoney(double userShareMoney) {
		this.userShareMoney = userShareMoney;
	}
	
}
