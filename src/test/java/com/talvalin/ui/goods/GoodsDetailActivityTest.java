/*
 * Runs 奖品详情 against the stub server through the very Intent goToThisActivity builds. open starts
 * it from a bare Activity, and load waits for both the period and at least one participation
 * record, so assertions see a filled screen. Tests set up server state first, by logging in or
 * buying through RequestApi as another user. They then tap and check the Intent the screen starts,
 * the popup's views, the local cart in DataCachePreference or the server's cart lines.
 * countdownToTheEnd fills a period and runs the main looper past the draw delay.
 */
package com.talvalin.ui.goods;

import static com.talvalin.ServerTestSupport.logIn;
import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.Settings;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.index.DuobaoFragmentTest;
import com.talvalin.ui.index.MainActivity;
import com.talvalin.ui.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * 奖品详情: started with the Intent GoodsDetailActivity.goToThisActivity builds,
 * against the stub server. Seed: goods 1-8 have period 1 drawn and period 2 open; goods 10 (a
 * ten-yuan double item) needs 100 with 50 left.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

	/**
	 * Restarted fresh per test; tests read its cart lines, reset it or move its clock on.
	 */
	private ShopServer server;
	/**
	 * The web host that every expected web page URL starts with.
	 */
	private String web;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		web = Settings.WEBVIEW_DEFAULT_HOST.getDomain();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void showsADrawnPeriodWithWinnerMyNumbersAndRecords() {
		logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		GoodsDetailActivity detail = open("1", "1");
		assertTrue(text(detail, R.id.title).contains("智能手机 64G 星空灰"));
		assertEquals("期号:1", text(detail, R.id.tv_periods));
		// Period 1 is drawn, so the progress is full and nothing remains.
		assertEquals(100, ((ProgressBar) detail.findViewById(R.id.pb_progressbar)).getProgress());
		assertEquals("总需4888人次", text(detail, R.id.tv_need_number));
		assertEquals("0", text(detail, R.id.tv_remain_number));
		assertEquals("已揭晓", text(detail, R.id.btn_status));
		assertTrue(shown(detail, R.id.layout_has_winner));
		assertTrue(text(detail, R.id.tv_win_userid).startsWith("用户ID：1000"));
		// The countdown block is hidden once the winner is known.
		assertFalse(shown(detail, R.id.layout_desc_time));
		assertEquals("2440次", text(detail, R.id.tv_my_attend_times));
		// the newest record first: the third buyer took the rest, 4888 - 2440 - 1220
		assertEquals(3, records(detail));
		// Position 0 is the list header, so position 1 is the newest record.
		View first = ((ListView) detail.findViewById(R.id.commentListview)).getAdapter().getView(1, null, null);
		assertEquals("小明（北京）", text(first, R.id.tv_username_and_ip));
		assertEquals("参与了1228人次", text(first, R.id.tv_part_number));
		assertTrue(shown(detail, R.id.layout_goto_new_active));
		// A drawn period offers a jump to the newest period instead of the buying toolbar.
		assertFalse(shown(detail, R.id.layout_toolbar));
	}

	@Test
	public void buyNowSetsTheServerLineAndOpensTheCartTab() {
		int user = logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		GoodsDetailActivity detail = open("2", "2");
		View popup = popup(detail, R.id.btn_cart_add);
		// The 立即快抢 popup starts at 1 part.
		assertEquals("立即快抢", text(popup, R.id.btn_popup_window));
		assertEquals("1", text(popup, R.id.et_popup_input));
		// One add takes 1 to 2, so the server line for goods 2 period 2 becomes 2.
		popup.findViewById(R.id.btn_popup_add).performClick();
		popup.findViewById(R.id.btn_popup_window).performClick();
		waitFor("the cart tab", () -> detail.isFinishing());
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Page 3 of MainActivity is the cart tab this button leads to.
		assertEquals(3, next.getIntExtra("page", 0));
		assertEquals(Collections.singletonMap("2-2", 2), server.cartLines(user));
	}

	// logged out: the entry is saved locally (overwritten, and clamped as the server's would be)
	@Test
	public void buyNowLoggedOutSavesTheLocalCartAndOpensLogin() {
		// A local line of 30 for goods 10 period 1 is saved before the screen opens; the popup
		// still starts at 10, not at that saved number.
		DataCachePreference.getInstance(RuntimeEnvironment.getApplication()).addCart("10", "1", 30);
		GoodsDetailActivity detail = open("10", "1");
		View popup = popup(detail, R.id.btn_cart_add);
		assertEquals("10", text(popup, R.id.et_popup_input));
		((TextView) popup.findViewById(R.id.et_popup_input)).setText("15");
		// Typing 15 for goods 10 ends up stored as 10, replacing the saved 30. With no login the
		// tap opens LoginActivity instead of calling the server.
		popup.findViewById(R.id.btn_popup_window).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Collections.singletonMap("10-1", 10),
				DataCachePreference.getInstance(RuntimeEnvironment.getApplication()).getCartMap());
		// The cart count shows one line.
		assertEquals("1", text(detail, R.id.tv_cart_count));
	}

	@Test
	public void addToListSavesTheLineAndClosesThePopup() {
		int user = logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		GoodsDetailActivity detail = open("10", "1");
		View popup = popup(detail, R.id.btn_cart_add_sheet);
		assertEquals("加入清单", text(popup, R.id.btn_popup_window));
		popup.findViewById(R.id.btn_popup_window).performClick();
		// Adding to the list closes only the popup; the detail screen stays open.
		waitFor("the popup to close", () -> !popup.isShown());
		assertEquals(Collections.singletonMap("10-1", 10), server.cartLines(user));
		assertFalse(detail.isFinishing());
	}

	// a server error shows its message; an expired session opens login
	@Test
	public void addToListShowsTheServerErrorOrOpensLoginWhenTheSessionExpired() {
		logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		GoodsDetailActivity detail = open("10", "1");
		logIn("13800000002", ShopServer.SEED_PASSWORD);
		// A second user buys all 50 remaining parts while this screen still shows the period as
		// open, so the next add is refused by the server.
		buy("10", "1", 50);
		logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		View popup = popup(detail, R.id.btn_cart_add_sheet);
		popup.findViewById(R.id.btn_popup_window).performClick();
		waitFor("the error", () -> "该期已满员".equals(ShadowToast.getTextOfLatestToast()));
		// On an error the popup stays open for another try.
		assertTrue(popup.isShown());

		// The reset is what expires the session for the second tap.
		server.reset();
		popup.findViewById(R.id.btn_popup_window).performClick();
		waitFor("login", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void popupQuantityStepsByTenForDoubleItemsWithinZeroAndTheRemainder() {
		GoodsDetailActivity detail = open("10", "1");
		View popup = popup(detail, R.id.btn_cart_add);
		TextView input = (TextView) popup.findViewById(R.id.et_popup_input);
		popup.findViewById(R.id.btn_popup_add).performClick();
		// Goods 10 steps by ten from its start of 10: add gives 20, then three subtracts give 10,
		// 0 and 0 again.
		assertEquals("20", input.getText().toString());
		popup.findViewById(R.id.btn_popup_desc).performClick();
		popup.findViewById(R.id.btn_popup_desc).performClick();
		popup.findViewById(R.id.btn_popup_desc).performClick();
		assertEquals("0", input.getText().toString());
		input.setText("80");
		// Typing 80 is cut to the 50 remaining, and add cannot go past 50.
		assertEquals("50", input.getText().toString());
		popup.findViewById(R.id.btn_popup_add).performClick();
		assertEquals("50", input.getText().toString());
	}

	// before the detail has come (here it never does) the popup's buttons wait for it
	@Test
	public void popupButtonsDoNothingBeforeTheDetail() {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Period 99 does not exist on the server, so the detail never loads; load would wait for
		// it, so the activity is built here directly.
		GoodsDetailActivity.goToThisActivity(from, "1", "99");
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		waitFor("the server's answer", () -> "该期活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		View popup = popup(detail, R.id.btn_cart_add);
		// Add, subtract and the main button are each tapped; afterwards the input is still 1 and
		// the local cart is empty.
		for (int button : new int[] { R.id.btn_popup_add, R.id.btn_popup_desc, R.id.btn_popup_window }) {
			popup.findViewById(button).performClick();
		}
		assertEquals("1", ((TextView) popup.findViewById(R.id.et_popup_input)).getText().toString());
		assertTrue(DataCachePreference.getInstance(detail).getCartMap().isEmpty());
	}

	@Test
	public void cartButtonOpensTheCartTab() {
		GoodsDetailActivity detail = open("2", "2");
		detail.findViewById(R.id.cartBtn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("page", 0));
		// The cart button opens MainActivity on page 3 and finishes the detail screen.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void calculationDetailsOpenTheirWebPage() {
		GoodsDetailActivity detail = open("1", "1");
		// Without a login, drawn period 1 shows the lucky number row with its calculation button.
		assertTrue(shown(detail, R.id.layout_luck_number));
		detail.findViewById(R.id.btn_calc_detail).performClick();
		assertOpens(detail, web + "/act/detail/calc/1-1", "计算详情");
	}

	// only the logged-in winner sees the row
	@Test
	public void theWinnerConfirmsTheAddress() {
		GoodsDetailActivity detail = open("1", "1");
		assertFalse(shown(detail, R.id.layout_win_goto_confirm_address));
		String winner = text(detail, R.id.tv_win_userid).replaceAll("\\D", "");
		// The phone is built from the digits of the shown ID: ID 10002 gives 10002 - 10000 = 2 and
		// so 13800000002.
		logIn("1380000000" + (Integer.parseInt(winner) - 10000), ShopServer.SEED_PASSWORD);
		// Opened again because the first screen was loaded while logged out.
		detail = open("1", "1");
		assertTrue(shown(detail, R.id.layout_win_goto_confirm_address));
		// For the logged-in winner the address row takes the place of the lucky number row.
		assertFalse(shown(detail, R.id.layout_luck_number));
		detail.findViewById(R.id.btn_confirm_address).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// Only the start of the URL is compared, since the order id after oid= comes from the
		// server.
		assertTrue(next.getStringExtra("intent_extra_url").startsWith(web + "/order/winDetail?aid=1&periods=1&oid="));
		assertEquals("确认地址", next.getStringExtra("intent_extra_title"));
	}

	@Test
	public void introHistoryAndSharesOpenTheirWebPages() {
		GoodsDetailActivity detail = open("1", "1");
		ListView list = (ListView) detail.findViewById(R.id.lv_detail_periods_and_share);
		String[][] pages = { { "/act/detail/intro/1-1", "图文详情" }, { "/act/detail/his/records?aid=1", "往期揭晓" },
				{ "/act/detail/sharelist?aid=1", "晒单分享" } };
		for (int i = 0; i < pages.length; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			// Row i must open the page and title in pages[i]; assertOpens consumes each started
			// Intent before the next click.
			assertOpens(detail, web + pages[i][0], pages[i][1]);
		}
	}

	@Test
	public void goesToTheNewestPeriod() {
		GoodsDetailActivity detail = open("1", "1");
		detail.findViewById(R.id.btn_goto_new_active).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// Goods 1's newest period is 2, still open, so it shows 进行中 and the buying toolbar.
		assertEquals("2", next.getStringExtra("periods"));
		GoodsDetailActivity newest = load(next);
		assertEquals("期号:2", text(newest, R.id.tv_periods));
		assertEquals("进行中", text(newest, R.id.btn_status));
		assertTrue(shown(newest, R.id.layout_toolbar));
	}

	@Test
	public void recordsPullUpForMoreAndPullDownToReload() {
		logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// Ten single-part buys in period 2 of goods 1; the first page shows 10 records and the
		// next page brings one more, 11 in all.
		for (int i = 0; i < 10; i++) {
			buy("1", "2", 1);
		}
		GoodsDetailActivity detail = open("1", "2");
		// Requests are recorded from here on, so the pulls' requests can be read back with sentTo.
		DuobaoFragmentTest.recordRequests();
		assertEquals(10, records(detail));
		pull(detail, false);
		waitFor("the next page", () -> records(detail) == 11);
		pull(detail, false);
		// A second pull up finds nothing more: the toast shows and the count stays at 11.
		waitFor("the end", () -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, records(detail));
		pull(detail, true);
		// Pulling down reloads page 1, and its 10 rows replace the 11.
		waitFor("the first page again", () -> records(detail) == 10);
		List<JsonObject> asked = DuobaoFragmentTest.sentTo("/act/detail/parthis/post");
		assertEquals("1", asked.get(asked.size() - 1).get("pageIndex").getAsString());
		assertFalse(asked.get(asked.size() - 1).has("id")); // no cursor from the pages before
	}

	@Test
	public void seeMoreOpensAllMyNumbers() {
		logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		GoodsDetailActivity detail = open("1", "1");
		TextView numbers = (TextView) detail.findViewById(R.id.tv_my_attend_number);
		String shown = numbers.getText().toString();
		// The shown numbers stop at 10000005 and end with the 查看更多 link, a MyURLSpan whose click
		// opens the full list.
		assertTrue(shown.contains("10000005") && !shown.contains("10000006") && shown.endsWith("查看更多"));
		((Spanned) numbers.getText()).getSpans(0, shown.length(), MyURLSpan.class)[0].onClick(numbers);
		assertOpens(detail, "http://m.shop.example/user/duobao/number?uid=10001&aid=1&periods=1", "查看快抢号码");
	}

	// with the countdown shown and the second calculation-details button: the draw has happened when the countdown ends
	@Test
	public void countdownEndReloadsWithTheWinner() {
		GoodsDetailActivity detail = countdownToTheEnd(true);
		waitFor("the winner", () -> shown(detail, R.id.layout_has_winner));
		assertEquals("已揭晓", text(detail, R.id.btn_status));
		assertFalse(shown(detail, R.id.layout_desc_time));
	}

	// no winner yet when the countdown ends
	@Test
	public void countdownEndWithoutADrawShowsTheErrorBlock() {
		GoodsDetailActivity detail = countdownToTheEnd(false);
		waitFor("the error block", () -> shown(detail, R.id.layout_ann_error));
		assertFalse(shown(detail, R.id.layout_has_winner));
		assertEquals("00:00.000", text(detail, R.id.tv_desc_time_ann_time)); // stopped at zero
	}

	/** Fills goods 10's period 1 and lets its countdown run out, after the server drew or not. */
	private GoodsDetailActivity countdownToTheEnd(boolean drawn) {
		logIn("13800000002", ShopServer.SEED_PASSWORD);
		// User 13800000002 buys the 50 remaining parts of goods 10 period 1, which ends the period
		// and starts the countdown to its draw.
		buy("10", "1", 50);
		GoodsDetailActivity detail = open("10", "1");
		assertEquals("已结束", text(detail, R.id.btn_status));
		assertTrue(shown(detail, R.id.layout_desc_time));
		// Minutes, seconds and milliseconds under three minutes, with the last two digits zero.
		assertTrue(text(detail, R.id.tv_desc_time_ann_time).matches("0[0-2]:[0-5]\\d\\.\\d00"));
		// The countdown block has its own calculation button, which opens the same calc page.
		detail.findViewById(R.id.btn_calc_detail2).performClick();
		assertOpens(detail, web + "/act/detail/calc/10-1", "计算详情");
		if (drawn) {
			// Moving the server's clock past the draw delay makes the draw happen before the
			// countdown ends; without it the reload finds no winner.
			server.passTime(ShopServer.DRAW_DELAY);
		}
		// Idling the main looper a second past the draw delay lets the countdown run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShopServer.DRAW_DELAY + 1000));
		return detail;
	}

	/** Starts the screen with the Intent goToThisActivity builds and waits for detail and records. */
	private static GoodsDetailActivity open(String activeId, String periods) {
		// A bare activity to start from, so the Intent is exactly the one goToThisActivity builds.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		GoodsDetailActivity.goToThisActivity(from, activeId, periods);
		return load(shadowOf(from).getNextStartedActivity());
	}

	private static GoodsDetailActivity load(Intent intent) {
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// Waits for both the period text and at least one record, so no test reads a half-filled
		// screen.
		waitFor("the detail", () -> text(detail, R.id.tv_periods).length() > 0 && records(detail) > 0);
		return detail;
	}

	private static View popup(GoodsDetailActivity detail, int button) {
		detail.findViewById(button).performClick();
		// Robolectric keeps the latest popup window the app showed; its content view holds the
		// input and the buttons.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(popup.isShown());
		return popup;
	}

	/** Drags the records' scroll view down from its top or up from its bottom. */
	private static void pull(GoodsDetailActivity detail, boolean down) {
		PullToRefreshScrollView view = (PullToRefreshScrollView) detail.findViewById(R.id.contentScrollView);
		ScrollView scroll = view.getRefreshableView();
		// Scrolls to the top for a pull down or to the content's bottom for a pull up, so the drag
		// starts at the list's edge.
		scroll.scrollTo(0, down ? 0 : scroll.getChildAt(0).getHeight());
		long time = SystemClock.uptimeMillis();
		int step = down ? 10 : -10;
		// below the image slider, whose pager keeps a drag for itself while a page turn settles
		int start = detail.findViewById(R.id.sliderLayout).getBottom() + 10;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, start, 0));
		// Thirty moves of 10 pixels take the finger 300 pixels down or up from start.
		for (int y = start + step; Math.abs(y - start) <= 300; y += step) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// The finger lifts at start + 30 * step, the same 300 pixels away as the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 10, start + 30 * step, 0));
	}

	/** The logged-in user buys number of a period through the cart and pays from the balance. */
	private static void buy(String activeId, String periods, int number) {
		Context app = RuntimeEnvironment.getApplication();
		// An array so the inner handlers can set it; it is set only when the pay call succeeds.
		boolean[] paid = { false };
		RequestApi.doCartAdd(app, "/cart/addOrUpdate/post", activeId, periods, number + "", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The order is paid only after the cart line is saved, since the submit is sent
				// from the add's success callback.
				RequestApi.doCartSubmit(app, "/user/pay/order", null, "1", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						paid[0] = true;
					}
				});
			}
		});
		waitFor("the purchase", () -> paid[0]);
	}

	private static void assertOpens(Activity from, String url, String title) {
		// Consumes the started Intent, so each expected page is checked against its own Intent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(url, next.getStringExtra("intent_extra_url"));
		assertEquals(title, next.getStringExtra("intent_extra_title"));
	}

	private static int records(GoodsDetailActivity detail) {
		// the list's header is the first item
		return ((ListView) detail.findViewById(R.id.commentListview)).getAdapter().getCount() - 1;
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
