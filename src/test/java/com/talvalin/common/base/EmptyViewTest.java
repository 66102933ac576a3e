/*
 * Checks that EmptyView's no-data state shows the network-abnormal image and its no-network state
 * hides it, built on a plain activity with no parent view.
 */
package com.talvalin.common.base;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.talvalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The empty view every fragment makes: its states show or hide the image. */
@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

	@Test
	public void noDataShowsTheImageAndNoNetworkHidesIt() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		EmptyView empty = new EmptyView(screen, screen.getLayoutInflater(), null);
		View image = empty.getView().findViewById(R.id.network_abnormal_image_view);
		// No-data runs first and no-network second, so the last assertion shows the image actually
		// being hidden after it was visible.
		empty.resetNA2NoData();
		assertEquals(View.VISIBLE, image.getVisibility());
		empty.resetNA2NoNetwork();
		assertEquals(View.GONE, image.getVisibility());
	}
}
