/*
 * Robolectric tests of the cart tab of MainActivity, run against the stub ShopServer. setUp logs
 * in the seed user and adds two cart lines with the app's own cart request. openCart then opens
 * MainActivity, taps the fourth tab and waits until the rows are listed. Tests act on rows and
 * buttons, then check both the views and the server's cart through serverHas. The server's cart
 * reads as "activeId-periods=number". openCart, cart and badge are public static so that other
 * tests can reuse them.
 */
package com.talvalin.ui.index;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.cart.CartItemListResult;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.RequestApi;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.cart.CartPayActivity;
import com.talvalin.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart tab: user 10001 has two lines, 5 of goods 1 (period 2, one coin a part)
 * and 20 of goods 10 (a ten-yuan double item, 50 left), opened by tapping the cart tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

	/**
	 * The server that freshStart returned; serverHas reads the seed user's cart (10001) from it.
	 */
	private ShopServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		// The lines come in triples: "1","2","5" is activeId 1, period 2, number 5, and
		// "10","1","20" is activeId 10, period 1, number 20.
		main = openCart(ShopServer.SEED_PHONE, "1", "2", "5", "10", "1", "20");
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/**
	 * Logs in, puts the lines (aid, periods, number, ...) into the server's cart with the app's own
	 * request, starts MainActivity and taps the cart tab; returns once the cart is listed.
	 */
	public static MainActivity openCart(String phone, String... lines) {
		final int userId = ServerTestSupport.logIn(phone, ShopServer.SEED_PASSWORD);
		// Waits until the server holds count lines before it sends the next add, so the lines are
		// added in the order given.
		for (int i = 0; i < lines.length; i += 3) {
			final int count = i / 3 + 1;
			// The handler ignores the reply; the server's cart shows whether the add arrived.
			RequestApi.doCartAdd(RuntimeEnvironment.getApplication(), "/cart/add/post", lines[i], lines[i + 1], lines[i + 2],
					new JsonHttpResponseHandler());
			waitFor("the cart line", () -> ServerTestSupport.server().cartLines(userId).size() == count);
		}
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(3).performClick();
		// The list's children include its header view, so two lines need at least three children.
		waitFor("the cart list", () -> list().getChildCount() > lines.length / 3);
		return main;
	}

	private static ListView list() {
		return ((PullToRefreshListView) cart(R.id.list)).getRefreshableView();
	}

	/** A view of the cart tab (the other tabs have views with the same ids). */
	public static View cart(int id) {
		// CartFragment.instance is the fragment created most recently, so this reads the cart tab
		// of the MainActivity opened last.
		return CartFragment.instance.getView().findViewById(id);
	}

	private View row(int position) {
		ListView list = list();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private String text(int id) {
		return ((TextView) cart(id)).getText().toString();
	}

	/** The number on the cart tab. */
	public static String badge(MainActivity main) {
		View cartTab = ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(3);
		return ((TextView) cartTab.findViewById(R.id.red_point)).getText().toString();
	}

	/** Waits until the server's cart reads as given, for example "{1-2=6, 10-1=10}". */
	private void serverHas(final String lines) {
		// Compares the toString of the server's map for user 10001, so the keys and their order
		// must match exactly.
		waitFor("the server's cart " + lines, () -> lines.equals(server.cartLines(10001).toString()));
	}

	/** A finger tap on a row, through the list as the touch screen delivers it. */
	private void tap(View row) {
		ListView list = list();
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A DOWN then UP at the same instant, 2 pixels inside the row, which the list turns
			// into an item click.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, row.getLeft() + 2, row.getTop() + 2, 0));
		}
		// The list posts its click handling, so the looper is idled before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cartTabListsTheServerCartWithCountTotalAndBadge() {
		assertEquals("智能手机 64G 星空灰", ((TextView) row(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("20", ((EditText) row(1).findViewById(R.id.et_cart_input)).getText().toString());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.tv_tenyuan).getVisibility());
		// Two lines, 5 + 20 = 25 coins in total, and the badge shows the line count.
		assertEquals("2", text(R.id.tv_cart_count));
		assertEquals("25快抢币", text(R.id.tv_cart_money));
		assertEquals("2", badge(main));
	}

	@Test
	public void expiredSessionClearsTheUserAndOpensLogin() {
		UserPreferences.getInstance(main).setSessionId("expired");
		((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(3).performClick();
		waitFor("the login screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, UserPreferences.getInstance(main).getUserId());
	}

	@Test
	public void plusAndMinusStepByOneOrTenAndUpdateTheServer() {
		// Plus on the one-coin line steps by one, 5 to 6; minus on the ten-yuan line steps by ten,
		// 20 to 10; that gives 6 + 10 = 16.
		row(0).findViewById(R.id.btn_cart_add).performClick();
		row(1).findViewById(R.id.btn_cart_desc).performClick();
		serverHas("{1-2=6, 10-1=10}");
		assertEquals("16快抢币", text(R.id.tv_cart_money));
		// Two more minus clicks take 10 to 0 and then leave it at 0, giving 6 coins.
		row(1).findViewById(R.id.btn_cart_desc).performClick();
		row(1).findViewById(R.id.btn_cart_desc).performClick();
		serverHas("{1-2=6, 10-1=0}");
		assertEquals("6快抢币", text(R.id.tv_cart_money));
	}

	@Test
	public void typedNumbersAreClampedToTheRemainderAndRoundedToTens() {
		((EditText) row(1).findViewById(R.id.et_cart_input)).setText("999");
		// 999 is clamped to the 50 left, and the field is rewritten to show 50.
		serverHas("{1-2=5, 10-1=50}");
		assertEquals("55快抢币", text(R.id.tv_cart_money));
		waitFor("the shown number", () -> "50".equals(((EditText) row(1).findViewById(R.id.et_cart_input)).getText().toString()));
		((EditText) row(1).findViewById(R.id.et_cart_input)).setText("47");
		// 47 is rounded down to the nearest ten, 40; an empty field on the other line sets it to
		// 0.
		serverHas("{1-2=5, 10-1=40}");
		((EditText) row(0).findViewById(R.id.et_cart_input)).setText("");
		serverHas("{1-2=0, 10-1=40}");
	}

	@Test
	public void aRowViewHandedToAnotherLineLeavesTheFirstLinesNumber() {
		ListView list = list();
		// as the list does when a row scrolls away: the view of line 0 is bound to line 1
		list.getAdapter().getView(1 + list.getHeaderViewsCount(), row(0), list);
		assertEquals(5, ((CartItemListResult) list.getItemAtPosition(list.getHeaderViewsCount())).getPartNumber().intValue());
		assertEquals("25快抢币", text(R.id.tv_cart_money));
	}

	@Test
	public void aRejectedUpdateShowsTheServersMessage() {
		// Position 1 is the first line, after the header; deleting it on the server alone makes
		// the app's next update of that line fail.
		String cartId = ((CartItemListResult) list().getItemAtPosition(1)).getCartId();
		RequestApi.doCartDelete(main, "/cart/del/post", cartId, new JsonHttpResponseHandler());
		serverHas("{10-1=20}");
		row(0).findViewById(R.id.btn_cart_add).performClick();
		waitFor("the message", () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editModeTogglesTheSelectBar() {
		// right_name is the button that switches edit mode, and its text flips between the two
		// labels.
		TextView edit = (TextView) cart(R.id.right_name);
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, cart(R.id.layoutSelectAll).getVisibility());
		assertEquals(View.GONE, cart(R.id.layoutSubmit).getVisibility());
		// The rows show their checkboxes only after the list is redrawn, so the test waits for
		// that.
		waitFor("the row checkboxes", () -> row(0).findViewById(R.id.layoutOp).getVisibility() == View.VISIBLE);
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, cart(R.id.layoutSelectAll).getVisibility());
		assertEquals(View.VISIBLE, cart(R.id.layoutSubmit).getVisibility());
	}

	@Test
	public void rowsAndSelectAllAreCountedInTheLabel() {
		cart(R.id.right_name).performClick();
		// Idles so the rows are redrawn in edit mode before a row is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		tap(row(1));
		assertEquals("共选中1件商品", text(R.id.tv_select_count));
		// The first click on select-all selects both lines and the second clears the selection.
		cart(R.id.layoutSelectAll).performClick();
		assertEquals("共选中2件商品", text(R.id.tv_select_count));
		cart(R.id.layoutSelectAll).performClick();
		assertEquals("共选中0件商品", text(R.id.tv_select_count));
	}

	@Test
	public void deleteRemovesTheSelectedLines() {
		cart(R.id.right_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(row(0));
		cart(R.id.btn_select_delete).performClick();
		serverHas("{10-1=20}");
		waitFor("the list", () -> "1".equals(text(R.id.tv_cart_count)));
		assertEquals("20快抢币", text(R.id.tv_cart_money));
		assertEquals("1", badge(main));
	}

	@Test
	public void aRefusedDeleteKeepsTheLinesAndShowsWhy() {
		cart(R.id.right_name).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(row(0));
		// An expired session makes the server refuse the delete.
		UserPreferences.getInstance(main).setSessionId("expired");
		cart(R.id.btn_select_delete).performClick();
		waitFor("the message", () -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refused delete leaves the count and total as they were.
		assertEquals("2", text(R.id.tv_cart_count));
		assertEquals("25快抢币", text(R.id.tv_cart_money));
	}

	@Test
	public void checkoutOpensCartPay() {
		cart(R.id.btn_cart_submit).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CartPayActivity.class.getName(), next.getComponent().getClassName());
	}
}
