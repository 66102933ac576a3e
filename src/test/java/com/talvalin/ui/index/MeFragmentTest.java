/*
 * Checks the Me tab of MainActivity for the seed user, who is logged in before each test on a
 * fresh server. openMeTab creates MainActivity without extras and clicks tab 4. The summary and
 * avatar arrive asynchronously, so tests poll the views for them. Tests also read the queue of
 * started activities, where each assertNext or assertWebPage takes out one Intent, so successive
 * taps are matched in order.
 */
package com.talvalin.ui.index;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.AppSettingActivity;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.UserBalanceActivity;
import com.talvalin.ui.me.recharge.UserReChargeListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Me tab (MainActivity page 4) of the logged-in seed user: the summary from the server and
 * where its avatar, grid entries and settings icon lead.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

	private MainActivity main;

	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/** Starts the app's main screen and taps the Me tab, as a user does. */
	private void openMeTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(4).performClick();
	}

	/** The next screen that from started is a web page of the test server with this path and title. */
	public static void assertWebPage(Activity from, String path, String title) {
		// getNextStartedActivity removes the Intent, so a following call sees the next screen.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		String url = next.getStringExtra("intent_extra_url");
		// Only the host is fixed, so any port of the local test server passes; the path must be
		// the very end of the URL.
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(path));
		assertEquals(title, next.getStringExtra("intent_extra_title"));
	}

	private void assertNext(Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void showsTheUsersNameAndBalance() {
		openMeTab();
		TextView balance = (TextView) main.findViewById(R.id.tv_balance);
		waitFor("the user info", () -> balance.getText().toString().equals("余额:1000元"));
		assertEquals("幸运达人", ((TextView) main.findViewById(R.id.tv_username)).getText().toString());
		ImageView avatar = (ImageView) main.findViewById(R.id.iv_head_image);
		waitFor("the avatar", () -> avatar.getDrawable() != null);
		assertEquals(4, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
	}

	@Test
	public void anExpiredSessionOpensLogin() {
		// Replacing the stored session after logIn keeps the user id set but gives the server a
		// session it does not accept, which the tab answers with a login screen.
		UserPreferences.getInstance(RuntimeEnvironment.getApplication()).setSessionId("expired");
		openMeTab();
		waitFor("the login screen", () -> {
			// peek leaves the Intent queued so assertNext can still take and check it; an entry
			// for MainActivity is not taken as the login.
			Intent next = shadowOf(main).peekNextStartedActivity();
			return next != null && !next.getComponent().getClassName().equals(MainActivity.class.getName());
		});
		assertNext(LoginActivity.class);
	}

	@Test
	public void theAvatarOpensTheProfilePage() {
		openMeTab();
		main.findViewById(R.id.iv_head_image).performClick();
		assertWebPage(main, "/user/edit", "个人设置");
	}

	@Test
	public void eachGridEntryAndTheSettingsIconOpenTheirScreens() {
		openMeTab();
		GridView grid = (GridView) main.findViewById(R.id.grid_op);
		// Rows hold the title and path of each web entry in grid order; null marks positions 1 and
		// 6, which open native screens instead of web pages.
		String[][] pages = { { "快抢记录", "/user/my/duobao/list" }, null, { "中奖记录", "/user/my/prize/list" },
				{ "约抢记录", "/user/my/vipduobao/list" }, { "土豪送记录", "/user/my/viprduobao/list" },
				{ "我的红包", "/user/bonus/effective.html" }, null, { "我的晒单", "/user/my/share/list" },
				{ "分享赚钱", "/user/share/open" } };
		assertEquals(pages.length, grid.getCount());
		for (int i = 0; i < pages.length; i++) {
			// The child index, position and id are all i, so each click maps to pages[i] and to
			// the next Intent in the queue.
			grid.performItemClick(grid.getChildAt(i), i, i);
			if (i == 1) {
				assertNext(UserBalanceActivity.class);
			} else if (i == 6) {
				assertNext(UserReChargeListActivity.class);
			} else {
				assertWebPage(main, pages[i][1], pages[i][0]);
			}
		}
		main.findViewById(R.id.im_setting).performClick();
		assertNext(AppSettingActivity.class);
	}
}
