/*
 * Robolectric tests of the home tab of MainActivity, run against the stub server: the banner, the
 * notices, the goods grid, its sorts and paging, the channels and add-to-cart. recordRequests puts
 * an interceptor on the app's HTTP client that keeps the urlParams and path of each JSON request.
 * Tests use this to check which page and order the app asked for. The public static helpers
 * (startMain, started, tap, clickIn, badge, key, recordRequests, sentTo, pull) are used by other
 * tests too. Each test starts from ServerTestSupport.freshStart and a cleared request record.
 */
package com.talvalin.ui.index;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.Notify;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.request.HttpHelper;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.SearchActivity;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.goods.GoodsCategoryActivity;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.goods.GoodsListActivity;
import com.talvalin.ui.goods.TenyuanActivity;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.recharge.UserReChargeActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class DuobaoFragmentTest {

	/** The parameters of each JSON request the app sent since recordRequests, with its "path" */
	private static final List<JsonObject> sent = Collections.synchronizedList(new ArrayList<JsonObject>());
	/**
	 * Set once the interceptor is added; later calls then only clear sent, since a second
	 * interceptor would record each request twice.
	 */
	private static boolean recording;

	/**
	 * The server that freshStart returned; tests read its cart lines and reset it.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		// Clearing the record here means lastGoodsRequest sees only this test's requests.
		recordRequests();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void homeShowsTheBannerTheNoticesAndTheGoodsFromTheServer() {
		MainActivity main = startMain();
		SliderLayout banner = (SliderLayout) main.findViewById(R.id.slider);
		TextView lastNotice = (TextView) main.findViewById(R.id.notify8);
		// The banner and the eighth, last notice load separately, and the test waits for both.
		waitFor("the banner and the notices", () -> banner.getCurrentSlider() != null && lastNotice.length() > 0);
		// The first notice names some winner of period 1 of the watch; the regex leaves the name
		// open.
		assertTrue(text(main.findViewById(R.id.notify1)).matches("恭喜.+获得\\(第1期\\)机械手表 男款"));
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The first page holds 10 goods, laid out in server order.
		assertEquals(10, grid.getCount());
		assertEquals("智能手机 64G 星空灰", text(grid.getChildAt(0).findViewById(R.id.tv_title)));
		// The first load asks for orderby 1.
		assertEquals("1", lastGoodsRequest().get("orderby").getAsString());
	}

	@Test
	public void pullDownReloadsTheFirstPageAndPullUpAsksForTheNext() {
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		PullToRefreshBase<?> home = (PullToRefreshBase<?>) main.findViewById(R.id.homeScrollview);
		// Sort tab 1 puts goods 10 first.
		tap((GridView) main.findViewById(R.id.order_category_gridview), 1);
		waitFor("the newest first", () -> item(grid, 0).getActiveId().equals("10"));
		// Pulling down reloads page 1 in the first order, so goods 1 leads again; the wait also
		// needs the refresh to have ended.
		pull(home, false);
		waitFor("the popular first again", () -> item(grid, 0).getActiveId().equals("1") && !home.isRefreshing());
		// Pulling up asks for pageIndex 2, and the grid still has 10 goods.
		pull(home, true);
		waitFor("page 2", () -> !home.isRefreshing());
		assertEquals("2", lastGoodsRequest().get("pageIndex").getAsString());
		assertEquals(10, grid.getCount());
	}

	@Test
	public void sortingReloadsInTheChosenOrderAndTheNextPageKeepsIt() {
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		GridView sorts = (GridView) main.findViewById(R.id.order_category_gridview);
		// Sort tab 2 sorts by progress, falling; the first tap on tab 3 sorts by total, falling,
		// with a down arrow, and a second tap makes it rising with an up arrow.
		tap(sorts, 2);
		waitFor("the most advanced first", () -> sorted(grid, false, true));
		tap(sorts, 3);
		waitFor("the biggest first", () -> sorted(grid, false, false));
		assertEquals(R.drawable.arr_down, arrow(sorts));
		tap(sorts, 3);
		waitFor("the smallest first", () -> sorted(grid, true, false));
		assertEquals(R.drawable.arr_up, arrow(sorts));
		PullToRefreshBase<?> home = (PullToRefreshBase<?>) main.findViewById(R.id.homeScrollview);
		pull(home, true);
		waitFor("page 2", () -> !home.isRefreshing());
		JsonObject page2 = lastGoodsRequest();
		assertEquals("2", page2.get("pageIndex").getAsString());
		// The next page keeps the orderby that the last tap chose.
		assertEquals("4", page2.get("orderby").getAsString());
	}

	@Test
	public void bannerSlidesOpenTheirTargets() {
		MainActivity main = startMain();
		SliderLayout banner = (SliderLayout) main.findViewById(R.id.slider);
		waitFor("the banner", () -> banner.getCurrentSlider() != null);
		// Slide 0 opens goods 1, period 2; slide 1 opens the ten-yuan area; slide 2 opens category
		// 1; slide 3 opens the help page.
		Intent detail = clickSlide(main, banner, 0, GoodsDetailActivity.class);
		assertEquals("1", detail.getStringExtra("activeId"));
		assertEquals("2", detail.getStringExtra("periods"));
		assertEquals("十元专区", clickSlide(main, banner, 1, TenyuanActivity.class).getStringExtra("categoryName"));
		Intent category = clickSlide(main, banner, 2, GoodsListActivity.class);
		assertEquals(1, category.getIntExtra("categoryId", 0));
		assertEquals("手机数码", category.getStringExtra("categoryName"));
		Intent help = clickSlide(main, banner, 3, WebViewActivity.class);
		assertTrue(help.getStringExtra("intent_extra_url").endsWith("/help.html"));
		assertEquals("常见问题", help.getStringExtra("intent_extra_title"));
	}

	@Test
	public void channelsOpenTheirScreensAndRechargeAsksForALogin() {
		MainActivity main = startMain();
		GridView channels = (GridView) main.findViewById(R.id.grid_pindao);
		// Channels 0 to 3 are the categories, the ten-yuan area, recharge and help; while logged
		// out, recharge opens login instead.
		tap(channels, 0);
		started(main, GoodsCategoryActivity.class);
		tap(channels, 1);
		assertEquals("十元专区", started(main, TenyuanActivity.class).getStringExtra("categoryName"));
		tap(channels, 2);
		started(main, LoginActivity.class);
		tap(channels, 3);
		assertTrue(started(main, WebViewActivity.class).getStringExtra("intent_extra_url").endsWith("/help.html"));
		// Once logged in, the same recharge channel opens the recharge screen.
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		tap(channels, 2);
		started(main, UserReChargeActivity.class);
	}

	@Test
	public void aNoticeOpensItsGoods() {
		MainActivity main = startMain();
		TextView notice = (TextView) main.findViewById(R.id.notify1);
		// The notices get their click listeners only after they load.
		waitFor("the notices", () -> notice.hasOnClickListeners());
		notice.performClick();
		// The notices the app cached, in display order; the first one is what notify1 shows.
		Notify first = DataCachePreference.getInstance(main).getNotifyList().get(0);
		Intent detail = started(main, GoodsDetailActivity.class);
		assertEquals(first.getActiveId(), detail.getStringExtra("activeId"));
		assertEquals(first.getPeriods(), detail.getStringExtra("periods"));
	}

	@Test
	public void aGoodsItemOpensItsDetail() {
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		tap(grid, 1);
		Intent detail = started(main, GoodsDetailActivity.class);
		assertEquals(item(grid, 1).getActiveId(), detail.getStringExtra("activeId"));
		// periods is numeric in the model, so + "" turns it into the string the Intent carries.
		assertEquals(item(grid, 1).getPeriods() + "", detail.getStringExtra("periods"));
	}

	@Test
	public void addToCartLoggedOutKeepsTheGoodsLocallyAndCountsThem() {
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Logged out, clicks add to the local cart: two clicks on item 0 give 2, one click on item
		// 6 (a ten-yuan item) gives 10, and the badge counts 2 goods.
		clickIn(grid, 0, R.id.layout_add_cart);
		clickIn(grid, 0, R.id.layout_add_cart);
		clickIn(grid, 6, R.id.layout_add_cart);
		Map<String, Integer> cart = DataCachePreference.getInstance(main).getCartMap();
		assertEquals(Integer.valueOf(2), cart.get(key(item(grid, 0))));
		assertEquals(Integer.valueOf(10), cart.get(key(item(grid, 6))));
		assertEquals("2", badge(main).getText().toString());
	}

	@Test
	public void addToCartLoggedInAddsOnTheServerAndShowsItsError() {
		int userId = ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		MainActivity main = startMain();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		TextView badge = badge(main);
		// Logged in, the badge shows the server's line count, which is 0 at the start.
		waitFor("the server's count", () -> "0".equals(badge.getText().toString()));
		clickIn(grid, 0, R.id.layout_add_cart);
		clickIn(grid, 6, R.id.layout_add_cart);
		waitFor("the new count", () -> "2".equals(badge.getText().toString()));
		assertEquals(Integer.valueOf(10), server.cartLines(userId).get(key(item(grid, 6))));
		// After reset the session is no longer known, so the next add is refused with the server's
		// message.
		server.reset();
		clickIn(grid, 0, R.id.layout_add_cart);
		waitFor("the server's message", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theSearchButtonOpensSearch() {
		MainActivity main = startMain();
		main.findViewById(R.id.iv_searchbtn).performClick();
		started(main, SearchActivity.class);
	}

	@Test
	public void theNoticeTickerStopsWithItsView() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		DuobaoFragment home = DuobaoFragment.instance;
		// While the home tab is shown, its handler holds the ticker's pending messages; after
		// destroy none remain.
		assertTrue(home.handler.hasMessagesOrCallbacks());
		main.pause().stop().destroy();
		assertFalse(home.handler.hasMessagesOrCallbacks());
	}

	/** Opens MainActivity on the home tab as SplashActivity does, and waits for its goods. */
	public static MainActivity startMain() {
		// The "page" extra 0 picks the home tab.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// getCount shows the goods arrived and getChildCount shows the rows are laid out, which
		// tap and clickIn need.
		waitFor("the goods", () -> grid.getCount() > 0 && grid.getChildCount() > 0);
		return main;
	}

	/** The next screen that from started, checked by its class */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity removes the Intent it returns, so each call sees the next screen
		// that was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the row at position as a finger does */
	public static void tap(AdapterView<?> list, int position) {
		// Turns the adapter position into a child index by subtracting the first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Clicks the view id in the row at position */
	public static void clickIn(AdapterView<?> list, int position, int id) {
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id).performClick();
	}

	/** The cart badge of the bottom tab bar */
	public static TextView badge(Activity screen) {
		return (TextView) ((ViewGroup) screen.findViewById(R.id.ll_tabs)).getChildAt(3).findViewById(R.id.red_point);
	}

	/** The local cart's key of the goods */
	public static String key(ListActiveModel goods) {
		// For example, activeId 1 at period 2 gives "1-2".
		return goods.getActiveId() + "-" + goods.getPeriods();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static ListActiveModel item(GridView grid, int position) {
		return (ListActiveModel) grid.getItemAtPosition(position);
	}

	/** Whether the goods are in order of their total (or progress), rising or falling */
	private static boolean sorted(GridView grid, boolean rising, boolean byProgress) {
		// For example, totals 100 then 50 give a step of -50, which fails rising and passes
		// falling; a grid with 0 or 1 goods counts as sorted.
		for (int i = 1; i < grid.getCount(); i++) {
			ListActiveModel a = item(grid, i - 1), b = item(grid, i);
			int step = byProgress ? Integer.parseInt(b.getPercent()) - Integer.parseInt(a.getPercent())
					: b.getNeedNumber() - a.getNeedNumber();
			if (rising ? step < 0 : step > 0) {
				return false;
			}
		}
		return true;
	}

	/** The arrow of the "总数" sort */
	private static int arrow(GridView sorts) {
		// Idles first so the arrow shows the latest tap.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView arrow = (ImageView) sorts.getChildAt(3).findViewById(R.id.iv_arr);
		// The resource id the arrow's drawable was loaded from.
		return shadowOf(arrow.getDrawable()).getCreatedFromResId();
	}

	/** Clicks banner slide i; returns what it started */
	private static Intent clickSlide(Activity main, SliderLayout banner, int i, Class<? extends Activity> screen) {
		// Jumps to slide i without animation, so the current slider is that slide when it is
		// clicked.
		banner.setCurrentPosition(i, false);
		banner.getCurrentSlider().getView().performClick();
		return started(main, screen);
	}

	/** Records the JSON requests the app sends from now on (see sentTo) */
	public static void recordRequests() {
		sent.clear();
		if (!recording) {
			recording = true;
			// the client is the app's, shared by the later tests of this sandbox: read only repeatable JSON bodies
			((AbstractHttpClient) HttpHelper.getHttpClient().getHttpClient()).addRequestInterceptor((request, context) -> {
				// Only requests with a body can carry JSON; a body that is not repeatable is
				// skipped, since reading it would use it up before it is sent.
				HttpEntity entity = request instanceof HttpEntityEnclosingRequest
						? ((HttpEntityEnclosingRequest) request).getEntity() : null;
				String body = entity != null && entity.isRepeatable() ? EntityUtils.toString(entity, "UTF-8") : "";
				// Bodies that are not a JSON object, and objects with no urlParams, are not
				// recorded.
				JsonObject json = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : null;
				if (json != null && json.has("urlParams")) {
					JsonObject params = json.getAsJsonObject("urlParams");
					// Adds the request's path, for example "/act/list/actives/post", so sentTo can
					// filter by it.
					params.addProperty("path", URI.create(request.getRequestLine().getUri()).getPath());
					sent.add(params);
				}
			});
		}
	}

	/** The parameters of each request sent to path since recordRequests, oldest first */
	public static List<JsonObject> sentTo(String path) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		// The interceptor adds from the HTTP client's thread, and iterating a synchronized list
		// needs its lock held.
		synchronized (sent) {
			for (JsonObject params : sent) {
				if (params.get("path").getAsString().equals(path)) {
					found.add(params);
				}
			}
		}
		return found;
	}

	/** The parameters of the last goods list asked for */
	private static JsonObject lastGoodsRequest() {
		List<JsonObject> found = sentTo("/act/list/actives/post");
		// Throws if no goods list request was recorded.
		return found.get(found.size() - 1);
	}

	/** Drags a pull-to-refresh view by touch as a finger does: down at its top, or up at its end. */
	public static void pull(PullToRefreshBase<?> view, boolean up) {
		View inner = view.getRefreshableView();
		// A list jumps to its last or first row; other views scroll to y 100000 for the end or 0
		// for the top.
		if (inner instanceof ListView) {
			((ListView) inner).setSelection(up ? ((ListView) inner).getCount() - 1 : 0);
		} else {
			inner.scrollTo(0, up ? 100000 : 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Starts in the middle of the view; for a pull-up, step -1 moves the finger upward, to y -
		// 30, y - 40 and then y - 400.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f, step = up ? -1 : 1;
		// past the touch slop the drag starts, a short pull shows the loading view, a long one lets go to refresh
		float[] moved = { 0, 30, 40, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], x, y + step * moved[i], 0));
		}
	}
}
