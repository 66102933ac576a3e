/*
 * Walks the forgotten-password flow. FindPassGetCodeActivity asks the test server for an SMS code,
 * and FindPassResetActivity is then built from the Intent it starts and submits a new password
 * with that code. resetScreen chains these steps for the seed phone, and server.lastSmsCode reads
 * back the code it sent. The helpers shared with LoginActivityTest type into fields and wait for
 * toasts or started screens.
 */
package com.talvalin.ui.login;

import static com.talvalin.stub.ShopServer.SEED_PASSWORD;
import static com.talvalin.stub.ShopServer.SEED_PHONE;
import static com.talvalin.ui.login.LoginActivityTest.started;
import static com.talvalin.ui.login.LoginActivityTest.text;
import static com.talvalin.ui.login.LoginActivityTest.type;
import static com.talvalin.ui.login.LoginActivityTest.waitForToast;
import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.stub.ShopServer;
import com.talvalin.ui.index.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A code for a forgotten password, the reset with it, and the resent code. */
@RunWith(RobolectricTestRunner.class)
public class FindPassTest {

	private ShopServer server;
	private FindPassGetCodeActivity codeScreen;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		codeScreen = Robolectric.buildActivity(FindPassGetCodeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void getCodeSendsACodeToARegisteredNumberAndOpensTheReset() {
		getCode("");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// An empty number is refused on the screen itself, so nothing is started.
		assertNull(shadowOf(codeScreen).getNextStartedActivity());
		// A well-formed number with no account; the server's refusal arrives later as a toast, so
		// it is polled for.
		getCode("13900000009");
		waitForToast("该手机号未注册");
		resetScreen();
		assertNotNull(server.lastSmsCode(SEED_PHONE));
	}

	@Test
	public void resetSetsTheNewPasswordAndLogsIn() {
		FindPassResetActivity reset = resetScreen();
		assertEquals("重置密码", text(reset, R.id.btn_register));
		reset(reset, "", "123456");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		reset(reset, "abc123", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// A wrong code is rejected by the server, so the stored user id stays at 0.
		reset(reset, "abc123", "000000");
		waitForToast("验证码错误");
		assertEquals(0, UserPreferences.getInstance(reset).getUserId());
		reset(reset, "abc123", server.lastSmsCode(SEED_PHONE));
		// The right code logs in and opens MainActivity on page 0 as user 10001.
		assertEquals(0, started(reset, MainActivity.class).getIntExtra("page", -1));
		assertEquals(10001, UserPreferences.getInstance(reset).getUserId());
		// The stored user is cleared, then logIn gives 0 with the old password and 10001 with the
		// new one, showing the reset reached the server.
		UserPreferences.getInstance(reset).clear();
		assertEquals(0, ServerTestSupport.logIn(SEED_PHONE, SEED_PASSWORD));
		assertEquals(10001, ServerTestSupport.logIn(SEED_PHONE, "abc123"));
	}

	@Test
	public void resendCountsDownFromSixty() {
		LoginActivityTest.assertResendCountsDown(resetScreen());
	}

	@Test
	public void aServerFailureGivesTheScreensBack() {
		// The reset screen is made while the server is still up; only the calls after setDown
		// fail.
		FindPassResetActivity reset = resetScreen();
		server.setDown(true);
		getCode(SEED_PHONE);
		waitFor("the code screen back", () -> !ServerTestSupport.loading(codeScreen));
		// After the failed request the button shows its initial label again.
		assertEquals("获取验证码", text(codeScreen, R.id.btn_getcode));
		reset(reset, "abc123", "123456");
		waitFor("the reset screen back", () -> !ServerTestSupport.loading(reset));
		TextView resend = (TextView) reset.findViewById(R.id.btn_getcode);
		resend.performClick();
		// A failed resend ends without a countdown: the label returns to the retry text and the
		// control becomes clickable again.
		waitFor("the resend control back", () -> "重新获取".equals(resend.getText().toString()));
		assertTrue(resend.isClickable());
		assertFalse(ServerTestSupport.loading(reset));
	}

	private void getCode(String phone) {
		type(codeScreen, R.id.et_account, phone);
		codeScreen.findViewById(R.id.btn_getcode).performClick();
	}

	/** A code for the seed user, then the reset screen started from its Intent */
	private FindPassResetActivity resetScreen() {
		getCode(SEED_PHONE);
		Intent next = started(codeScreen, FindPassResetActivity.class);
		assertEquals(SEED_PHONE, next.getStringExtra("phone"));
		return Robolectric.buildActivity(FindPassResetActivity.class, next).setup().get();
	}

	private void reset(FindPassResetActivity reset, String password, String code) {
		type(reset, R.id.et_pass, password);
		type(reset, R.id.et_sms, code);
		reset.findViewById(R.id.btn_register).performClick();
	}
}
