/*
 * Holds, as string constants, the endpoint paths and page URLs the client requests. Plain paths
 * such as the slider, icon or cart ones are relative, and Settings.generateRequestUrl prepends the
 * API host to them. Entries joined with the SSL, pay or webview host from Settings are already
 * absolute, so that method returns them unchanged. Several entries are String.format templates
 * whose %d or %s slots the caller fills before the request. The host-prefixed values are computed
 * once, when this class is initialized, so a later SettingHostEnums.setDomain call does not change
 * them.
 */
package com.talvalin.common.request;

/**
 * Only constants live here. In the templates, %d slots (the goods-detail path has two) need
 * integral arguments, or String.format throws IllegalFormatConversionException. %s slots accept
 * any object through its toString. The arguments must follow the placeholder order, e.g. the
 * confirm-address page takes aid, then periods, then oid.
 */
public class RequestUrlDef {

	/** 顶部滚动图的接口 */
	public static final String API_SLIDER_LIST = "/api/slider/list";
	/** 频道Icon的接口 */
	public static final String API_PINDAO_ICON = "/api/icon/list";

	/** 获取公告列表的接口 */
	public static final String API_NOTIFY_LIST = "/api/notify/list2";

	/**
	 * UpdateManager.initVersion resolves this path through Settings.generateRequestUrl, so the
	 * request goes to the API host's domain followed by this path. The reply carries the version
	 * codes and the download URL that decide between the forced dialog, the optional dialog and
	 * the up-to-date toast.
	 */
	public static final String API_APPVERSION = "/api/app/version";
	/** 登录/注册接口（SSL） */

	public static final String API_SSL_LOGIN = Settings.SSL_DEFAULT_HOST.getDomain() + "/user/login/post";
	/**
	 * Like the login entry above, this one is already absolute, built from the SSL host. Because
	 * that host's domain starts with a scheme, generateRequestUrl returns it as is and does not
	 * prefix the API host. The relative register and password SMS paths below have no host, so
	 * they resolve against the API host.
	 */
	public static final String API_SSL_REGISTER = Settings.SSL_DEFAULT_HOST.getDomain() + "/user/register/post";

	// 注册-获取验证码
	public static final String API_MEMBER_REGISTER_GETCODE = "/user/register/sms";

	// 注册-验证验证码
	public static final String API_MEMBER_REGISTER_VALID_CODE = "/api/user/register/validCode";

	// 找回密码-获取验证码
	public static final String API_MEMBER_FINDPASS_GETCODE = "/user/password/sms/post";

	// 找回密码-设置新密码
	public static final String API_MEMBER_FINDPASS_RESET = "/user/password/reset/post";

	// 获取我所有奖品,包括实物奖和虚拟奖
	public static final String API_INFO_RED = "/user/info/red/post";
	// 活动列表页面
	public static final String API_GOODS_LIST = "/act/list/actives/post";
	// 获取10元区列表
	public static final String API_GOODS_TENYUAN = "/act/ten/list";
	// 活动详情--最近记录
	public static final String API_GOODS_RECORD = "/act/detail/parthis/post";
	// 活动详情--揭晓结果
	public static final String API_ANN_RESULT_URL = "/act/detail/resNew/post";
	/** VIP记录 **/
	public static final String API_VIP_RECORD_LIST = "/user/duobao/viplist/post";

	/** 夺宝记录 **/
	public static final String API_USER_DUOBAO_LIST = "/user/duobao/list/post";

	/** 充值记录 **/
	public static final String API_USER_RECHARGE_LIST = "/user/charge/list/post";

	/************custom*************/
	/** 获取个人信息 **/
	public static final String API_USER_INFO = "/user/info/post";

	/** 首页产品分类 **/
	public static final String API_GOODS_CATEGORY_LIST = "/act/category/list/post";
	/** 搜索-关键字列表 **/
	public static final String API_SEARCH_KEYWORD_LIST = "/search/keyword/list";
	/** 购物车商品列表 **/
	public static final String API_CART_LIST = "/cart/list/post";

	/** 获取购物车商品数量 **/
	public static final String API_CART_COUNT = "/cart/getCount";

	/** 购物车商品添加 **/
	public static final String API_CART_ADD = "/cart/add/post";

	/** 购物车的商品添加无前后端之分，富二代与屌丝专属商品 **/
	public static final String API_CART_ADDs = "/cart/add/posts";

	/** 购物车的商品修改 **/
	public static final String API_CART_UPDATE = "/cart/update/post";

