/*
 * Region record holding only its name, read-only.
 */
package com.talvalin.common.bean.user.address;

/**
 * 地区
 */
public class RegionResult {

	/** 地区名称 */
	private String regionName;

	public String getRegionName() {
		return regionName;
	}

}
