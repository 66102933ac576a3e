/*
 * Starts MainActivity against the stub server and drives the update dialog it shows. The tests
 * cover the optional offer, a download that fills a progress dialog and then asks to install, a
 * download that fails, and a forced update whose quit button logs the user out. Each test sets the
 * server's versions before starting the screen, because the check runs at start. closeScreens in
 * tearDown keeps late posts away from the next test.
 */
package com.talvalin.common.request;

import static com.talvalin.ServerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The update check MainActivity runs at start, against a server that offers a newer app (the
 * installed one is version 1).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private ShopServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = ServerTestSupport.freshStart();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	/**
	 * Waits on the main looper until an alert dialog exists, since the check's answer arrives
	 * asynchronously.
	 */
	private AlertDialog startAndGetTheOffer() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedWithProgressThenInstalled() {
		// Version 2 is offered; the installed version 1 is older, yet this dialog stays
		// cancelable, unlike the (3, 2) case below.
		server.setAppVersion(2, 1);
		AlertDialog offer = startAndGetTheOffer();
		assertEquals(main.getString(R.string.version_update), shadowOf(offer).getMessage().toString());
		assertTrue(shadowOf(offer).isCancelable());

		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the progress dialog exists before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在下载更新", shadowOf(progress).getMessage().toString());
		waitFor("the install request", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
		// Progress and maximum both equal the file's length in bytes, so the bar ends full at
		// exactly the size written.
		assertEquals(apk.length(), progress.getProgress());
		assertEquals(apk.length(), progress.getMax());
	}

	@Test
	public void aFailedDownloadClosesTheProgress() {
		server.setAppVersion(2, 1);
		AlertDialog offer = startAndGetTheOffer();
		// The server goes down only after the offer has arrived, so the check succeeds and only
		// the download fails.
		server.setDown(true);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor("the progress to close", () -> !progress.isShowing());
		// A failed download must not ask to install anything.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void belowTheMinimumVersionTheUpdateIsForcedAndQuittingLogsOut() {
		ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		// With 3 and 2, the installed version 1 falls below the minimum named in the test, and the
		// dialog cannot be cancelled.
		server.setAppVersion(3, 2);
		AlertDialog offer = startAndGetTheOffer();
		assertEquals(main.getString(R.string.force_update), shadowOf(offer).getMessage().toString());
		assertFalse(shadowOf(offer).isCancelable());
		assertEquals("立即更新", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A user id of 0 is read as logged out; the login above makes this a real change.
		assertEquals(0, UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getUserId());
		assertTrue(main.isFinishing());
	}
}
