/*
 * Tests how Settings builds URLs, and which login fields HttpHelper.doPost adds, running against
 * the stub server with the seed user logged in.
 */
package com.talvalin.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalin.ServerTestSupport;
import com.talvalin.common.preference.UserPreferences;
import com.talvalin.stub.ShopServer;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void generateRequestUrlJoinsTheApiHostKeepsAbsoluteUrlsAndRejectsEmptyPaths() {
		// The trailing space in the path is dropped before the path is joined to the api host.
		assertEquals(Settings.API_DEFAULT_HOST.getDomain() + "/api/icon/list", Settings.generateRequestUrl("/api/icon/list "));
		assertEquals("https://other.example/x", Settings.generateRequestUrl("https://other.example/x"));
		assertNull(Settings.generateRequestUrl(""));
	}

	@Test
	public void doPostAddsTheStoredUserIdAndSession() {
		// A fresh start resets the server and clears the user singletons, so the stored id and
		// session come from this login only.
		ServerTestSupport.freshStart();
		int userId = ServerTestSupport.logIn(ShopServer.SEED_PHONE, ShopServer.SEED_PASSWORD);
		RequestParams params = new RequestParams();
		// The handler ignores the answer; only the params object matters, because the test expects
		// doPost to add the fields to it.
		HttpHelper.doPost(Settings.generateRequestUrl("/cart/getCount"), params, new BaseJsonHttpResponseHandler<String>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, String response) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, String errorResponse) {
			}

			@Override
			protected String parseResponse(String rawJsonData, boolean isFailure) {
				return rawJsonData;
			}
		});
		String session = UserPreferences.getInstance(RuntimeEnvironment.getApplication()).getSessionId();
		// Splitting on & turns the encoded params into name=value pairs, so each field is matched
		// whole; for example, userId=5 does not match userId=50.
		List<String> sent = Arrays.asList(params.toString().split("&"));
		assertTrue(sent.contains("userId=" + userId));
		assertTrue(sent.contains("sessionId=" + session));
	}
}
