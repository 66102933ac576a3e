/*
 * Base for SharedPreferences stores: each getter and setter opens the file named by the subclass's
 * getPreferenceName through the application context and reads or writes one key. mContext must be
 * set before any method is called.
 */
package com.talvalin.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写基类，文件名由子类的 getPreferenceName 给出，MODE_PRIVATE
 */
public abstract class BasePreferences {

	/**
	 * 由子类构造方法赋值
	 */
	protected Context mContext;

	protected abstract String getPreferenceName();

	/**
	 * 使用时才取：子类的文件名字段在父类构造时尚未赋值
	 */
	private SharedPreferences getPreferences() {
		// Android keeps one instance per file name in the process, so fetching it on every call is
		// cheap.
		return mContext.getApplicationContext().getSharedPreferences(getPreferenceName(), Context.MODE_PRIVATE);
	}

	/**
	 * 不存在时为 null
	 */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public void setString(String key, String value) {
		// apply() updates memory at once and writes to disk in the background, so a read right
		// after sees the new value.
		getPreferences().edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		// Reading a key stored with a different type throws ClassCastException rather than
		// returning defValue.
		return getPreferences().getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		getPreferences().edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).apply();
	}

	/**
	 * 不存在时为 0
	 */
	public long getLong(String key) {
		return getPreferences().getLong(key, 0);
	}

	public void setLong(String key, long value) {
		getPreferences().edit().putLong(key, value).apply();
	}

	public void remove(String key) {
		getPreferences().edit().remove(key).apply();
	}

	/**
	 * 清空本文件中的全部键值
	 */
	public void clear() {
		// Only this file is cleared; other preference files are untouched.
		getPreferences().edit().clear().apply();
	}
}
