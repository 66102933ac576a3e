/*
 * Checks how the app drives the WebViews on MainActivity's tabs 1 and 2 and in WebViewActivity. It
 * covers the URL, the isApp and applogin headers and the session cookie each page loads with, the
 * reload rule of tab 1, and what the app does with links the page hands back. Tests that need a
 * user log the seed user in before MainActivity is built, so the headers come from the stored
 * session. Links are fed straight to the WebViewClient, as a tap would. The results are read from
 * started intents and from the pager's current item.
 */
package com.talvalin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.common.request.Settings;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.homepage.HomePageActivity;
import com.talvalin.ui.index.DiscoverFragment;
import com.talvalin.ui.index.LatestAnnouncementFragment;
import com.talvalin.ui.index.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The web pages: the latest (tab 1) and discover (tab 2) tabs of MainActivity and WebViewActivity.
 * Robolectric's WebView stands in for the renderer, so what is checked is the URL, headers and
 * cookies the app hands it, and what the app does with the links the page hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewLinksTest {

	private Application app;
	private String host;
	private MainActivity main;
	/** The applogin header of the logged-in seed user */
	private String applogin;

	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
		app = RuntimeEnvironment.getApplication();
		// Tab pages and links are built on this host; freshStart points it at the stub server.
		host = Settings.WEBVIEW_DEFAULT_HOST.getDomain();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	private void logIn() {
		int id = ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// The same shape the app sends, for example id=7&sessionId=abc for user 7.
		applogin = "id=" + id + "&sessionId=" + UserPreferences.getInstance(app).getSessionId();
	}

	/** MainActivity as the splash opens it (home tab), then a tap on the tab */
	private void openTab(int tab) {
		// Built with a bare intent, so MainActivity starts on the home tab before the tap.
		main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		tapTab(tab);
	}

	private WebViewActivity openPage(String path) {
		WebViewActivity.goToThisActivity(app, host + path, "网页");
		// goToThisActivity starts from the application, so the page is built from the
		// application's next started intent.
		return Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static WebView webViewOf(Fragment tab) {
		return (WebView) tab.getView().findViewById(R.id.webview);
	}

	private static Map<String, String> headersOf(WebView web) {
		return shadowOf(web).getLastAdditionalHttpHeaders();
	}

	private void tapTab(int tab) {
		((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(tab).performClick();
		// The tab's work is posted, so the looper runs before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void latestTabLoadsWithTheAppHeadersAndReloadsOnlyAfterFiveMinutes() {
		logIn();
		openTab(1);
		WebView web = webViewOf(LatestAnnouncementFragment.instance);
		assertEquals(host + "/act/list/res", shadowOf(web).getLastLoadedUrl());
		assertEquals("1", headersOf(web).get("isApp"));
		assertEquals(applogin, headersOf(web).get("applogin"));
		assertEquals(0, shadowOf(web).getReloadInvocations());
		// Moving the stored time back 301 seconds, just past 300, makes the next tap count as more
		// than five minutes later.
		DataCachePreference.getInstance(app).setLong("LatestAnnouncementFragment", System.currentTimeMillis() - 301000);
		tapTab(1);
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// A second tap right away reloads nothing, so the reload must have stored a new time.
		tapTab(1);
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void loggedOutTheTabsSendNoLoginHeader() {
		openTab(0);
		for (Fragment tab : new Fragment[] { LatestAnnouncementFragment.instance, DiscoverFragment.instance }) {
			assertEquals("1", headersOf(webViewOf(tab)).get("isApp"));
			// Logged out, only isApp is sent; applogin must be absent, not merely empty.
			assertFalse(headersOf(webViewOf(tab)).containsKey("applogin"));
		}
	}

	@Test
	public void discoverTabLoadsWithTheUsersCookieAndComesBackToItsPage() {
		logIn();
		openTab(2);
		WebView web = webViewOf(DiscoverFragment.instance);
		String page = host + "/shop/discover.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(applogin, headersOf(web).get("applogin"));
		// The cookie for the page is sid set to the stored session.
		assertEquals("sid=" + UserPreferences.getInstance(app).getSessionId(), CookieManager.getInstance().getCookie(page));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host + "/help.html");
		// After a link loads another page in place, coming back to the tab loads the discover page
		// again.
		tapTab(2);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void linksOpenAUserAGoodsPeriodATabOrLoadInPlace() {
		logIn();
		openTab(1);
		followLinks(main, webViewOf(LatestAnnouncementFragment.instance), "/shop/discover.html", 2);
		followLinks(main, webViewOf(DiscoverFragment.instance), "/cart/index.html", 3);
		WebViewActivity page = openPage("/help.html");
		// In WebViewActivity the home path switches MainActivity to tab 0 and closes the page.
		followLinks(page, (WebView) page.findViewById(R.id.webview), "/", 0);
		assertTrue(page.isFinishing());
	}

	/** Hands the page's WebViewClient a link of each kind, as a tap on the page does. */
	private void followLinks(Activity from, WebView web, String tabPath, int tab) {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A user link opens HomePageActivity with uid as the userId extra.
		client.shouldOverrideUrlLoading(web, host + "/user/duobao/list?uid=10002");
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("10002", next.getStringExtra("userId"));
		// A detail link of the form activeId-periods, here 3-2, opens GoodsDetailActivity with
		// both parts as extras.
		client.shouldOverrideUrlLoading(web, host + "/act/detail/3-2.html");
		next = shadowOf(from).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("activeId"));
		assertEquals("2", next.getStringExtra("periods"));
		client.shouldOverrideUrlLoading(web, host + "/act/detail/3.html"); // no period: nothing opens
		assertNull(shadowOf(from).getNextStartedActivity());
		// Another page on the app host loads in place and keeps the login header.
		client.shouldOverrideUrlLoading(web, host + "/help.html?q=1");
		assertEquals(host + "/help.html?q=1", shadowOf(web).getLastLoadedUrl());
		assertEquals(applogin, headersOf(web).get("applogin"));
		// A foreign host still gets isApp but no login header.
		client.shouldOverrideUrlLoading(web, "http://other.example/news");
		assertEquals("http://other.example/news", shadowOf(web).getLastLoadedUrl());
		assertEquals("1", headersOf(web).get("isApp"));
		assertNull(headersOf(web).get("applogin"));
		client.shouldOverrideUrlLoading(web, host + tabPath);
		// Tab switching is posted, so the looper runs before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tab, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
	}

	@Test
	public void thePagesScriptReachesTheBridge() throws Exception {
		WebViewActivity page = openPage("/help.html");
		// The bridge is looked up by the name the page's scripts use.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("kq91");
		// a script sees only the bridge's public methods marked @JavascriptInterface
		Method get = bridge.getClass().getMethod("get", String.class);
		assertTrue(get.isAnnotationPresent(JavascriptInterface.class));
		// Returns "1", matching the installed version 1.
		assertEquals("1", get.invoke(bridge, "versioncode"));
		// skiptonative takes a class name and a query-style string, and each pair becomes a string
		// extra; here the extra k holds v.
		bridge.getClass().getMethod("skiptonative", String.class, String.class).invoke(bridge, SearchActivity.class.getName(), "k=v");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("v", next.getStringExtra("k"));
	}

	@Test
	public void aTelLinkAsksThenCalls() {
		WebViewActivity page = openPage("/help.html");
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:400-800-1234");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否要拨打电话？", shadowOf(dialog).getMessage().toString());
		// The tel link is not loaded; the page stays on help.html while the dialog asks.
		assertEquals(host + "/help.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("呼叫", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://4008001234", call.getDataString());
	}
}
