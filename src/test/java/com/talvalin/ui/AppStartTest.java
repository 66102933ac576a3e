/*
 * Runs the launch path in order. The splash screen fills DataCachePreference with channel icons
 * from the stub server, then its timer starts MainActivity and the splash finishes. MainActivity
 * is built from that same intent and awaited until the home grid and the notice have content. The
 * first test prints the banner, the notice and each goods row; the second shows that a splash
 * closed before its timer fires starts nothing.
 */
package com.talvalin.ui;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.ui.index.DuobaoFragmentTest;
import com.talvalin.ui.index.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start, as the launcher runs it: SplashActivity fetches the channel icons, waits out its
 * timer and opens MainActivity on the home tab, filled from the server. Prints what the home tab
 * shows (this test is the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void splashOpensTheHomeTabFilledFromTheServer() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		DataCachePreference cache = DataCachePreference.getInstance(splash);
		// null until the icons arrive
		waitFor("the channel icons", () -> cache.getIconList() != null && !cache.getIconList().isEmpty());
		// Three seconds of main-looper time lets the splash timer fire without waiting in real
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Building from the splash's own intent gives MainActivity the same extras a real launch
		// would.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		GridView goods = (GridView) main.findViewById(R.id.gridview);
		SliderLayout banner = (SliderLayout) main.findViewById(R.id.slider);
		TextView notice = (TextView) main.findViewById(R.id.notify1);
		// The goods grid and the notice are filled from separate answers, so the wait needs both.
		waitFor("the home tab", () -> goods.getCount() > 0 && notice.getText().length() > 0);
		assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
		assertEquals("0", DuobaoFragmentTest.badge(main).getText().toString()); // the local cart's count

		StringBuilder shown = new StringBuilder("Home tab:\n");
		shown.append("  banner slides: ").append(banner.getCurrentSlider() != null ? "shown" : "none").append('\n');
		shown.append("  notice: ").append(notice.getText()).append('\n');
		// Each line shows the goods' title, period number and remaining count, taken straight from
		// the grid adapter's items.
		for (int i = 0; i < goods.getCount(); i++) {
			ListActiveModel item = (ListActiveModel) goods.getItemAtPosition(i);
			shown.append("  ").append(item.getTitle()).append(" (第").append(item.getPeriods()).append("期, 剩余")
					.append(item.getRemainNumber()).append(")\n");
		}
		System.out.println(shown);
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().finish();
		// The screen is fully torn down before the timer's time passes, so any activity started
		// here would come from a leftover timer.
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
