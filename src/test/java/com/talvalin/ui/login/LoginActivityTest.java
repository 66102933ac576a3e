/*
 * Tests LoginActivity against the test server, the upload of the locally kept cart after login,
 * and logout from AppSettingActivity. It also holds static helpers used by the registration and
 * password tests. type and text act on a TextView by id. waitForToast and started poll through
 * ServerTestSupport.waitFor until a toast or a started activity appears, and
 * assertResendCountsDown checks the SMS resend countdown.
 */
package com.talvalin.ui.login;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.stub.ShopServer.SEED_PASSWORD;
import static com.talvalin.stub.ShopServer.SEED_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.Looper;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.DataCachePreference;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.AppSettingActivity;
import com.talvalin.ui.index.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Login, the local cart sent after it, and logout from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private ShopServer server;
	private LoginActivity login;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void loginStoresTheUserAndOpensTheHomeTab() {
		submit(SEED_PHONE, SEED_PASSWORD);
		// The label changes as soon as the click is handled, before the server answers.
		assertEquals("正在登录", text(login, R.id.btn_login));
		assertEquals(0, started(login, MainActivity.class).getIntExtra("page", -1));
		assertEquals(10001, UserPreferences.getInstance(login).getUserId());
		// After a successful login this screen finishes itself instead of staying under
		// MainActivity.
		assertTrue(login.isFinishing());
	}

	@Test
	public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServerMessage() {
		submit("", SEED_PASSWORD);
		assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
		submit(SEED_PHONE, "");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		// Empty fields are refused before any request, so the button keeps its idle label.
		assertEquals("登录", text(login, R.id.btn_login));
		submit(SEED_PHONE, "654321");
		waitForToast("手机号或密码错误");
		// A wrong password restores the idle label, stores no user and starts nothing.
		assertEquals("登录", text(login, R.id.btn_login));
		assertEquals(0, UserPreferences.getInstance(login).getUserId());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginSendsTheLocalCartToTheServerAndEmptiesIt() {
		// The home screen is open underneath, as when login is reached from a tab
		Robolectric.buildActivity(MainActivity.class).setup();
		final DataCachePreference cache = DataCachePreference.getInstance(login);
		// Each local entry takes a goods id, a second value and a count; the key "9-1" built from
		// them is the same key the server reports in cartLines, here with counts 20 and 10.
		cache.addCart("9", "1", 20);
		cache.addCart("10", "1", 10);
		submit(SEED_PHONE, SEED_PASSWORD);
		// An empty local cart marks the upload as done; expected is then compared as a Map, so
		// entry order does not count.
		waitFor("the local cart sent", () -> cache.getCartMap().isEmpty());
		Map<String, Integer> expected = new LinkedHashMap<String, Integer>();
		expected.put("9-1", 20);
		expected.put("10-1", 10);
		assertEquals(expected, server.cartLines(10001));
	}

	@Test
	public void aRefusedCartUploadKeepsTheLocalCart() {
		Robolectric.buildActivity(MainActivity.class).setup();
		DataCachePreference cache = DataCachePreference.getInstance(login);
		cache.addCart("99", "1", 10); // no such goods
		submit(SEED_PHONE, SEED_PASSWORD);
		// The server refuses the unknown goods with a toast, and the local entry stays at 10
		// instead of being cleared.
		waitForToast("该期活动不存在");
		assertEquals(Integer.valueOf(10), cache.getCartMap().get("99-1"));
	}

	@Test
	public void logoutAsksThenClearsTheStoredUserAndOpensLogin() {
		ServerTestSupport.logIn(SEED_PHONE, SEED_PASSWORD);
		AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
		settings.findViewById(R.id.layout_exit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出账号？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's work may be posted to the looper; idling runs it before the stored
		// user is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, UserPreferences.getInstance(settings).getUserId());
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	private void submit(String phone, String password) {
		type(login, R.id.et_account, phone);
		type(login, R.id.et_pass, password);
		login.findViewById(R.id.btn_login).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void waitForToast(final String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Taps the resend control of a code screen: once the server accepts, the countdown starts at
	 * 60 s with the control disabled (its thread ticks in real seconds).
	 */
	static void assertResendCountsDown(Activity screen) {
		TextView resend = (TextView) screen.findViewById(R.id.btn_getcode);
		// Every label the control shows from here on is recorded in order; text set before the
		// listener is added is not captured.
		final List<String> labels = new ArrayList<String>();
		resend.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				labels.add(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		resend.performClick();
		waitFor("a second of the countdown", () -> labels.contains("重新获取(59s)"));
		// The first three labels must be the loading text, then 60 s, then 59 s, with nothing
		// between them.
		assertEquals(Arrays.asList("正在获取", "重新获取(60s)", "重新获取(59s)"), labels.subList(0, 3));
		assertFalse(resend.isClickable());
	}

	/** Waits until from starts an activity, checks that it is type and returns its Intent. */
	static Intent started(final Activity from, Class<?> type) {
		// A one-element array lets the lambda keep the Intent it takes, since
		// getNextStartedActivity removes it from the queue.
		final Intent[] next = new Intent[1];
		waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
