/*
 * Button model with a name, an intro, an icon given either as a local resource id or as an image
 * address, a target address and extra data. Every setter returns this, so a model is built as new
 * PictureAndTextBtnModel(name).setIntro(...).setUrl(...).
 */
package com.talvalin.common.bean;

/**
 * 图文按钮：名称、简介、图标（本地资源或图片地址）和跳转地址，setter返回自身以便链式调用
 */
public class PictureAndTextBtnModel {

	/** ID */
	private int id;
	/** 名称 */
	private String name;
	/** 简介 */
	private String intro;
	/** 图片地址 */
	private String image;
	/** 本地图标资源，0为无 */
	private int imageResId;
	/** 跳转地址 */
	private String url;
	/** 附加信息 */
	private String extra;

	public PictureAndTextBtnModel() {
	}

	/**
	 * The name can only be given here; there is no setter for it.
	 */
	public PictureAndTextBtnModel(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public PictureAndTextBtnModel setId(int id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public String getIntro() {
		return intro;
	}

	public PictureAndTextBtnModel setIntro(String intro) {
		this.intro = intro;
		return this;
	}

	public String getImage() {
		return image;
	}

	public PictureAndTextBtnModel setImage(String image) {
		this.image = image;
		return this;
	}

	/**
	 * 0 when no resource was set, since int fields start at 0.
	 */
	public int getImageResId() {
		return imageResId;
	}

	public PictureAndTextBtnModel setImageResId(int imageResId) {
		this.imageResId = imageResId;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public PictureAndTextBtnModel setUrl(String url) {
		this.url = url;
		return this;
	}

	public String getExtra() {
		return extra;
	}

	public PictureAndTextBtnModel setExtra(String extra) {
		this.extra = extra;
		return this;
	}

}
