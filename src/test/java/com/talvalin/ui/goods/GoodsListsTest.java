/*
 * Checks the goods category screen, a category's goods list and the ten-yuan list against the stub
 * server. Each screen is built from the Intent the previous screen started, or from the one its
 * caller would build, and the open helpers wait until rows appear. DuobaoFragmentTest supplies the
 * row taps, pulls, badge and recorded requests. setUp starts recording, so sentTo(GOODS) counts
 * every goods list request from the first load on. Cart additions are checked in the local cart
 * while logged out and on the server once logged in.
 */
package com.talvalin.ui.goods;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.index.DuobaoFragmentTest.badge;
import static com.talvalin.ui.index.DuobaoFragmentTest.clickIn;
import static com.talvalin.ui.index.DuobaoFragmentTest.key;
import static com.talvalin.ui.index.DuobaoFragmentTest.sentTo;
import static com.talvalin.ui.index.DuobaoFragmentTest.started;
import static com.talvalin.ui.index.DuobaoFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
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
import com.talvalin.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The categories, a category's goods list and the ten-yuan list. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListsTest {

	/**
	 * Path of the goods list request; how many were sent and their pageIndex show which pages were
	 * asked for.
	 */
	private static final String GOODS = "/act/list/actives/post";

	/**
	 * Fresh per test; taken down or read for cart lines.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		// Recording starts before any screen opens, so a list's first load is the first entry of
		// sentTo(GOODS).
		DuobaoFragmentTest.recordRequests();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void categoriesListTheServersCategories() {
		GoodsCategoryActivity categories = openCategories();
		assertEquals("商品分类", title(categories));
		// Six categories, in the server's order.
		assertEquals(Arrays.asList("手机数码", "电脑办公", "家用电器", "美妆个护", "钟表首饰", "其他商品"),
				rows((ListView) categories.findViewById(R.id.listview), R.id.tv_name));
	}

	@Test
	public void aCategoryOrAllGoodsOpensItsList() {
		GoodsCategoryActivity categories = openCategories();
		tap((ListView) categories.findViewById(R.id.listview), 1);
		Intent list = started(categories, GoodsListActivity.class);
		// Row 1 passes category id 2 and its name to the list.
		assertEquals(2, list.getIntExtra("categoryId", -1));
		assertEquals("电脑办公", list.getStringExtra("categoryName"));
		categories.findViewById(R.id.layout_all_cat).performClick();
		list = started(categories, GoodsListActivity.class);
		// The all-goods row passes id 0 with the name 全部商品.
		assertEquals(0, list.getIntExtra("categoryId", -1));
		assertEquals("全部商品", list.getStringExtra("categoryName"));
	}

	@Test
	public void aCategoryListShowsItsGoodsAndCountAndPullsForMore() {
		GoodsListActivity list = openCategoryList(1);
		// The title adds the number of goods, 2 for this category.
		assertEquals("电脑办公(2)", title(list));
		assertEquals(Arrays.asList("轻薄笔记本电脑 13.3英寸", "平板电脑 10英寸 WLAN版"), rows(goodsRows(list), R.id.title));
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.list);
		// Pulling with false asks for page 1 again as the second request, and with true for page 2
		// as the third; each wait also needs the pull to stop refreshing.
		DuobaoFragmentTest.pull(pull, false);
		waitFor("page 1 again", () -> sentTo(GOODS).size() == 2 && !pull.isRefreshing());
		DuobaoFragmentTest.pull(pull, true);
		waitFor("page 2", () -> sentTo(GOODS).size() == 3 && !pull.isRefreshing());
		assertEquals("1", sentTo(GOODS).get(1).get("pageIndex").getAsString());
		assertEquals("2", sentTo(GOODS).get(2).get("pageIndex").getAsString());
		// Page 2 adds nothing, so the same two goods remain.
		assertEquals(Arrays.asList("轻薄笔记本电脑 13.3英寸", "平板电脑 10英寸 WLAN版"), rows(goodsRows(list), R.id.title));
	}

	@Test
	public void aFailedReloadLeavesAnEmptyListAndStopsThePull() {
		GoodsListActivity list = openCategoryList(1);
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.list);
		// With the server down the reload fails: the old rows are cleared, the pull stops and no
		// loading indicator is left.
		server.setDown(true);
		DuobaoFragmentTest.pull(pull, false);
		waitFor("the failed reload", () -> sentTo(GOODS).size() == 2 && !pull.isRefreshing());
		assertTrue(rows(goodsRows(list), R.id.title).isEmpty());
		assertFalse(ServerTestSupport.loading(list));
	}

	@Test
	public void addingFromACategoryListAddsFiveOrTenAndCounts() {
		// Category row 0 is all goods.
		GoodsListActivity list = openCategoryList(0);
		ListView rows = goodsRows(list);
		clickIn(rows, 1, R.id.layout_add_cart);
		clickIn(rows, 2, R.id.layout_add_cart);
		Map<String, Integer> cart = DataCachePreference.getInstance(list).getCartMap();
		// Logged out, the add button stores the line locally: row 1's goods takes 10 and row 2's
		// takes 5.
		assertEquals(Integer.valueOf(10), cart.get(key(goods(rows, 1))));
		assertEquals(Integer.valueOf(5), cart.get(key(goods(rows, 2))));
		// The badge counts lines, not parts: 2.
		assertEquals("2", badge(list).getText().toString());

		int userId = ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		clickIn(rows, 2, R.id.layout_add_cart);
		// Once logged in, the same add goes to the server, and the badge shows the server's count
		// of lines, 1, not the local 2.
		waitFor("the server's count", () -> "1".equals(badge(list).getText().toString()));
		assertEquals(Integer.valueOf(5), server.cartLines(userId).get(key(goods(rows, 2))));
	}

	@Test
	public void aRowOfACategoryListOpensItsDetail() {
		GoodsListActivity list = openCategoryList(0);
		ListView rows = goodsRows(list);
		tap(rows, 2);
		Intent detail = started(list, GoodsDetailActivity.class);
		assertEquals(goods(rows, 2).getActiveId(), detail.getStringExtra("activeId"));
		// The detail Intent carries the row's active id and its period as a string.
		assertEquals(goods(rows, 2).getPeriods() + "", detail.getStringExtra("periods"));
	}

	@Test
	public void theTenYuanListShowsOnlyTenYuanGoods() {
		TenyuanActivity ten = openTenyuan();
		// Only the three ten-yuan goods are listed, and the title counts them.
		assertEquals("十元专区(3)", title(ten));
		assertEquals(Arrays.asList("移动电源 10000mAh", "话费充值卡 100元", "保湿护肤套装"), rows(goodsRows(ten), R.id.title));
	}

	@Test
	public void aTenYuanRowAddsTenOrOpensItsDetail() {
		TenyuanActivity ten = openTenyuan();
		ListView rows = goodsRows(ten);
		clickIn(rows, 2, R.id.layout_add_cart);
		// A ten-yuan row adds 10 at once to the local cart.
		assertEquals(Integer.valueOf(10), DataCachePreference.getInstance(ten).getCartMap().get(key(goods(rows, 2))));
		assertEquals("1", badge(ten).getText().toString());
		tap(rows, 3);
		assertEquals(goods(rows, 3).getActiveId(), started(ten, GoodsDetailActivity.class).getStringExtra("activeId"));
	}

	@Test
	public void theBottomTabsOfTheListsGoToMainTabs() {
		// MainActivity is started first so its view pager can show which tab the lists send it to.
		MainActivity main = DuobaoFragmentTest.startMain();
		GoodsListActivity list = openCategoryList(0);
		((ViewGroup) list.findViewById(R.id.ll_tabs)).getChildAt(2).performClick();
		// Tab 2 of the list's own bar finishes the list and turns MainActivity to tab 2.
		assertTrue(list.isFinishing());
		waitFor("the discover tab", () -> ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem() == 2);
		TenyuanActivity ten = openTenyuan();
		((ViewGroup) ten.findViewById(R.id.ll_tabs)).getChildAt(0).performClick();
		assertTrue(ten.isFinishing());
		waitFor("the home tab", () -> ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem() == 0);

		// 我的 needs a login first, as on Main's own tab bar, and goes there once it succeeds
		ten = openTenyuan();
		((ViewGroup) ten.findViewById(R.id.ll_tabs)).getChildAt(4).performClick();
		// Until the login result comes back the ten-yuan screen stays open; RESULT_OK after a real
		// login finishes it and turns MainActivity to tab 4.
		assertFalse(ten.isFinishing());
		Intent login = started(ten, LoginActivity.class);
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		shadowOf(ten).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertTrue(ten.isFinishing());
		waitFor("the me tab", () -> ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem() == 4);
	}

	/** Opens the categories as GoodsCategoryActivity.goToThisActivity does, and waits for them */
	private GoodsCategoryActivity openCategories() {
		// An Intent naming the class alone, with no extras.
		GoodsCategoryActivity categories = Robolectric.buildActivity(GoodsCategoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GoodsCategoryActivity.class)).setup().get();
		waitFor("the categories", () -> !rows((ListView) categories.findViewById(R.id.listview), R.id.tv_name).isEmpty());
		return categories;
	}

	/** Opens the goods list of the category row i, from the categories screen */
	private GoodsListActivity openCategoryList(int i) {
		GoodsCategoryActivity categories = openCategories();
		tap((ListView) categories.findViewById(R.id.listview), i);
		// Built from the Intent the category tap started, which carries the id and name.
		GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class,
				started(categories, GoodsListActivity.class)).setup().get();
		waitFor("the goods", () -> !rows(goodsRows(list), R.id.title).isEmpty());
		return list;
	}

	/** Opens the ten-yuan list as the home channel does, and waits for its goods */
	private TenyuanActivity openTenyuan() {
		TenyuanActivity ten = Robolectric.buildActivity(TenyuanActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TenyuanActivity.class).putExtra("categoryName", "十元专区")).setup().get();
		waitFor("the goods", () -> !rows(goodsRows(ten), R.id.title).isEmpty());
		return ten;
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.title_name)).getText().toString();
	}

	/** The text of view id in each row shown */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only rows currently laid out as children are read; a child without the view is
			// skipped.
			TextView text = (TextView) list.getChildAt(i).findViewById(id);
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** The rows of a goods list screen */
	private static ListView goodsRows(Activity screen) {
		// The ListView inside the pull-to-refresh wrapper, which the row helpers read.
		return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
	}

	private static ListActiveModel goods(ListView rows, int position) {
		// Uses the same adapter position that tap and clickIn use, so a row and its goods match.
		return (ListActiveModel) rows.getItemAtPosition(position);
	}
}
