/*
 * Lists the server hosts by role (api, pay, ssl, webview), pairing each numeric id with a base
 * domain that includes its scheme; Settings picks one constant per role as the default.
 */
package com.talvalin.common.request;

public enum SettingHostEnums {

	// api域名
	host_api_test(1, "http://192.168.0.14:9090"),
	host_api_prev01(2, "http://prev01.jk.app.shop.example"), host_api_online(3 ,"http://jk.app.shop.example"),
	// pay 域名
	host_pay_prev01(11, "http://prev01.pay.paysvc.example"), host_pay_online(12 ,"http://pay.paysvc.example"),

	// ssl域名
	host_ssl_prev01(21, "http://prev01.ssl.shop.example"), host_ssl_online(22 ,"https://ssl.shop.example"),

	// webview域名
	host_webview_prev01(31, "http://prev01.m.shop.example"), host_webview_online(32 ,"http://m.shop.example");

	private SettingHostEnums(int id ,String domain) {
		this.id = id;
		this.domain = domain;
	}

	private int id;

	private String domain;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Changes the domain on the shared constant for the whole process, but strings already built
	 * from it in RequestUrlDef keep the old value.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

}
