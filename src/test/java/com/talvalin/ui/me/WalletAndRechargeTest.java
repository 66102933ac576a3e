/*
 * Exercises the seed user's wallet, recharge and recharge-record screens on a freshly reset
 * in-memory shop server, checking both what the screens show and what the server recorded. setUp
 * keeps the server handle so tests can read prepay ids and balances behind the app's back.
 * Recharges stay unpaid until a test calls markPaid, so the balance stays at 1000. The static
 * helpers rowsOf, textOf and pullUp are also used by other screen tests: they read adapter rows
 * and trigger a load-more without a real gesture.
 */
package com.talvalin.ui.me;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.index.MeFragmentTest.assertWebPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.me.recharge.UserReChargeActivity;
import com.talvalin.ui.me.recharge.UserReChargeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The seed user's wallet (balance 1000, two red bags, one coupon), the recharge screen with the
 * WeChat stand-in (payments stay unpaid unless the test marks them paid) and the recharge records.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAndRechargeTest {

	/**
	 * From freshStart; lastPrepayId, balance and markPaid read or change the server's state
	 * directly.
	 */
	private ShopServer server;
	private int userId;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		userId = ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/** Starts a screen with the Intent its goToThisActivity builds (no extras). */
	private static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
	}

	/** The screen's own adapter behind its pull-to-refresh list "list" (the list adds a header row). */
	public static ListAdapter rowsOf(Activity screen) {
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		// Unwrapping the HeaderViewListAdapter makes positions count data rows only, so position 0
		// is the first record, not the header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	public static String textOf(ListAdapter rows, int position, int viewId) {
		// getView with no convert view and no parent inflates a fresh row for the position, so
		// rows that are not laid out on screen can still be read.
		return ((TextView) rows.getView(position, null, null).findViewById(viewId)).getText().toString();
	}

	/** What the list does when the user pulls up past its end and lets go. */
	@SuppressWarnings("unchecked")
	public static void pullUp(Activity screen) throws Exception {
		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.list);
		// Reads the list's registered OnRefreshListener2 by reflection and calls its pull-up
		// callback directly, the callback a released pull-up fires.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
	}

	@Test
	public void theWalletShowsTheBalanceAndCountsAndItsEntriesOpenTheirPages() {
		UserBalanceActivity wallet = start(UserBalanceActivity.class);
		TextView balance = (TextView) wallet.findViewById(R.id.tv_balance);
		// The balance arrives asynchronously, so poll until the seed balance of 1000 appears.
		waitFor("the wallet", () -> balance.getText().toString().equals("1000"));
		GridView grid = (GridView) wallet.findViewById(R.id.grid_category);
		// ShopServer's reset gives every seed user two usable red bags, one coupon and zero share
		// money, which the first three tiles show.
		assertEquals("2张", textOf(grid.getAdapter(), 0, R.id.tv_intro));
		assertEquals("0.0", textOf(grid.getAdapter(), 1, R.id.tv_intro));
		assertEquals("1张", textOf(grid.getAdapter(), 2, R.id.tv_intro));

		String[][] pages = { { "/user/bonus/effective.html", "我的红包" }, { "/user/share/open", "分享赚" },
				{ "/user/coupon/list", "我的抵价券" } };
		for (int i = 0; i < pages.length; i++) {
			// Each tile opens a web page whose path and title come from pages.
			grid.performItemClick(grid.getChildAt(i), i, i);
			assertWebPage(wallet, pages[i][0], pages[i][1]);
		}
		wallet.findViewById(R.id.btn_user_charge_list).performClick();
		assertEquals(UserReChargeListActivity.class.getName(),
				shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aChosenOrTypedAmountStartsAnUnpaidRecharge() {
		UserReChargeActivity recharge = start(UserReChargeActivity.class);
		GridView amounts = (GridView) recharge.findViewById(R.id.grid_charge_money);
		// With no amount chosen, the button only toasts and no prepay order reaches the server.
		recharge.findViewById(R.id.btn_recharge).performClick();
		assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
		assertNull(server.lastPrepayId(userId));

		// The third preset amount; the records below show it as 50.
		amounts.getChildAt(2).findViewById(R.id.btn_charge_money).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		waitFor("the 50 yuan payment", () -> server.lastPrepayId(userId) != null);
		String first = server.lastPrepayId(userId);

		// The last grid cell holds the free-amount field; typing 35 and clicking it must make it
		// the chosen amount.
		TextView typed = (TextView) amounts.getChildAt(amounts.getCount() - 1).findViewById(R.id.et_charge_money);
		typed.setText("35");
		typed.performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		// lastPrepayId gives the newest order, so a different id means the second order has
		// arrived.
		waitFor("the 35 yuan payment", () -> !first.equals(server.lastPrepayId(userId)));

		UserReChargeListActivity records = start(UserReChargeListActivity.class);
		// ShopServer lists charges newest first, so 35 is row 0 and 50 is row 1; both stay unpaid
		// and the balance stays 1000 because nothing called markPaid.
		waitFor("the records", () -> rowsOf(records).getCount() == 2);
		assertEquals("￥35", textOf(rowsOf(records), 0, R.id.tv_money));
		assertEquals("￥50", textOf(rowsOf(records), 1, R.id.tv_money));
		assertEquals("未付款", textOf(rowsOf(records), 1, R.id.tv_status));
		assertEquals(1000, server.balance(userId));
	}

	@Test
	public void theRecordsShowPaidAndUnpaidRowsAndLoadMoreOnPullUp() throws Exception {
		UserReChargeActivity recharge = start(UserReChargeActivity.class);
		String first = null;
		// Twenty-one orders of 1 to 21 yuan, one more than the 20 rows the first page must hold;
		// each waits for a new prepay id so the orders are stored in this order.
		for (int money = 1; money <= 21; money++) {
			String before = server.lastPrepayId(userId);
			UserReChargeActivity.payByWeixin(recharge, String.valueOf(money), "cz");
			waitFor("payment " + money, () -> server.lastPrepayId(userId) != null && !server.lastPrepayId(userId).equals(before));
			// Keeps the 1 yuan order, the oldest, which therefore lands alone on page two.
			first = first == null ? server.lastPrepayId(userId) : first;
		}
		server.markPaid(first);

		UserReChargeListActivity records = start(UserReChargeListActivity.class);
		waitFor("the first page", () -> rowsOf(records).getCount() == 20);
		assertEquals("￥21", textOf(rowsOf(records), 0, R.id.tv_money));
		assertEquals("未付款", textOf(rowsOf(records), 0, R.id.tv_status));
		// Page two holds the single remaining order, the 1 yuan one marked paid.
		pullUp(records);
		waitFor("the second page", () -> rowsOf(records).getCount() == 21);
		assertEquals("￥1", textOf(rowsOf(records), 20, R.id.tv_money));
		assertEquals("已付款", textOf(rowsOf(records), 20, R.id.tv_status));
		// A third page comes back empty, so the screen must show the no-more toast and keep 21
		// rows.
		pullUp(records);
		waitFor("the end", () -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(21, rowsOf(records).getCount());
	}
}
