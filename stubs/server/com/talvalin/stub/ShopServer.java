// Stands in for the shop's API, ssl (login/register) and pay (billing) servers: one in-memory HttpServer on 127.0.0.1.
package com.talvalin.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talvalin.common.util.SiteSignUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer implements HttpHandler {

	/** 种子用户的手机号和密码（另有 13800000002、13800000003，密码相同） */
	public static final String SEED_PHONE = "13800000001";
	public static final String SEED_PASSWORD = "123456";
	/** 满员到揭晓的倒计时（毫秒） */
	public static final long DRAW_DELAY = 3 * 60 * 1000L;

	/** 计费方给出的微信应用 id */
	private static final String APP_ID = "wxshopstub";

	private static final long HOUR = 60 * 60 * 1000L;
	private static final long DAY = 24 * HOUR;
	/** 每期的幸运号码从这里依次发放 */
	private static final int FIRST_NUMBER = 10000001;
	private static final Pattern DETAIL = Pattern.compile("/act/detail/(\\d+)-(\\d+)\\.html");
	/** 需要登录的接口 */
	private static final List<String> USER_PATHS = Arrays.asList("/user/info/red/post", "/user/info/post",
			"/user/charge/list/post", "/cart/list/post", "/cart/getCount", "/cart/add/post", "/cart/add/posts",
			"/cart/addOrUpdate/post", "/cart/update/post", "/cart/del/post", "/user/pay/order",
			"/user/pay/order/submit", "/user/addr/list/post", "/user/addr/del/post", "/pay/add/charge");

	/** 种子数据 */
	private static final String[] CATEGORIES = { "手机数码", "电脑办公", "家用电器", "美妆个护", "钟表首饰", "其他商品" };
	/** 名称, 分类id, 总需人次, 单价（10 为十元专区） */
	private static final String[][] GOODS = { { "智能手机 64G 星空灰", "1", "4888", "1" },
			{ "平板电脑 10英寸 WLAN版", "2", "2688", "1" }, { "轻薄笔记本电脑 13.3英寸", "2", "5999", "1" },
			{ "蓝牙降噪耳机", "1", "899", "1" }, { "智能手环 运动版", "1", "199", "1" }, { "变频空调 1.5匹", "3", "2999", "1" },
			{ "保湿护肤套装", "4", "320", "10" }, { "机械手表 男款", "5", "1980", "1" }, { "话费充值卡 100元", "6", "110", "10" },
			{ "移动电源 10000mAh", "1", "100", "10" } };
	/** 手机号, 密码, 昵称, 余额, 地区 */
	private static final String[][] USERS = { { SEED_PHONE, SEED_PASSWORD, "幸运达人", "1000", "广东深圳" },
			{ "13800000002", SEED_PASSWORD, "阿强", "200", "浙江杭州" }, { "13800000003", SEED_PASSWORD, "小明", "50", "北京" } };
	/** 前三件商品第 1 期获得者的晒单：标题, 内容 */
	private static final String[][] SHARES = { { "终于中了", "第一次参与就中了，东西已经收到，包装完好，很满意。" },
			{ "运气爆棚", "只参与了几次就中了，物流很快。" }, { "晒晒我的奖品", "第二天就到了，和描述一致。" } };
	private static final String[] PROVINCES = ("北京,天津,河北,山西,内蒙古,辽宁,吉林,黑龙江,上海,江苏,浙江,安徽,福建,江西,山东,河南,湖北,湖南,"
			+ "广东,广西,海南,重庆,四川,贵州,云南,西藏,陕西,甘肃,青海,宁夏,新疆,台湾,香港,澳门").split(",");

	private static class User {
		int id, balance, coupons;
		double shareMoney;
		String phone, password, nickname, fromAddress, sessionId;
		List<RedBag> redBags = new ArrayList<RedBag>();
		List<CartLine> cart = new ArrayList<CartLine>();
		List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
	}

	private static class Goods {
		int id, catId, need, price;
		String title;
		/** 正在进行的一期 */
		Period current;
	}

	/** 一期活动 */
	private static class Period {
		Goods goods;
		int periods, current, lucky;
		long start, ann;
		List<Part> parts = new ArrayList<Part>();
		Part winner;
	}

	/** 一次参与：号码 first 起连续 count 个 */
	private static class Part {
		int id, first, count;
		long time;
		User user;
	}

	private static class CartLine {
		int id, number;
		Period period;
	}

	private static class RedBag {
		int id, amount, min;
		long start, end;
		boolean used;
		String title, rule;
	}

	private static class Recharge {
		int amount;
		long time;
		boolean paid;
		String prepayId, rechargeType, callback;
		User user;
	}

	private static class Share {
		int id;
		long time;
		String title, content;
		User user;
		Period period;
	}

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private HttpServer server;
	private String base;
	private int nextId;
	/** passTime 拨快的毫秒数 */
	private long clockOffset;
	/** 服务器上的应用版本和最低可用版本 */
	private int versionCode, minVersionCode;
	/** setDown(true) 之后每个请求都得到 503 和一个 JSON 错误体 */
	private volatile boolean down;
	private List<User> users;
	private Map<String, String> smsCodes;
	private List<Goods> goods;
	private List<Period> periods;
	private List<Recharge> recharges;
	private List<Share> shares;

	/** 启动（只启动一次），返回 "http://127.0.0.1:端口" */
	public synchronized String start() throws IOException {
		if (server == null) {
			reset();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", this);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	/** 丢弃全部状态，重新放入种子数据 */
	public synchronized void reset() {
		nextId = 1;
		clockOffset = 0;
		down = false;
		versionCode = minVersionCode = 1;
		users = new ArrayList<User>();
		smsCodes = new HashMap<String, String>();
		goods = new ArrayList<Goods>();
		periods = new ArrayList<Period>();
		recharges = new ArrayList<Recharge>();
		shares = new ArrayList<Share>();
		long now = now();
		for (String[] row : USERS) {
			User user = addUser(row[0], row[1], row[2], Integer.parseInt(row[3]), row[4]);
			user.coupons = 1;
			user.redBags.add(redBag("满10减2", "满10元可用", 2, 10, now));
			user.redBags.add(redBag("新人红包", "无门槛", 5, 0, now));
		}
		addAddress(users.get(0), "幸运达人", "广东", "深圳市", "南山区", "科技园路1号");
		addAddress(users.get(0), "幸运达人", "北京", "北京市", "海淀区", "中关村大街2号");
		for (int i = 0; i < GOODS.length; i++) {
			Goods g = new Goods();
			g.id = i + 1;
			g.title = GOODS[i][0];
			g.catId = Integer.parseInt(GOODS[i][1]);
			g.need = Integer.parseInt(GOODS[i][2]);
			g.price = Integer.parseInt(GOODS[i][3]);
			goods.add(g);
			long start = now - (GOODS.length - i) * DAY;
			newPeriod(g, 1, start);
			// 前 8 件的第 1 期由三个种子用户买满，已揭晓
			if (i < 8) {
				int half = g.need / 20 * 10, quarter = g.need / 40 * 10;
				buy(users.get(i % 3), g.current, half, start + HOUR);
				buy(users.get((i + 1) % 3), g.current, quarter, start + 2 * HOUR);
				buy(users.get((i + 2) % 3), g.current, g.need - half - quarter, start + 3 * HOUR);
			}
			buy(users.get(i % 3), g.current, Math.max(10, g.need * (i + 1) / 200 * 10), now - HOUR);
		}
		settle(now);
		for (int i = 0; i < SHARES.length; i++) {
			Share share = new Share();
			share.id = nextId++;
			share.period = period(i + 1, 1);
			share.user = share.period.winner.user;
			share.title = SHARES[i][0];
			share.content = SHARES[i][1];
			share.time = share.period.ann + HOUR;
			shares.add(share);
		}
	}

	/** 把服务器的时钟拨快 millis 毫秒（例如 DRAW_DELAY，让满员的一期开奖） */
	public synchronized void passTime(long millis) {
		clockOffset += millis;
	}

	/** 停机或恢复：停机时每个请求（接口、网页、下载）都得到 503 */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** 发布新的应用版本；低于 minVersionCode 的安装须强制更新 */
	public synchronized void setAppVersion(int versionCode, int minVersionCode) {
		this.versionCode = versionCode;
		this.minVersionCode = minVersionCode;
	}

	/** 最近一次发给该手机号的短信验证码，没有则为 null */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** 计费方确认付款：标记充值单已付并把金额加到余额；未找到或已付返回 false */
	public synchronized boolean markPaid(String prepayId) {
		for (Recharge recharge : recharges) {
			if (recharge.prepayId.equals(prepayId) && !recharge.paid) {
				recharge.paid = true;
				recharge.user.balance += recharge.amount;
				return true;
			}
		}
		return false;
	}

	/** 该用户最近一张充值单的 prepayId，没有则为 null */
	public synchronized String lastPrepayId(int userId) {
		for (int i = recharges.size() - 1; i >= 0; i--) {
			if (recharges.get(i).user.id == userId) {
				return recharges.get(i).prepayId;
			}
		}
		return null;
	}

	/** 用户的清单："活动id-期号" → 人次 */
	public synchronized Map<String, Integer> cartLines(int userId) {
		Map<String, Integer> lines = new LinkedHashMap<String, Integer>();
		for (CartLine line : userById(userId).cart) {
			lines.put(line.period.goods.id + "-" + line.period.periods, line.number);
		}
		return lines;
	}

	/** 用户余额 */
	public synchronized int balance(int userId) {
		return userById(userId).balance;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = new HashMap<String, String>();
		readQuery(exchange.getRequestURI().getRawQuery(), params);
		String body = read(exchange.getRequestBody());
		boolean ssl = "/user/login/post".equals(path) || "/user/register/post".equals(path);
		String type = "application/json;charset=UTF-8";
		String text;
		int status = 200;
		if (down) {
			status = 503;
			text = gson.toJson(fail("99", "服务暂不可用"));
		} else if ("GET".equals(exchange.getRequestMethod()) && !ssl) {
			// 网页（webview 域名）只给一个小页面
			type = "text/html;charset=UTF-8";
			text = "<html><head><meta charset=\"utf-8\"></head><body><p>" + path.replace("&", "&amp;").replace("<", "&lt;")
					+ "</p></body></html>";
		} else {
			if (body.startsWith("{")) {
				// HttpHelper.doPostBody: Gson 序列化的 RequestParams，参数在 urlParams 里
				JsonObject urlParams = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("urlParams");
				if (urlParams != null) {
					for (Map.Entry<String, JsonElement> entry : urlParams.entrySet()) {
						params.put(entry.getKey(), entry.getValue().getAsString());
					}
				}
			} else {
				readQuery(body, params);
			}
			Headers headers = exchange.getRequestHeaders();
			Map<String, Object> answer;
			synchronized (this) {
				settle(now());
				if (ssl || signed(params)) {
					answer = answer(path, params, session(headers.getFirst("userId"), headers.getFirst("token")));
				} else {
					answer = fail("98", "签名错误");
				}
			}
			text = gson.toJson(answer);
			if (ssl && answer.get("result") instanceof Map) {
				// 登录、注册成功：网页用的会话 Cookie
				exchange.getResponseHeaders().set("Set-Cookie", "sid=" + ((Map<?, ?>) answer.get("result")).get("sessionId") + "; Path=/");
			}
		}
		byte[] bytes = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Map<String, Object> answer(String path, Map<String, String> p, User user) {
		Matcher detail = DETAIL.matcher(path);
		if (detail.matches()) {
			return detail(period(toInt(detail.group(1)), toInt(detail.group(2))), user);
		}
		switch (path) {
		case "/api/slider/list":
			Goods first = goods.get(0);
			return ok(list(map("cover", img("slider1"), "link", "商品详情#" + first.id + "#" + first.current.periods, "title",
					first.title), map("cover", img("slider2"), "link", "十元专区", "title", "十元专区"),
					map("cover", img("slider3"), "link", "分类#1#" + CATEGORIES[0], "title", CATEGORIES[0]),
					map("cover", img("slider4"), "link", "常见问题", "title", "常见问题")));
		case "/api/icon/list":
			return ok(list(map("name", "分类", "url", "分类列表", "image", img("icon1")),
					map("name", "十元专区", "url", "十元专区", "image", img("icon2")),
					map("name", "充值", "url", "充值", "image", img("icon3")),
					map("name", "常见问题", "url", "常见问题", "image", img("icon4"))));
		case "/api/notify/list2":
			return ok(notices());
		case "/api/app/version":
			return ok(map("versionCode", versionCode, "minVersionCode", minVersionCode, "androidDownloadUrl", base + "/download/app.apk"));
		case "/user/register/sms":
			return sendSms(p.get("phone"), false);
		case "/user/password/sms/post":
			return sendSms(p.get("mobile"), true);
		case "/user/register/post":
			return register(p.get("mobile"), p.get("password"), p.get("smsCode"));
		case "/user/login/post":
			User found = userByPhone(p.get("username"));
			return found == null || !found.password.equals(p.get("password")) ? fail("01", "手机号或密码错误") : loggedIn(found);
		case "/user/password/reset/post":
			return resetPassword(p.get("mobile"), p.get("password"), p.get("smsCode"));
		case "/act/list/actives/post":
			return goodsList(p, false);
		case "/act/ten/list":
			return goodsList(p, true);
		case "/act/category/list/post":
			List<Object> categories = new ArrayList<Object>();
			for (int i = 0; i < CATEGORIES.length; i++) {
				categories.add(map("id", i + 1, "categoryName", CATEGORIES[i], "phoneImg", img("category" + (i + 1))));
			}
			return ok(categories);
		case "/act/detail/parthis/post":
			return records(period(toInt(p.get("aid")), toInt(p.get("periods"))), p);
		case "/act/detail/resNew/post":
			Period drawn = period(toInt(p.get("aid")), toInt(p.get("periods")));
			return drawn == null ? fail("01", "该期活动不存在") : ok(winnerInfo(drawn));
		case "/user/homepage/info":
			User owner = userById(toInt(p.get("uid")));
			return owner == null ? fail("01", "用户不存在") : ok(map("id", owner.id, "nickname", owner.nickname, "headImage",
					img("head" + owner.id)));
		case "/user/duobao/list/post":
			if (!p.containsKey("uid") && user == null) {
				return needLogin();
			}
			return digList(p.containsKey("uid") ? userById(toInt(p.get("uid"))) : user, p);
		case "/detail/sharelist/post":
			return shareList(p);
		case "/user/region/list":
			List<Object> regions = new ArrayList<Object>();
			for (int i = 0; "0".equals(p.get("regionId")) && i < PROVINCES.length; i++) {
				regions.add(map("regionId", i + 1, "parentId", 0, "regionName", PROVINCES[i]));
			}
			return ok(regions);
		case "/pay/appRecharge/check":
			for (Recharge recharge : recharges) {
				if (recharge.prepayId.equals(p.get("prepayId"))) {
					return ok(recharge(recharge));
				}
			}
			return fail("01", "充值单不存在");
		}
		if (!USER_PATHS.contains(path)) {
			return fail("99", "接口不存在");
		}
		return user == null ? needLogin() : userAnswer(path, p, user);
	}

	/** 需要登录的接口 */
	private Map<String, Object> userAnswer(String path, Map<String, String> p, User user) {
		switch (path) {
		case "/user/info/post":
			return ok(map("id", user.id, "nickname", user.nickname, "headImage", img("head" + user.id), "balance", user.balance));
		case "/user/info/red/post":
			int bags = 0;
			for (RedBag bag : user.redBags) {
				bags += usable(bag, Integer.MAX_VALUE) ? 1 : 0;
			}
			return ok(map("balance", user.balance, "redBagCount", bags, "redQuanCount", user.coupons, "userShareMoney",
					user.shareMoney));
		case "/user/charge/list/post":
			List<Object> list = new ArrayList<Object>();
			for (int i = recharges.size() - 1; i >= 0; i--) {
				Recharge recharge = recharges.get(i);
				if (recharge.user == user && (!p.containsKey("rechargeType") || p.get("rechargeType").equals(recharge.rechargeType))) {
					list.add(recharge(recharge));
				}
			}
			return ok(page(list, p));
		case "/cart/list/post":
			return ok(cartList(user));
		case "/cart/getCount":
			return ok(map("number", user.cart.size()));
		case "/cart/add/post":
		case "/cart/addOrUpdate/post":
			String error = addToCart(user, p.get("aid"), p.get("periods"), p.get("number"), path.contains("Update"));
			return error != null ? fail("01", error) : ok(map("number", user.cart.size()));
		case "/cart/add/posts":
			// 三个逗号分隔、结尾带逗号的并列列表
			String[] aids = p.get("aid").split(","), numbers = p.get("number").split(","), periodList = p.get("periods").split(",");
			String failed = null;
			for (int i = 0; i < aids.length && i < numbers.length && i < periodList.length; i++) {
				String message = addToCart(user, aids[i], periodList[i], numbers[i], false);
				failed = message != null ? message : failed;
			}
			return failed != null ? fail("01", failed) : ok(map("number", user.cart.size()));
		case "/cart/update/post":
			int number = toInt(p.get("number"));
			for (CartLine line : user.cart) {
				if (String.valueOf(line.id).equals(p.get("cid")) && number >= 0) {
					line.number = Math.min(number, remaining(line.period));
					return ok(null);
				}
			}
			return fail("01", "修改失败");
		case "/cart/del/post":
			List<String> ids = Arrays.asList(p.get("cid").split(","));
			for (int i = user.cart.size() - 1; i >= 0; i--) {
				if (ids.contains(String.valueOf(user.cart.get(i).id))) {
					user.cart.remove(i);
				}
			}
			return ok(map("number", user.cart.size()));
		case "/user/pay/order":
			return "1".equals(p.get("isSubmit")) ? pay(user, p.get("redBagId")) : orderPreview(user, p.get("redBagId"));
		case "/user/pay/order/submit":
			return pay(user, p.get("redBagId"));
		case "/user/addr/list/post":
			return ok(user.addresses);
		case "/user/addr/del/post":
			List<String> addrIds = Arrays.asList(p.get("addrIds").split(","));
			for (int i = user.addresses.size() - 1; i >= 0; i--) {
				if (addrIds.contains(String.valueOf(user.addresses.get(i).get("id")))) {
					user.addresses.remove(i);
				}
			}
			return ok(null);
		default: // "/pay/add/charge"：计费方的预支付单，付款前为未付
			int money = toInt(p.get("money"));
			if (money <= 0) {
				return fail("01", "充值金额不正确");
			}
			Recharge recharge = new Recharge();
			recharge.prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
			recharge.user = user;
			recharge.amount = money;
			recharge.rechargeType = "weixin".equals(p.get("payMethod")) ? "微信充值" : p.get("payMethod");
			recharge.callback = p.get("callback");
			recharge.time = now();
			recharges.add(recharge);
			// 微信支付请求（PayReq）读 appId 和 prepayId
			Map<String, Object> prepay = recharge(recharge);
			prepay.put("appId", APP_ID);
			return ok(prepay);
		}
	}

	private Map<String, Object> sendSms(String phone, boolean forReset) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("01", "请输入正确的手机号");
		}
		if ((userByPhone(phone) != null) != forReset) {
			return fail("01", forReset ? "该手机号未注册" : "该手机号已注册");
		}
		smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
		return ok(null);
	}

	private Map<String, Object> register(String phone, String password, String smsCode) {
		if (smsCode == null || !smsCode.equals(smsCodes.get(phone))) {
			return fail("01", "验证码错误");
		}
		if (userByPhone(phone) != null) {
			return fail("01", "该手机号已注册");
		}
		if (password == null || password.isEmpty()) {
			return fail("01", "请输入密码");
		}
		smsCodes.remove(phone);
		User user = addUser(phone, password, phone.substring(0, 3) + "****" + phone.substring(7), 0, "");
		user.redBags.add(redBag("新人红包", "无门槛", 5, 0, now()));
		return loggedIn(user);
	}

	private Map<String, Object> resetPassword(String phone, String password, String smsCode) {
		User user = userByPhone(phone);
		if (user == null) {
			return fail("01", "该手机号未注册");
		}
		if (smsCode == null || !smsCode.equals(smsCodes.get(phone))) {
			return fail("01", "验证码错误");
		}
		if (password == null || password.isEmpty()) {
			return fail("01", "请输入密码");
		}
		smsCodes.remove(phone);
		user.password = password;
		return loggedIn(user);
	}

	/** 新会话；旧的 token 失效 */
	private Map<String, Object> loggedIn(User user) {
		user.sessionId = UUID.randomUUID().toString().replace("-", "");
		return ok(map("id", user.id, "username", user.phone, "sessionId", user.sessionId, "headImage", img("head" + user.id)));
	}

	/** 正在进行的各期：分类、关键字、十元专区过滤，排序 1 人气 2 最新 3 进度 4 总需升序 5 总需降序 */
	private Map<String, Object> goodsList(Map<String, String> p, boolean ten) {
		int catId = toInt(p.get("catId"));
		final int order = ten ? 2 : toInt(p.get("orderby"));
		String keyword = p.get("keyword");
		List<Period> found = new ArrayList<Period>();
		for (Goods g : goods) {
			if ((catId <= 0 || g.catId == catId) && (keyword == null || g.title.contains(keyword)) && (!ten || g.price == 10)) {
				found.add(g.current);
			}
		}
		Collections.sort(found, new Comparator<Period>() {
			@Override
			public int compare(Period a, Period b) {
				switch (order) {
				case 1:
					return b.parts.size() - a.parts.size();
				case 3:
					return percent(b) - percent(a);
				case 4:
					return a.goods.need - b.goods.need;
				case 5:
					return b.goods.need - a.goods.need;
				default:
					return Long.compare(b.start, a.start);
				}
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Period period : page(found, p)) {
			Goods g = period.goods;
			list.add(map("activeId", g.id, "periods", period.periods, "title", g.title, "imgUrl", img("goods" + g.id),
					"needNumber", g.need, "currentNumber", period.current, "remainNumber", remaining(period), "percent",
					String.valueOf(percent(period)), "singlePrice", g.price, "isDouble", g.price == 10 ? 1 : 0, "activeType", 0));
		}
		Map<String, Object> answer = ok(list);
		answer.put("count", found.size());
		return answer;
	}

	private Map<String, Object> detail(Period period, User user) {
		if (period == null) {
			return fail("01", "该期活动不存在");
		}
		Goods g = period.goods;
		List<String> mine = new ArrayList<String>();
		for (Part part : period.parts) {
			if (part.user == user) {
				mine.addAll(numbers(part));
			}
		}
		Map<String, Object> item = map("activeId", g.id, "periods", period.periods, "activeName", g.title, "imgUrls",
				list(img("goods" + g.id), img("goods" + g.id + "b")), "progress", percent(period), "needNumber", g.need,
				"currentNumber", period.current, "singlePrice", g.price, "isDouble", g.price == 10, "activeType", 0,
				"startTime", date(period.start), "annTime", period.ann == 0 ? "" : date(period.ann), "userId", "0",
				"luckyNumbers", mine);
		String label = "进行中";
		if (period.winner != null) {
			User winner = period.winner.user;
			item.putAll(map("userId", String.valueOf(winner.id), "nickName", winner.nickname, "fromAddress", winner.fromAddress,
					"headImage", img("head" + winner.id), "luckyNumber", String.valueOf(period.lucky), "partNumber",
					countOf(winner, period), "orderId", period.winner.id));
			label = "已揭晓";
		} else if (period.ann > 0) {
			// 倒计时，向上取整，未揭晓时不会是 00:00:00
			long left = Math.max(1, (period.ann - now() + 999) / 1000);
			item.putAll(map("hh", String.valueOf(left / 3600), "mm", String.valueOf(left / 60 % 60), "ss", String.valueOf(left % 60)));
			label = "已结束";
		}
		Period latest = g.current;
		return ok(map("item", item, "latestActive", latest == period ? null : map("maxPeriod", latest.periods, "periods",
				latest.periods), "confirmAddress", period.winner == null ? "" : "N", "statusLabel", label));
	}

	/** 参与记录，最新在前，按 pageIndex 分页 */
	private Map<String, Object> records(Period period, Map<String, String> p) {
		if (period == null) {
			return fail("01", "该期活动不存在");
		}
		List<Part> parts = new ArrayList<Part>(period.parts);
		Collections.reverse(parts);
		List<Object> list = new ArrayList<Object>();
		for (Part part : page(parts, p)) {
			list.add(map("id", part.id, "userId", part.user.id, "nickName", part.user.nickname, "headImage", img("head"
					+ part.user.id), "fromAddress", part.user.fromAddress, "partNumber", part.count, "createTime", date(part.time)));
		}
		return ok(list);
	}

	private Map<String, Object> winnerInfo(Period period) {
		Map<String, Object> info = map("activeId", period.goods.id, "periods", period.periods, "title", period.goods.title,
				"userId", "0");
		if (period.winner != null) {
			User winner = period.winner.user;
			info.putAll(map("userId", String.valueOf(winner.id), "nickName", winner.nickname, "luckyNumber",
					String.valueOf(period.lucky), "partNumber", countOf(winner, period), "annTime", date(period.ann),
					"orderId", period.winner.id));
		}
		return info;
	}

	/** 夺宝记录：type "04" 为获得的，其他为参与的 */
	private Map<String, Object> digList(User who, Map<String, String> p) {
		if (who == null) {
			return fail("01", "用户不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = periods.size() - 1; i >= 0; i--) {
			Period period = periods.get(i);
			boolean won = period.winner != null && period.winner.user == who;
			if ("04".equals(p.get("type")) ? won : countOf(who, period) > 0) {
				Goods g = period.goods;
				list.add(map("activeId", g.id, "periods", period.periods, "userId", String.valueOf(who.id), "itemTitle", g.title,
						"imgUrl", img("goods" + g.id), "partNumber", countOf(who, period), "needNumber", g.need, "currentNumber",
						period.current, "luckyNumber", period.winner == null ? "" : String.valueOf(period.lucky),
						"announcedTime", period.ann == 0 ? "" : date(period.ann), "activeWinnerInfo",
						period.winner == null ? null : winnerInfo(period)));
			}
		}
		return ok(page(list, p));
	}

	private Map<String, Object> shareList(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (int i = shares.size() - 1; i >= 0; i--) {
			Share share = shares.get(i);
			if ((!p.containsKey("uid") || p.get("uid").equals(String.valueOf(share.user.id)))
					&& (!p.containsKey("aid") || p.get("aid").equals(String.valueOf(share.period.goods.id)))) {
				list.add(map("id", share.id, "userId", share.user.id, "nickname", share.user.nickname, "shareTime",
						date(share.time), "commentTitle", share.title, "itemTitle", share.period.goods.title, "activeId",
						share.period.goods.id, "periods", share.period.periods, "content", share.content, "imgs",
						list(img("share" + share.id))));
			}
		}
		return ok(page(list, p));
	}

	/** 最近揭晓的获奖公告 */
	private List<Object> notices() {
		List<Period> drawn = new ArrayList<Period>();
		for (Period period : periods) {
			if (period.winner != null) {
				drawn.add(period);
			}
		}
		Collections.sort(drawn, new Comparator<Period>() {
			@Override
			public int compare(Period a, Period b) {
				return Long.compare(b.ann, a.ann);
			}
		});
		List<Object> list = new ArrayList<Object>();
		for (Period period : drawn.subList(0, Math.min(10, drawn.size()))) {
			list.add(map("text", "恭喜<font color='#0777f5'>" + period.winner.user.nickname + "</font>获得(第" + period.periods
					+ "期)" + period.goods.title, "activeId", period.goods.id, "periods", period.periods));
		}
		return list;
	}

	/** 返回错误信息，成功为 null；set 为 true 时改成该人次，否则累加 */
	private String addToCart(User user, String aid, String periodNumber, String number, boolean set) {
		Period period = period(toInt(aid), toInt(periodNumber));
		int count = toInt(number);
		if (period == null) {
			return "该期活动不存在";
		}
		if (remaining(period) == 0) {
			return "该期已满员";
		}
		if (count <= 0) {
			return "数量不正确";
		}
		CartLine line = null;
		for (CartLine each : user.cart) {
			line = each.period == period ? each : line;
		}
		if (line == null) {
			line = new CartLine();
			line.id = nextId++;
			line.period = period;
			user.cart.add(line);
		}
		line.number = Math.min(set ? count : line.number + count, remaining(period));
		return null;
	}

	/** 清单各行与合计（还能参与的人次，1 人次 1 元） */
	private Map<String, Object> cartList(User user) {
		List<Object> info = new ArrayList<Object>();
		int amount = 0;
		for (CartLine line : user.cart) {
			Goods g = line.period.goods;
			info.add(map("cartId", String.valueOf(line.id), "activeId", g.id, "periods", line.period.periods, "activeName",
					g.title, "imgUrl", img("goods" + g.id), "needNumber", g.need, "lessNumber", remaining(line.period),
					"partNumber", line.number, "singlePrice", g.price, "isDouble", g.price == 10, "activeType", 0));
			amount += Math.min(line.number, remaining(line.period));
		}
		return map("info", info, "amt", amount);
	}

	/** 结算信息：清单、合计、可用红包、所选红包（redBagId，"0" 为不用）的抵扣、余额 */
	private Map<String, Object> orderPreview(User user, String redBagId) {
		Map<String, Object> order = cartList(user);
		int total = (Integer) order.get("amt");
		RedBag chosen = chosenBag(user, redBagId, total);
		List<Object> bags = new ArrayList<Object>();
		for (RedBag bag : user.redBags) {
			if (usable(bag, total)) {
				bags.add(map("id", bag.id, "title", bag.title, "rule", bag.rule, "amount", bag.amount, "startTime",
						date(bag.start), "endTime", date(bag.end), "lessDay", "剩余" + (bag.end - now()) / DAY + "天"));
			}
		}
		order.putAll(map("redBagList", bags, "redBagAmt", chosen == null ? 0 : Math.min(total, chosen.amount), "balance",
				user.balance));
		return ok(order);
	}

	/** 用户可用的红包 redBagId，不用或不可用为 null */
	private RedBag chosenBag(User user, String redBagId, int total) {
		for (RedBag bag : user.redBags) {
			if (String.valueOf(bag.id).equals(redBagId) && usable(bag, total)) {
				return bag;
			}
		}
		return null;
	}

	/** 用余额（减去红包）支付清单：发放幸运号码，清空清单 */
	private Map<String, Object> pay(User user, String redBagId) {
		int total = (Integer) cartList(user).get("amt");
		if (total == 0) {
			return fail("01", "清单中没有可参与的商品");
		}
		RedBag chosen = chosenBag(user, redBagId, total);
		if (chosen == null && toInt(redBagId) > 0) {
			return fail("01", "红包不可用");
		}
		int cost = chosen == null ? total : Math.max(0, total - chosen.amount);
		if (user.balance < cost) {
			return fail("03", "余额不足");
		}
		user.balance -= cost;
		if (chosen != null) {
			chosen.used = true;
		}
		List<Object> info = new ArrayList<Object>();
		long time = now();
		for (CartLine line : user.cart) {
			int count = Math.min(line.number, remaining(line.period));
			if (count > 0) {
				Part part = buy(user, line.period, count, time);
				info.add(map("activeId", line.period.goods.id, "title", line.period.goods.title, "periods", line.period.periods,
						"luckNumber", numbers(part), "orderId", part.id));
			}
		}
		user.cart.clear();
		return ok(map("tCnt", info.size(), "partNumber", total, "info", info));
	}

	/** 参与：依次发放号码；满员时定下揭晓时间并开始下一期 */
	private Part buy(User user, Period period, int count, long time) {
		Part part = new Part();
		part.id = nextId++;
		part.user = user;
		part.first = FIRST_NUMBER + period.current;
		part.count = count;
		part.time = time;
		period.parts.add(part);
		period.current += count;
		if (period.current >= period.goods.need) {
			period.ann = time + DRAW_DELAY;
			newPeriod(period.goods, period.periods + 1, time);
		}
		return part;
	}

	/** 倒计时已到的各期开奖：全部参与时间之和对总需取余，加上首号 */
	private void settle(long now) {
		for (Period period : periods) {
			if (period.ann > 0 && period.winner == null && now >= period.ann) {
				long sum = 0;
				for (Part part : period.parts) {
					sum += part.time;
				}
				period.lucky = FIRST_NUMBER + (int) ((sum % period.goods.need + period.goods.need) % period.goods.need);
				for (Part part : period.parts) {
					period.winner = period.lucky >= part.first && period.lucky < part.first + part.count ? part : period.winner;
				}
			}
		}
	}

	private void newPeriod(Goods g, int number, long time) {
		Period period = new Period();
		period.goods = g;
		period.periods = number;
		period.start = time;
		periods.add(period);
		g.current = period;
	}

	private User addUser(String phone, String password, String nickname, int balance, String fromAddress) {
		User user = new User();
		user.id = 10001 + users.size();
		user.phone = phone;
		user.password = password;
		user.nickname = nickname;
		user.balance = balance;
		user.fromAddress = fromAddress;
		users.add(user);
		return user;
	}

	private void addAddress(User user, String name, String province, String city, String area, String address) {
		user.addresses.add(map("id", nextId++, "consignee", name, "mobile", user.phone, "province", province, "city", city,
				"area", area, "address", address));
	}

	private RedBag redBag(String title, String rule, int amount, int min, long start) {
		RedBag bag = new RedBag();
		bag.id = nextId++;
		bag.title = title;
		bag.rule = rule;
		bag.amount = amount;
		bag.min = min;
		bag.start = start;
		bag.end = start + 30 * DAY;
		return bag;
	}

	private boolean usable(RedBag bag, int total) {
		long now = now();
		return !bag.used && now >= bag.start && now < bag.end && total >= bag.min;
	}

	private Map<String, Object> recharge(Recharge recharge) {
		return map("prepayId", recharge.prepayId, "rechargeType", recharge.rechargeType, "rechargeAmount", recharge.amount,
				"createTime", date(recharge.time), "isPay", recharge.paid ? 1 : 0, "callback", recharge.callback);
	}

	private Period period(int activeId, int number) {
		for (Period period : periods) {
			if (period.goods.id == activeId && period.periods == number) {
				return period;
			}
		}
		return null;
	}

	private User userById(int id) {
		for (User user : users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	private User userByPhone(String phone) {
		for (User user : users) {
			if (user.phone.equals(phone)) {
				return user;
			}
		}
		return null;
	}

	/** 头信息 userId 与 token（登录时的 sessionId）一致才算登录 */
	private User session(String userId, String token) {
		User user = userById(toInt(userId));
		return user != null && user.sessionId != null && user.sessionId.equals(token) ? user : null;
	}

	/** sign 须等于其余参数的 SiteSignUtil.makeSign */
	private static boolean signed(Map<String, String> params) {
		SortedMap<String, String> others = new TreeMap<String, String>(params);
		String sign = others.remove("sign");
		return sign != null && sign.equals(SiteSignUtil.makeSign(others));
	}

	private static int countOf(User user, Period period) {
		int count = 0;
		for (Part part : period.parts) {
			count += part.user == user ? part.count : 0;
		}
		return count;
	}

	private static List<String> numbers(Part part) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < part.count; i++) {
			list.add(String.valueOf(part.first + i));
		}
		return list;
	}

	private static int remaining(Period period) {
		return Math.max(0, period.goods.need - period.current);
	}

	private static int percent(Period period) {
		return period.current * 100 / period.goods.need;
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = p.containsKey("pageSize") ? toInt(p.get("pageSize")) : 20;
		int from = (Math.max(1, toInt(p.get("pageIndex"))) - 1) * size;
		return size <= 0 || from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	private String date(long time) {
		return dateFormat.format(new Date(time));
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private static int toInt(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static Map<String, Object> ok(Object result) {
		Map<String, Object> answer = map("code", "00", "message", "成功");
		if (result != null) {
			answer.put("result", result);
		}
		return answer;
	}

	private static Map<String, Object> fail(String code, String message) {
		return map("code", code, "message", message);
	}

	/** 会话缺失或不对 */
	private static Map<String, Object> needLogin() {
		Map<String, Object> answer = fail("02", "请先登录");
		answer.put("isLogin", "false");
		return answer;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	private static void readQuery(String query, Map<String, String> params) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int at = pair.indexOf('=');
			if (at > 0) {
				params.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
