/*
 * Opens MainActivity through DuobaoFragmentTest's helpers, taps the home tab's search icon and
 * builds SearchActivity from the intent that tap started. This way the search screen and
 * MainActivity run side by side. The tests type keywords, tap a recommended one, pull for the next
 * page and add results to the cart. They check the rows shown, the requests recorded for the
 * search path, and the cart state both in the app and on the stub server.
 */
package com.talvalin.ui;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.index.DuobaoFragmentTest.sentTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.bean.goods.ListActiveModel;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.index.DuobaoFragmentTest;
import com.talvalin.ui.index.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, opened from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * The path the search posts to, used to pick the search requests out of those recorded.
	 */
	private static final String SEARCH = "/act/list/actives/post";

	private ShopServer server;
	private MainActivity main;
	private SearchActivity search;
	private PullToRefreshListView results;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		main = DuobaoFragmentTest.startMain();
		main.findViewById(R.id.iv_searchbtn).performClick();
		search = Robolectric.buildActivity(SearchActivity.class, DuobaoFragmentTest.started(main, SearchActivity.class))
				.setup().get();
		results = (PullToRefreshListView) search.findViewById(R.id.list);
		DuobaoFragmentTest.recordRequests();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void aTypedKeywordSearchesAndAnEmptyOneSendsNothing() {
		// An empty keyword leaves the recommendation panel showing; the request count at the end
		// shows it also sent nothing.
		enter("");
		assertEquals(View.VISIBLE, search.findViewById(R.id.layout_recommend).getVisibility());
		enter("电脑");
		waitFor("the results", () -> found().size() > 0);
		assertEquals(Arrays.asList("平板电脑 10英寸 WLAN版", "轻薄笔记本电脑 13.3英寸"), found());
		assertEquals(View.GONE, search.findViewById(R.id.layout_recommend).getVisibility());
		// One request in all, the one for the typed keyword.
		assertEquals(1, sentTo(SEARCH).size());
	}

	@Test
	public void aRecommendedKeywordFillsTheBoxAndSearches() {
		search.findViewById(R.id.tv_keyword1).performClick();
		assertEquals("手机", ((EditText) search.findViewById(R.id.et_keyword)).getText().toString());
		waitFor("the results", () -> found().size() > 0);
		assertEquals(Arrays.asList("智能手机 64G 星空灰"), found());
	}

	@Test
	public void pullingUpAsksForTheNextPageOfTheSameKeyword() {
		enter("电脑");
		waitFor("the results", () -> found().size() > 0);
		DuobaoFragmentTest.pull(results, true);
		waitFor("page 2", () -> sentTo(SEARCH).size() == 2 && !results.isRefreshing());
		// The second recorded request carries page index 2 and the same keyword.
		assertEquals("2", sentTo(SEARCH).get(1).get("pageIndex").getAsString());
		assertEquals("电脑", sentTo(SEARCH).get(1).get("keyword").getAsString());
		// There are still two rows, so the second page added none.
		assertEquals(2, found().size());
	}

	@Test
	public void addingGoesToTheLocalCartLoggedOutAndToTheCartTabLoggedIn() {
		enter("电脑");
		waitFor("the results", () -> found().size() > 0);
		ListView list = results.getRefreshableView();
		// Position 1 is taken as the first result row; clickIn taps that row's add-to-cart view.
		DuobaoFragmentTest.clickIn(list, 1, R.id.layout_add_cart);
		ListActiveModel first = (ListActiveModel) list.getItemAtPosition(1);
		// Logged out, the item lands in the local cart map with count 1, and MainActivity's badge
		// follows.
		assertEquals(Integer.valueOf(1), DataCachePreference.getInstance(search).getCartMap().get(DuobaoFragmentTest.key(first)));
		assertEquals("1", DuobaoFragmentTest.badge(main).getText().toString());

		int userId = ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		DuobaoFragmentTest.clickIn(list, 1, R.id.layout_add_cart);
		// Logged in, the same tap closes the search and MainActivity switches to pager item 3; the
		// server cart then holds the line with count 1.
		waitFor("the cart tab", () -> search.isFinishing());
		assertEquals(3, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
		assertEquals(Integer.valueOf(1), server.cartLines(userId).get(DuobaoFragmentTest.key(first)));
	}

	@Test
	public void cancelCloses() {
		search.findViewById(R.id.tv_cancel).performClick();
		assertTrue(search.isFinishing());
	}

	/** Types the keyword and presses Enter */
	private void enter(String keyword) {
		EditText box = (EditText) search.findViewById(R.id.et_keyword);
		box.setText(keyword);
		// Only the key-down of Enter is dispatched, and that is enough to start the search.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** The titles of the result rows shown */
	private List<String> found() {
		List<String> titles = new ArrayList<String>();
		ListView list = results.getRefreshableView();
		// Only rows built so far are children, and rows without a title view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}
}
