/*
 * Delivery address with its id and a writable needDelete flag for marking it for deletion.
 */
package com.talvalin.common.bean.user.address;

/**
 * 收货地址
 */
public class UserAddressResult {

	/** 地址ID */
	private Integer id;
	/** 是否选中删除 */
	private boolean needDelete;

	public Integer getId() {
		return id;
	}

	public boolean isNeedDelete() {
		return needDelete;
	}

	public void setNeedDelete(boolean needDelete) {
		this.needDelete = needDelete;
	}

}
