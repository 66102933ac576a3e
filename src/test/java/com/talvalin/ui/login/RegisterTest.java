/*
 * Tests the two registration screens with a number the test server has no account for.
 * RegisterGetCodeActivity checks the number and requests a code. RegisterActivity, built from the
 * Intent it starts, then creates the account with a password and that code. stepTwo chains the two
 * steps and is used by every test.
 */
package com.talvalin.ui.login;

import static com.talvalin.ui.login.LoginActivityTest.started;
import static com.talvalin.ui.login.LoginActivityTest.text;
import static com.talvalin.ui.login.LoginActivityTest.type;
import static com.talvalin.ui.login.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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

/** Registration's two steps and the resent code. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * FindPassTest uses this same number as an unregistered one, so step one's server check lets
	 * it through.
	 */
	private static final String PHONE = "13900000009";
	private ShopServer server;
	private RegisterGetCodeActivity stepOne;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
		stepOne = Robolectric.buildActivity(RegisterGetCodeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void stepOneChecksTheNumberGetsACodeAndOpensStepTwo() {
		getCode("");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits, then eleven characters that include a letter: both fail the screen's format
		// check before any request.
		getCode("1390000000");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		getCode("1390000000a");
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(stepOne).getNextStartedActivity());
		getCode(ShopServer.SEED_PHONE);
		// The seed number is already registered, so the server refuses it and the button returns
		// to its initial label.
		waitForToast("该手机号已注册");
		assertEquals("获取验证码", text(stepOne, R.id.btn_getcode));
		stepTwo();
		assertNotNull(server.lastSmsCode(PHONE));
	}

	@Test
	public void stepTwoCreatesTheAccountAndLogsIn() {
		RegisterActivity register = stepTwo();
		register(register, "", "123456");
		assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
		register(register, "abc123", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The wrong code is rejected by the server and nothing is stored, so getUsername stays
		// null.
		register(register, "abc123", "000000");
		waitForToast("验证码错误");
		assertNull(UserPreferences.getInstance(register).getUsername());
		register(register, "abc123", server.lastSmsCode(PHONE));
		assertEquals(0, started(register, MainActivity.class).getIntExtra("page", -1));
		// On success the stored username is the registered phone number.
		assertEquals(PHONE, UserPreferences.getInstance(register).getUsername());
	}

	@Test
	public void resendCountsDownFromSixty() {
		LoginActivityTest.assertResendCountsDown(stepTwo());
	}

	private void getCode(String phone) {
		type(stepOne, R.id.et_account, phone);
		stepOne.findViewById(R.id.btn_getcode).performClick();
	}

	/** Step one with a new number, then step two started from its Intent */
	private RegisterActivity stepTwo() {
		getCode(PHONE);
		Intent next = started(stepOne, RegisterActivity.class);
		// The phone typed in step one is passed on in the Intent extra "phone".
		assertEquals(PHONE, next.getStringExtra("phone"));
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	private void register(RegisterActivity register, String password, String code) {
		type(register, R.id.et_pass, password);
		type(register, R.id.et_sms, code);
		register.findViewById(R.id.btn_register).performClick();
	}
}
