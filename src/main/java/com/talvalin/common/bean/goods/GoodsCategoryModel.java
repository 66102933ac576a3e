/*
 * Goods category with its id, name and the address of its phone icon, read-only.
 */
package com.talvalin.common.bean.goods;

/**
 * 商品分类
 */
public class GoodsCategoryModel {

	/** 分类ID */
	private int id;
	/** 分类名称 */
	private String categoryName;
	/** 分类图标 */
	private String phoneImg;

	public int getId() {
		return id;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getPhoneImg() {
		return phoneImg;
	}

}
