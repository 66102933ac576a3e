package com.talvalin.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void generateRequestUrlJoinsTheApiHostKeepsAbsoluteUrlsAndRejectsEmptyPaths() {
		assertEquals(Settings.API_DEFAULT_HOST.getDomain() + "/api/icon/list", Settings.generateRequestUrl("/api/icon/list "));
		assertEquals("https://other.example/x", Settings.generateRequestUrl("https://other.example/x"));
		assertNull(Settings.generateRequestUrl(""));
	}
}
