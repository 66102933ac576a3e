/*
 * Drives checkout end to end against the stub server. setUp fills user 10001's cart, opens the
 * cart tab in MainActivity and follows its submit button into CartPayActivity. Each test then pays
 * from the balance, one after picking a red bag. checkout and payFromBalance build the next screen
 * from the Intent the previous screen started, so each must run right after the tap that starts
 * it. Money is checked against the server's balance and cart lines read directly.
 */
package com.talvalin.ui.cart;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.index.CartFragmentTest.badge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.cart.MapiRedBagResult;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.index.CartFragmentTest;
import com.talvalin.ui.index.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Checkout: user 10001 (balance 1000) checks out 5 parts of goods 1 and 20 of goods 10
 * from the cart tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CartPayTest {

	/**
	 * Restarted fresh for each test; its balance and cart lines are what the payment tests check.
	 */
	private ShopServer server;
	/**
	 * Kept so the cart badge and the current tab can still be read after the checkout screens
	 * finish.
	 */
	private MainActivity main;
	private CartPayActivity pay;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		// Each triple is goods, period and number: 5 parts of goods 1 period 2 and 20 of goods 10
		// period 1, so the order totals 5 + 20 = 25 快抢币.
		main = CartFragmentTest.openCart(ShopServer.SEED_PHONE, "1", "2", "5", "10", "1", "20");
		pay = checkout(main);
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/** Taps 结算 on the cart tab and opens the checkout it starts, once its order is loaded. */
	public static CartPayActivity checkout(MainActivity main) {
		CartFragmentTest.cart(R.id.btn_cart_submit).performClick();
		// getNextStartedActivity consumes the Intent the cart tab started, so one tap yields
		// exactly one pay screen.
		final CartPayActivity pay = Robolectric.buildActivity(CartPayActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The amount only gets its 快抢币 text once the order answer has arrived, so the suffix marks
		// the order as loaded.
		waitFor("the order", () -> text(pay, R.id.tv_cart_amt).endsWith("快抢币"));
		return pay;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Pays from the balance and opens the result screen that the payment starts. */
	private CartPayResultActivity payFromBalance() {
		pay.findViewById(R.id.btn_pay_submit).performClick();
		// peekNextStartedActivity leaves the Intent in place, so the wait does not use it up
		// before the next line builds the result screen from it.
		waitFor("the result screen", () -> shadowOf(pay).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(CartPayResultActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theOrderIsPaidFromTheBalance() {
		assertEquals("25快抢币", text(pay, R.id.tv_cart_amt));
		assertEquals("余额支付：25快抢币", text(pay, R.id.tv_account_pay));
		// The balance of 1000 covers all 25, so no other payment line is shown.
		assertEquals(View.GONE, pay.findViewById(R.id.tv_other_pay).getVisibility());
		payFromBalance();
		assertTrue(pay.isFinishing());
		// 1000 - 25 = 975, and the paid lines are gone from the server cart.
		assertEquals(975, server.balance(10001));
		assertTrue(server.cartLines(10001).isEmpty());
	}

	@Test
	public void aChosenRedBagComesBackAndIsTakenOff() {
		pay.findViewById(R.id.layout_red_bag).performClick();
		Intent started = shadowOf(pay).getNextStartedActivity();
		CartRedBagSelectActivity select = Robolectric.buildActivity(CartRedBagSelectActivity.class, started).setup().get();
		ListView bags = (ListView) select.findViewById(R.id.list);
		// The pay screen hands its offered bags over in the redList extra; the one at position 1
		// is picked below.
		List<MapiRedBagResult> offered = (List<MapiRedBagResult>) started.getSerializableExtra("redList");
		int chosen = offered.get(1).getId();
		assertEquals("新人红包", offered.get(1).getTitle());
		// Selecting row 1 and pressing the left button returns RESULT_OK with that bag's id as
		// selectRedBagId.
		bags.performItemClick(bags.getChildAt(1), 1, 1);
		select.findViewById(R.id.left_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals(chosen, shadowOf(select).getResultIntent().getIntExtra("selectRedBagId", 0));

		// Feeding the selection's result back to the pay screen makes it load the order again with
		// the bag applied.
		shadowOf(pay).receiveResult(started, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		waitFor("the new order", () -> "新人红包".equals(text(pay, R.id.tv_red_pack_name)));
		assertEquals("-5快抢币", text(pay, R.id.tv_red_bag_amt));
		payFromBalance();
		// The bag takes 5 off, so 20 is paid: 1000 - 20 = 980.
		assertEquals(980, server.balance(10001));
	}

	@Test
	public void theResultShowsTheBoughtLinesAndNumbersAndEmptiesTheBadge() {
		CartPayResultActivity result = payFromBalance();
		// Two lines bought for 25 in all; the first is goods 1 period 2 with its 5 parts.
		assertEquals("2", text(result, R.id.tv_cart_num));
		assertEquals("25", text(result, R.id.tv_cart_money));
		View first = ((ListView) result.findViewById(R.id.listView)).getChildAt(0);
		assertEquals("智能手机 64G 星空灰", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("5人次", ((TextView) first.findViewById(R.id.tv_part_number)).getText().toString());
		assertEquals("2", ((TextView) first.findViewById(R.id.tv_periods)).getText().toString());
		String numbers = ((TextView) first.findViewById(R.id.tv_duobao_num)).getText().toString();
		// all five numbers show, so there is no "查看更多"; the line of 20 shows five and the link
		assertTrue(numbers, numbers.startsWith("10000241") && numbers.contains("10000245") && !numbers.contains("查看更多"));
		View second = ((ListView) result.findViewById(R.id.listView)).getChildAt(1);
		assertTrue(((TextView) second.findViewById(R.id.tv_duobao_num)).getText().toString().endsWith("查看更多"));
		// After paying, the main screen's cart badge reads 0.
		assertEquals("0", badge(main));
	}

	@Test
	public void continueGoesHomeAndRecordsOpenThePurchaseRecords() {
		CartPayResultActivity result = payFromBalance();
		result.findViewById(R.id.btn_duobao_record).performClick();
		Intent records = shadowOf(result).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), records.getComponent().getClassName());
		assertTrue(records.getStringExtra("intent_extra_url").endsWith("/user/my/duobao/list"));
		assertEquals("快抢记录", records.getStringExtra("intent_extra_title"));

		result.findViewById(R.id.btn_duobao_continue).performClick();
		// Continue turns MainActivity back to tab 0 and finishes the result screen.
		waitFor("the home tab", () -> ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem() == 0);
		assertTrue(result.isFinishing());
	}
}
