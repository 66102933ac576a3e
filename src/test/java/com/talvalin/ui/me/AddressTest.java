/*
 * Tests the seed user's addresses, with the user logged in before each test. openList builds
 * AddressListActivity and keeps its ListView. Rows load from the server asynchronously, so every
 * check polls the row count. The edit screen's region popup is read through textsDrawn, which
 * draws a wheel onto a Robolectric canvas and joins the texts it drew.
 */
package com.talvalin.ui.me;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.login.LoginActivity;
import com.talvalin.ui.me.address.AddressEditActivity;
import com.talvalin.ui.me.address.AddressListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

/**
 * The seed user's two addresses: the list, the region popup of the edit screen, and deleting in
 * manage mode.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private AddressListActivity list;
	private ListView rows;

	@Before
	public void setUp() {
		ServerTestSupport.freshStart();
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	private void openList() {
		list = Robolectric.buildActivity(AddressListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
		rows = (ListView) list.findViewById(R.id.listview);
	}

	@Test
	public void anExpiredSessionAsksForLoginAndReloadsAfterIt() {
		UserPreferences prefs = UserPreferences.getInstance(RuntimeEnvironment.getApplication());
		// A session the server does not accept makes the list ask for a login for a result and
		// leaves the stored user id at 0.
		prefs.setSessionId("expired");
		openList();
		waitFor("the login screen", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
		Intent login = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(0, prefs.getUserId());

		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// After logging in again, returning RESULT_OK makes the list reload and show both
		// addresses.
		shadowOf(list).receiveResult(login, Activity.RESULT_OK, null);
		waitFor("the addresses", () -> rows.getCount() == 2);
	}

	/** A row (outside manage mode) and the add button open the editor; its region popup fills its province wheel. */
	@Test
	public void theRegionPopupShowsTheServersProvinces() {
		openList();
		waitFor("the addresses", () -> rows.getCount() == 2);
		// Outside manage mode a row click opens the editor; that Intent is taken here so the next
		// check sees the add button's Intent.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(AddressEditActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.tv_address_add).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(AddressEditActivity.class.getName(), next.getComponent().getClassName());
		AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class, next).setup().get();

		edit.findViewById(R.id.tv_city_choose).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View province = popup.findViewById(R.id.province);
		// The provinces come from the server, so the drawing is polled until the wheel shows the
		// first ones.
		waitFor("the provinces", () -> textsDrawn(province).equals("北京,天津,河北,"));
	}

	/** The texts the wheel draws (three rows around its current item). */
	private static String textsDrawn(View wheel) {
		// A bare Canvas is enough here, because the shadow records each drawText call in order and
		// only those are read.
		Canvas canvas = new Canvas();
		wheel.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			// Each text is followed by a comma, so the result ends in one, as the expected string
			// does.
			texts.append(drawn.getDrawnTextEvent(i).text).append(',');
		}
		return texts.toString();
	}

	@Test
	public void aTickedAddressIsDeletedInManageMode() {
		openList();
		waitFor("the addresses", () -> rows.getCount() == 2);
		// This header control switches the list to manage mode and shows the delete button.
		list.findViewById(R.id.right_name).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_address_delete).getVisibility());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// A new row view is built from the adapter, so the tick state comes from the adapter's
		// data and not from the clicked view.
		CheckBox ticked = (CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.cb_delete);
		assertTrue(ticked.isChecked());

		list.findViewById(R.id.tv_address_delete).performClick();
		waitFor("the row to go", () -> rows.getCount() == 1);
		// Reopening loads the list from the server, so a single row there shows the deletion
		// reached it.
		openList();
		waitFor("the list reloaded", () -> rows.getCount() == 1);
	}
}
