/*
 * Runs the prize-and-share screen and the share-earnings screen against a freshly reset in-memory
 * shop server, logged in as whichever seed user owns the newest share post. That login lets a test
 * check that the share list holds only that user's posts. setUp fetches that post with the app's
 * own share-list request and waits for the asynchronous answer. It then logs in with a phone
 * number rebuilt from the post's user id. Each test builds an activity with Robolectric and reads
 * its views, adapters or WebView shadow directly, and tearDown calls closeScreens after every
 * test.
 */
package com.talvalin.ui.me;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.index.MeFragmentTest.assertWebPage;
import static com.talvalin.ui.me.WalletAndRechargeTest.rowsOf;
import static com.talvalin.ui.me.WalletAndRechargeTest.textOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.MapiOrderCommentResult;
import com.talvalin.common.request.RequestApi;
import com.talvalin.stub.ShopServer;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * PrizeAndShareActivity (its prize page and the user's own share posts) and UserShareActivity,
 * each started by its own goToThisActivity's Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PrizeAndShareTest {

	/**
	 * Id returned by logIn; the prize page's applogin header must start with it.
	 */
	private int userId;
	private String nickname;

	/** Logs in as the owner of the newest share post (who won is drawn anew at each reset). */
	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
		// A one-element array lets the anonymous handler pass the post back to setUp; the handler
		// answers asynchronously, hence the waitFor that follows.
		final JSONObject[] newest = new JSONObject[1];
		RequestApi.doShareList(RuntimeEnvironment.getApplication(), "/detail/sharelist/post", null, null, 1, 1,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// ShopServer's shareList walks its shares from the last one added, so
						// element 0 of result is the newest post.
						newest[0] = response.optJSONArray("result").optJSONObject(0);
					}
				});
		waitFor("the share posts", () -> newest[0] != null);
		nickname = newest[0].optString("nickname");
		// Seed users get ids 10001 upward in the order of their phones, so an id of 10001 gives 1
		// and the phone 13800000001; this holds only while the offset is one digit.
		userId = ServerTestSupport.logIn("1380000000" + (newest[0].optInt("userId") - 10000), ShopServer.SEED_PASSWORD);
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/**
	 * tabPage picks the first page shown: the tests open 0 for the prize web page and 1 for the
	 * share posts.
	 */
	private PrizeAndShareActivity open(int tabPage) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrizeAndShareActivity.class).putExtra("tabPage", tabPage);
		return Robolectric.buildActivity(PrizeAndShareActivity.class, intent).setup().get();
	}

	private static String title(PrizeAndShareActivity screen) {
		return ((TextView) screen.findViewById(R.id.title_name)).getText().toString();
	}

	@Test
	public void thePrizePageThenTheUsersOwnSharePosts() {
		PrizeAndShareActivity screen = open(0);
		assertEquals("中奖记录", title(screen));
		WebView prizes = (WebView) screen.findViewById(R.id.webview);
		// The WebView shadow records the URL and headers of the last load, so the page is checked
		// without rendering it.
		assertTrue(shadowOf(prizes).getLastLoadedUrl().endsWith("/user/my/prize/list"));
		// The header must carry the logged-in id followed by a sessionId.
		assertTrue(shadowOf(prizes).getLastAdditionalHttpHeaders().get("applogin").startsWith("id=" + userId + "&sessionId="));

		GridView tabs = (GridView) screen.findViewById(R.id.grid_category);
		// Clicking the second tab must move the pager to page 1 and retitle the screen.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.id_viewpager)).getCurrentItem());
		assertEquals("我的晒单", title(screen));
		waitFor("the share posts", () -> rowsOf(screen).getCount() > 0);
		// Every row carries the newest post owner's nickname, so the list holds only that user's
		// posts.
		for (int i = 0; i < rowsOf(screen).getCount(); i++) {
			assertEquals(nickname, textOf(rowsOf(screen), i, R.id.tv_username));
		}
	}

	@Test
	public void aSharePostOpensItsDetailPage() {
		PrizeAndShareActivity screen = open(1);
		waitFor("the share posts", () -> rowsOf(screen).getCount() > 0);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
		// Child 1 is the first data row, because the pull-to-refresh list puts a header at
		// position 0; hence the expected detail page is that of adapter item 0.
		list.performItemClick(list.getChildAt(1), 1, 1);
		int first = ((MapiOrderCommentResult) rowsOf(screen).getItem(0)).getId();
		assertWebPage(screen, "/detail/shareDetail?ocid=" + first, "晒单详情");
	}

	@Test
	public void theShareEarningsScreenShowsItsRows() {
		UserShareActivity screen = Robolectric.buildActivity(UserShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserShareActivity.class)).setup().get();
		ListAdapter rows = ((ListView) screen.findViewById(R.id.listview)).getAdapter();
		// Five fixed rows are expected; row 4 shows the commission entry with a total income of
		// 100.
		assertEquals(5, rows.getCount());
		assertEquals("佣金明细", textOf(rows, 4, R.id.tv_name));
		assertEquals("累计收入：100", textOf(rows, 4, R.id.tv_intro));
	}
}
