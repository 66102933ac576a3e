/*
 * One cart entry with its activity data plus two writable values: the participation count and a
 * needDelete flag used to mark entries for deletion. The numeric counts are Integer wrappers and
 * can be null.
 */
package com.talvalin.common.bean.cart;

/**
 * 购物车中的一项
 */
public class CartItemListResult {

	/** 购物车ID */
	private String cartId;
	/** 活动名称 */
	private String activeName;
	/** 商品图片 */
	private String imgUrl;
	/** 所需次数 */
	private Integer needNumber;
	/** 剩余次数 */
	private Integer lessNumber;
	/** 参与次数 */
	private Integer partNumber;
	/** 单价 */
	private Integer singlePrice;
	/** 是否翻倍 */
	private Boolean isDouble;
	/** 活动类型 */
	private String activeType;
	/** 是否选中删除 */
	private boolean needDelete;

	public String getCartId() {
		return cartId;
	}

	public String getActiveName() {
		return activeName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Integer getNeedNumber() {
		return needNumber;
	}

	public Integer getLessNumber() {
		return lessNumber;
	}

	public Integer getPartNumber() {
		return partNumber;
	}

	public void setPartNumber(Integer partNumber) {
		this.partNumber = partNumber;
	}

	public Integer getSinglePrice() {
		return singlePrice;
	}

	/**
	 * Boolean wrapper, so it may be null; unboxing a null into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getIsDouble() {
		return isDouble;
	}

	public String getActiveType() {
		return activeType;
	}

	public boolean isNeedDelete() {
		return needDelete;
	}

	/**
	 * Changes the flag on this object only; nothing here removes the entry.
	 */
	public void setNeedDelete(boolean needDelete) {
		this.needDelete = needDelete;
	}

}