	/** 购物车的商品添加或更新 **/
	public static final String API_CART_ADD_OR_UPDATE = "/cart/addOrUpdate/post";

	/** 购物车的商品删除 **/
	public static final String API_CART_DELETE = "/cart/del/post";

	/** 购物车的商品提交 **/
	public static final String API_CART_SUBMIT = "/user/pay/order";

	/** 活动列表/活动详情 **/
	public static final String API_GOODS_DETAIL = "/act/detail/%d-%d.html";

	/** 用户信息主页 **/
	public static final String API_USER_HOME_PAGE_INFO = "/user/homepage/info";

	/** 对参与当前奖品的用户进行分享或晒单 **/
	public static final String API_SHARE_LIST = "/detail/sharelist/post";

	/** 获取用户地址列表 **/
	public static final String API_USER_ADDRESS_LIST = "/user/addr/list/post";

	/** 通过id删除用户地址 **/
	public static final String API_USER_ADDRESS_DELETE = "/user/addr/del/post";

	/** 获取当前支持的中国行政区列表 **/
	public static final String API_USER_REGION_LIST = "/user/region/list";

	/** 支付宝 积分获取 **/
	public static final String API_ALIPAY_URL = Settings.PAY_DEFAULT_HOST.getDomain() + "/pay/add/charge";

	/** 支付宝 验证充值 **/
	public static final String API_RECHARGE_CHECK = Settings.PAY_DEFAULT_HOST.getDomain() + "/pay/appRecharge/check";

	/** 订单提交接口----直购支付 **/
	public static final String API_PAY_SUBMIT = "/user/pay/order/submit";

	/** 联网H5页 **/
	/** 在这里酷抢，有你更精彩 **/
	public static final String WEB_VIEW_DISCOVER = Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/shop/discover.html";
	/**
	 * 晒单详情
	 */
	public static final String WEB_VIEW_SHARE_DETAIL = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/detail/shareDetail?ocid=%d";
	/** 往期晒单 */
	public static final String WEB_VIEW_ACTIVE_SHARE_LIST = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/act/detail/sharelist?aid=%s";
	/** 揭晓公告 （联网版） **/
	public static final String WEB_VIEW_ANNOUNCE = Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/act/list/res";
	/** 关于我们 **/
	public static final String WEB_VIEW_ABOUT = Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/about.html";
	/** 帮助中心 **/
	public static final String WEB_VIEW_QUESTION = Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/help.html";
	
	/**
	 * 酷币产品简介
	 */
	public static final String WEB_VIEW_ACTIVE_INTRO_DETAIL = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/act/detail/intro/%s-%s";
	/** 往期揭晓 **/
	public static final String WEB_VIEW_ACTIVE_OLD_LIST = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/act/detail/his/records?aid=%s";

	/************ 我的 ************/
	/** 参加的抢购 (联网版) **/
	public static final String WEB_VIEW_ME_DUOBAO_LIST = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/my/duobao/list";

	/** 风云酷将（联网版） **/
	public static final String WEB_VIEW_ME_PRIZE_MONEY = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/my/prize/list";
	/** 我的晒单 **/
	public static final String WEB_VIEW_ME_SHAIDAN_LIST = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/my/share/list";
	/** 我的红包 */
	public static final String WEB_VIEW_ME_RED_BAG = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/bonus/effective.html";
	/** 我的代金券 */
	public static final String WEB_VIEW_ME_RED_QUAN = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/coupon/list";
	/** 个人资料 (联网版) **/
	public static final String WEB_VIEW_ME_EDIT = Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/user/edit";
	/** 悦枪记录 (联网版) **/
	public static final String WEB_VIEW_ME_YUEQIANG = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/my/vipduobao/list";
	/** 土豪记录 (联网版) **/
	public static final String WEB_VIEW_ME_TUHAO = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/my/viprduobao/list";

	/**
	 * 算法详解
	 */
	public static final String WEB_VIEW_CALC_DETAIL = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/act/detail/calc/%s-%s";

	/**
	 * 确认收货地址
	 */
	public static final String WEB_VIEW_CONFIRM_ADDRESS = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/order/winDetail?aid=%s&periods=%s&oid=%s";
	/**
	 * 谁分享送钱
	 */
	public static final String WEB_VIEW_ME_SHARE_MONEY = Settings.WEBVIEW_DEFAULT_HOST.getDomain()
			+ "/user/share/open";
}
