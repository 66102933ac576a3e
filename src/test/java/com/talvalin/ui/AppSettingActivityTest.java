/*
 * Opens AppSettingActivity after a fresh start and checks its entries: the help and about pages,
 * clearing the cache, and the manual update check, where the stub server reports the installed app
 * as current.
 */
package com.talvalin.ui;

import static com.talvalin.ServerTestSupport.waitFor;
import static com.talvalin.ui.index.MeFragmentTest.assertWebPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.talvalin.R;
import com.talvalin.ServerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen, as the Me tab's settings icon opens it. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingActivityTest {

	private File cached;
	private AppSettingActivity settings;

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.freshStart();
		// A 2048-byte file in the cache dir makes the shown cache size non-zero, so clearing has
		// something to remove.
		cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[2048]);
		out.close();
		settings = Robolectric.buildActivity(AppSettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppSettingActivity.class)).setup().get();
	}

	@After
	public void tearDown() {
		ServerTestSupport.closeScreens();
	}

	@Test
	public void theFaqAndAboutEntriesOpenTheirPages() {
		settings.findViewById(R.id.layout_question).performClick();
		assertWebPage(settings, "/help.html", "常见问题");
		settings.findViewById(R.id.layout_about).performClick();
		assertWebPage(settings, "/about.html", "关于我们");
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsZero() {
		TextView size = (TextView) settings.findViewById(R.id.tv_cache_size);
		assertFalse("0B".equals(size.getText().toString()));
		settings.findViewById(R.id.layout_clear).performClick();
		// The start toast appears at once while the clearing finishes later, so the test waits on
		// the looper for the size label.
		assertEquals("正在缓存清除!", ShadowToast.getTextOfLatestToast());
		waitFor("the cache cleared", () -> size.getText().toString().equals("0B"));
		assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());
		// The file itself must be gone, not just the label reset.
		assertFalse(cached.exists());
	}

	@Test
	public void theManualCheckSaysTheAppIsCurrent() {
		settings.findViewById(R.id.layout_update).performClick();
		// Matches the exact toast text, and waits because the answer comes from the server.
		waitFor("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}
}
