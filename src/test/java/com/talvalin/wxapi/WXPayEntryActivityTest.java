/*
 * Exercises the WeChat pay callback screen by launching it with the pay-result extras named in
 * WXAPIFactory, after a recharge or a cart payment has created a prepay order on a freshly reset
 * shop server. payAndConfirm ties the steps together. It waits for the order, checks the balance
 * is still untouched, marks the order paid on the server and delivers a success result, then
 * returns the Intent the callback started. Other tests deliver the result while the order is still
 * unpaid, where a retry is queued on pollHandler and only runs once the main looper is advanced,
 * and deliver cancelled or failed codes.
 */
package com.talvalin.wxapi;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.cart.CartPayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.cart.MapiRedBagResult;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.cart.CartPayActivity;
import com.talvalin.ui.cart.CartPayResultActivity;
import com.talvalin.ui.cart.CartPayTest;
import com.talvalin.ui.cart.PayResult;
import com.talvalin.ui.index.CartFragmentTest;
import com.talvalin.ui.me.recharge.UserReChargeActivity;
import com.talvalin.ui.me.recharge.UserRechargeResultActivity;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/**
 * The WeChat pay callback. A payment stays unpaid until the test marks it paid on the
 * server, and only then is the paid result delivered (the screen polls while it is unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	private ShopServer server;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/** Opens WXPayEntryActivity as WeChat does with a pay result. */
	private WXPayEntryActivity deliver(int errCode, String prepayId) {
		// An EXTRA_TYPE of PayResp.TYPE is what makes handleIntent build a PayResp and pass it to
		// the activity's onResp.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra(WXAPIFactory.EXTRA_TYPE, PayResp.TYPE).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
				.putExtra(WXAPIFactory.EXTRA_PREPAY_ID, prepayId);
		return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
	}

	/** Waits for the payment the user started, marks it paid and delivers the paid result. */
	private Intent payAndConfirm(int userId, int balanceBefore) {
		waitFor("the prepay order", () -> server.lastPrepayId(userId) != null);
		// Nothing is credited before markPaid, so the balance must still equal balanceBefore.
		assertEquals(balanceBefore, server.balance(userId));
		assertTrue(server.markPaid(server.lastPrepayId(userId)));
		final WXPayEntryActivity entry = deliver(0, server.lastPrepayId(userId));
		// The next screen starts asynchronously after the order check, so poll with peek, which
		// leaves the Intent for getNextStartedActivity.
		waitFor("the next screen", () -> shadowOf(entry).peekNextStartedActivity() != null);
		assertTrue(entry.isFinishing());
		return shadowOf(entry).getNextStartedActivity();
	}

	/** The seed user recharges 50 yuan through WeChat */
	private static void rechargeFifty() {
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		UserReChargeActivity recharge = Robolectric.buildActivity(UserReChargeActivity.class).setup().get();
		((GridView) recharge.findViewById(R.id.grid_charge_money)).getChildAt(2).findViewById(R.id.btn_charge_money).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
	}

	@Test
	public void aPaidRechargeShowsTheAmount() {
		rechargeFifty();

		// Seed user 10001 starts at 1000; markPaid adds the 50, giving the 1050 checked below.
		Intent next = payAndConfirm(10001, 1000);
		assertEquals(UserRechargeResultActivity.class.getName(), next.getComponent().getClassName());
		Activity result = Robolectric.buildActivity(UserRechargeResultActivity.class, next).setup().get();
		assertEquals("成功充值50元", text(result, R.id.tv_desc));
		assertEquals(1050, server.balance(10001));
	}

	@Test
	public void anUnpaidRechargeIsCheckedAgainTwoSecondsLaterWithoutBlocking() {
		rechargeFifty();
		waitFor("the prepay order", () -> server.lastPrepayId(10001) != null);
		WXPayEntryActivity entry = deliver(0, server.lastPrepayId(10001));
		// Delivered before markPaid, so the first check finds the order unpaid and queues a retry
		// instead of waiting.
		waitFor("the next check, queued", () -> entry.pollHandler.hasMessagesOrCallbacks());
		assertTrue(server.markPaid(server.lastPrepayId(10001)));
		// Marking the order paid starts nothing by itself; only the queued retry can see it.
		assertNull(shadowOf(entry).peekNextStartedActivity());
		// Advances the main looper two seconds so the delayed check runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor("the result screen", () -> shadowOf(entry).peekNextStartedActivity() != null);
		assertEquals(UserRechargeResultActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCartPaidThroughWeChatIsSubmittedWithItsRedBag() {
		// The third seed user, id 10003, starts with a balance of 50.
		CartPayActivity pay = CartPayTest.checkout(CartFragmentTest.openCart("13800000003", "1", "2", "60"));
		pay.findViewById(R.id.layout_red_bag).performClick();
		Intent select = shadowOf(pay).getNextStartedActivity();
		// ShopServer offers the 2 yuan bag first and the 5 yuan bag second: 60 less 5 leaves 55,
		// of which the balance covers 50, leaving the 5 yuan WeChat part checked below.
		MapiRedBagResult bag = ((List<MapiRedBagResult>) select.getSerializableExtra("redList")).get(1);
		shadowOf(pay).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("selectRedBagId", bag.getId()));
		waitFor("the order with the red bag", () -> "微信支付：5元".equals(text(pay, R.id.tv_other_pay)));
		pay.findViewById(R.id.btn_pay_submit).performClick();

		// Fifty is expected before confirmation; markPaid then credits the 5 yuan WeChat part,
		// raising the balance to 55.
		Intent next = payAndConfirm(10003, 50);
		assertEquals(CartPayResultActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(pay.isFinishing());
		PayResult result = (PayResult) next.getSerializableExtra("payResult");
		// partNumber is the cart total of 60, and one lucky number is issued for each unit bought.
		assertEquals(60, result.getPartNumber().intValue());
		assertEquals(60, result.getInfo().get(0).getLuckNumber().size());
		// Submitting spent all 55 (60 less the 5 yuan bag), leaving 0 and an empty cart.
		assertEquals(0, server.balance(10003));
		assertTrue(server.cartLines(10003).isEmpty());
	}

	@Test
	public void aCancelledOrFailedPaymentClosesTheScreen() {
		// Cancelled (-2) and failed (-1) results must close the screen without starting any result
		// screen.
		for (int errCode : new int[] { -2, -1 }) {
			WXPayEntryActivity entry = deliver(errCode, "wxunknown");
			assertTrue(entry.isFinishing());
			assertNull(shadowOf(entry).getNextStartedActivity());
		}
	}
}
