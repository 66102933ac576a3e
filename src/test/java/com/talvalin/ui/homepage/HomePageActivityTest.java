/*
 * Robolectric tests of another user's home page, opened through HomePageActivity.goToThisActivity
 * from a bare activity and run against the test server. They wait for the header, then drive the
 * three tabbed lists by touch, taps and swipes, and check what the rows show and what screens they
 * open. sharer asks the server for a user id, so the lists have rows to work on. The tab lists are
 * reached through each fragment's static instance field, so a test reads the fragments that were
 * created most recently. Touch is simulated with raw MotionEvents from drag and pullUp, and marked
 * reads the selected tab from the visible underline.
 */
package com.talvalin.ui.homepage;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.MapiOrderCommentResult;
import com.talvalin.common.bean.user.UserDigRecord;
import com.talvalin.common.request.RequestApi;
import com.talvalin.common.request.Settings;
import com.talvalin.ui.WebViewActivity;
import com.talvalin.ui.goods.GoodsDetailActivity;
import com.talvalin.ui.me.share.ShaidanFragment;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Another user's home page, opened as a WebView link opens it: the user's header from the server
 * and the three record tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

	/**
	 * The bare activity that starts the home page; its shadow keeps the Intent it was asked to
	 * start, and open replays that Intent.
	 */
	private Activity from;
	private HomePageActivity page;

	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
		from = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/**
	 * goToThisActivity only asks from to start the page, and Robolectric does not run it, so the
	 * recorded Intent is built into a real activity and taken through setup; tabPage is the tab it
	 * opens on (0 records, 1 prizes, 2 share posts in these tests).
	 */
	private void open(String userId, int tabPage) {
		HomePageActivity.goToThisActivity(from, userId, tabPage);
		page = Robolectric.buildActivity(HomePageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * getView is null until the tab's view has been created, so this is called only after that tab
	 * has been shown.
	 */
	private static PullToRefreshListView listOf(Fragment tab) {
		return (PullToRefreshListView) tab.getView().findViewById(R.id.list);
	}

	/** Rows shown, without the pull-to-refresh list's own header and footer */
	private static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// A list with no adapter yet has loaded nothing and counts 0; otherwise, for example, a
		// count of 12 with one header and one footer gives 10 rows.
		return view.getAdapter() == null ? 0 : view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** The owner of the server's latest share post (a winner, so all three of their lists have rows) */
	private String sharer() {
		// A one-element array lets the anonymous handler hand the id back to this method, and
		// waitFor polls it until it is set.
		final String[] userId = new String[1];
		RequestApi.doShareList(RuntimeEnvironment.getApplication(), "/detail/sharelist/post", null, null, 1, 20,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Only a successful response sets the id; it is the userId of the first
						// post in result.
						userId[0] = response.optJSONArray("result").optJSONObject(0).optString("userId");
					}
				});
		waitFor("the share posts", () -> userId[0] != null);
		return userId[0];
	}

	@Test
	public void showsTheUsersNameIdAndAvatar() {
		// 10002 is a user in the server's data, with the name and ID checked below.
		open("10002", 0);
		TextView name = (TextView) page.findViewById(R.id.tv_username);
		// The header is filled in when the user's record arrives, so the test waits for non-empty
		// text before comparing.
		waitFor("the user's record", () -> name.getText().length() > 0);
		assertEquals("阿强", name.getText().toString());
		assertEquals("ID:10002", ((TextView) page.findViewById(R.id.tv_user_id)).getText().toString());
		ImageView avatar = (ImageView) page.findViewById(R.id.iv_head_image);
		// The avatar image loads separately from the text, so it gets its own wait.
		waitFor("the avatar", () -> avatar.getDrawable() != null);
	}

	/** Scrolls the list to its end and pulls it further up, as a finger does */
	private static void pullUp(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// Lets one second of main-looper work run first, so rows that have just loaded are laid
		// out and the scroll checks see them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Scrolls in 100-pixel steps until canScrollList(1) is false, which means the last row is
		// at the bottom.
		while (view.canScrollList(1)) {
			view.scrollListBy(100);
		}
		// A vertical drag from y 240 to y 0 moves the finger upward past the end, which starts a
		// load of the next page.
		drag(list, false, 240, 0);
	}

	/** A finger put down at from, moved a little, back a bit, on to to, and lifted */
	private static void drag(View view, boolean sideways, float from, float to) {
		// step is the sign of the move: from 240 to 0 it is -1, so the points are 240, 220, 230,
		// 0, 0.
		float step = Math.signum(to - from);
		float[] at = { from, from + 20 * step, from + 10 * step, to, to };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < at.length; i++) {
			// Events are 50 ms apart; a sideways drag keeps y at 50 and moves x, and a vertical
			// drag keeps x at 100 and moves y.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], sideways ? at[i] : 100, sideways ? 50 : at[i], 0));
		}
	}

	/** The category whose underline shows */
	private int marked() {
		// Runs pending main-looper work so the grid's underline visibility is up to date before it
		// is read; -1 means no underline shows.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) page.findViewById(R.id.grid_category);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (grid.getChildAt(i).findViewById(R.id.tv_line).getVisibility() == View.VISIBLE) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theTabsFollowTapsAndSwipesAndEachListLoadsMoreOnPullUp() {
		String userId = sharer();
		open(userId, 0);
		ViewPager pager = (ViewPager) page.findViewById(R.id.id_viewpager);
		GridView grid = (GridView) page.findViewById(R.id.grid_category);
		PullToRefreshListView records = listOf(UserKuaiqiangListFragment.instance);
		// The first page holds 10 records.
		waitFor("the first page of records", () -> rows(records) == 10);
		ListView list = records.getRefreshableView();
		// Positions run from 1 to 10 because the adapter of the refreshable list counts the
		// pull-to-refresh header at position 0.
		for (int i = 1; i <= 10; i++) {
			// a drawn period shows its winner; one still selling, its progress (not "正在计算中")
			View row = list.getAdapter().getView(i, null, list);
			boolean drawn = ((UserDigRecord) list.getItemAtPosition(i)).getActiveWinnerInfo() != null;
			assertEquals(drawn ? View.VISIBLE : View.GONE, row.findViewById(R.id.layout_win).getVisibility());
			assertEquals(drawn ? View.GONE : View.VISIBLE, row.findViewById(R.id.layout_progress).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.tv_intro_tips).getVisibility());
		}
		// The first pull-up adds the second page; the next one finds nothing more and shows the
		// end toast.
		pullUp(records);
		waitFor("the second page", () -> rows(records) > 10);
		pullUp(records);
		waitFor("the end of the records", () -> "已经没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		// Until the page is swiped or tapped, the first category is the marked one.
		assertEquals(0, marked());

		// A sideways drag from the right edge to x 10 swipes forward one page, to the prizes tab.
		drag(pager, true, pager.getWidth() - 10, 10);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, marked());
		PullToRefreshListView prizes = listOf(UserPrizeListFragment.instance);
		waitFor("the prizes", () -> rows(prizes) > 0);
		UserDigRecord prize = (UserDigRecord) prizes.getRefreshableView().getItemAtPosition(1);
		// Every prize row of this user names the user as its winner.
		assertEquals(userId, prize.getActiveWinnerInfo().getUserId());

		// Tapping the third category moves the pager straight to the share posts tab.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, marked());
		PullToRefreshListView shares = listOf(ShaidanFragment.instance);
		waitFor("the share posts", () -> rows(shares) > 0);

		// back on 快抢记录, two tabs away, the records read so far still show
		int shown = rows(records);
		// Going back two tabs must not reset the records list; idling one second lets any reload
		// settle before the row count is compared.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown, rows(listOf(UserKuaiqiangListFragment.instance)));
	}

	@Test
	public void aFailedPageStopsThePrizesPullAndLoading() {
		open(sharer(), 1);
		PullToRefreshListView prizes = listOf(UserPrizeListFragment.instance);
		waitFor("the prizes", () -> rows(prizes) > 0);
		// With the server down, the next page request fails.
		ServerTestSupport.server().setDown(true);
		pullUp(prizes);
		// Both the pull-to-refresh indicator and the page's loading state must clear after the
		// failure.
		waitFor("the pull to stop", () -> !prizes.isRefreshing() && !ServerTestSupport.loading(page));
	}

	@Test
	public void aRowOpensItsGoodsOrItsSharePost() {
		open(sharer(), 2);
		PullToRefreshListView shares = listOf(ShaidanFragment.instance);
		waitFor("the share posts", () -> rows(shares) > 0);
		ListView view = shares.getRefreshableView();
		MapiOrderCommentResult post = (MapiOrderCommentResult) view.getItemAtPosition(1);
		// Position 1 is the first post, after the header.
		view.performItemClick(null, 1, 1);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// The share post opens in the WebView at the default host's shareDetail page, with the
		// post's id as ocid.
		assertEquals(Settings.WEBVIEW_DEFAULT_HOST.getDomain() + "/detail/shareDetail?ocid=" + post.getId(),
				next.getStringExtra("intent_extra_url"));
		assertEquals("晒单详情", next.getStringExtra("intent_extra_title"));

		((ViewPager) page.findViewById(R.id.id_viewpager)).setCurrentItem(0, true);
		// Switching back to the first tab brings up the records and prizes tabs, and each must be
		// attached to this page.
		for (Fragment tab : new Fragment[] { UserKuaiqiangListFragment.instance, UserPrizeListFragment.instance }) {
			assertSame(page, tab.getActivity());
			ListView list = listOf(tab).getRefreshableView();
			// More than 2 items means the header, the footer and at least one record.
			waitFor("the records", () -> list.getCount() > 2);
			UserDigRecord record = (UserDigRecord) list.getItemAtPosition(1);
			list.performItemClick(null, 1, 1);
			next = shadowOf(page).getNextStartedActivity();
			assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
			// activeId is passed as a string, and periods as it is stored in the record.
			assertEquals(String.valueOf(record.getActiveId()), next.getStringExtra("activeId"));
			assertEquals(record.getPeriods(), next.getStringExtra("periods"));
		}
	}
}
