/*
 * Drives MainActivity's bottom tab bar and back key under Robolectric against a freshly started
 * test server. Each tap goes through tap, which clicks a child of the tab row and then reads the
 * pager's current item through shownTab after draining the main looper. The cart and Me tabs (3
 * and 4) switch only once a login result arrives.
 */
package com.talvalin.ui.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The bottom tabs and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity main;

	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
		main = DuobaoFragmentTest.startMain();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void tabsSwitchAndTheCartAndMeTabsWaitForALogin() {
		assertEquals(1, tap(1));
		assertEquals(2, tap(2));
		// Tab 3 needs a login, so the pager stays on 2 and a login screen is started for a result.
		assertEquals(2, tap(3));
		Intent login = DuobaoFragmentTest.started(main, LoginActivity.class);
		assertTrue(login.getBooleanExtra("startForResult", false));
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(2, tap(4));
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// With the user now logged in, an OK result for the login that tab 4 started moves the
		// pager to tab 4.
		shadowOf(main).receiveResult(DuobaoFragmentTest.started(main, LoginActivity.class), Activity.RESULT_OK, new Intent());
		assertEquals(4, shownTab());
		assertEquals(3, tap(3));
		assertEquals(0, tap(0));
	}

	/** As when another screen opens a tab with Main gone, in a process that has not made the tabs yet */
	@Test
	public void aFirstStartOnTheMeTabShowsIt() {
		// Clearing the static fragment instances forces MainActivity to create its tabs anew, the
		// case where the page extra must still be honoured.
		CartFragment.instance = null;
		MeFragment.instance = null;
		LatestAnnouncementFragment.instance = null;
		DiscoverFragment.instance = null;
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", 4)).setup().get();
		assertEquals(4, shownTab());
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() {
		back();
		assertEquals("再按一次返回键退出91快抢", ShadowToast.getTextOfLatestToast());
		// After exactly two seconds the first press no longer counts, so the next press starts a
		// new window and does not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		back();
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	/** Taps bottom tab i; returns the tab then shown */
	private int tap(int i) {
		((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(i).performClick();
		return shownTab();
	}

	private int shownTab() {
		// Tab changes may be posted to the main looper; idling first keeps getCurrentItem from
		// reading the old page.
		shadowOf(Looper.getMainLooper()).idle();
		return ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
