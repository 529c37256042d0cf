/*
 * Launches ActivityStream under Robolectric and checks that ads stay disabled, that no Analytics
 * tracker is created, and that the ads container receives no child views.
 */
package com.ixvetec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import com.ixvetec.activity.ActivityStream;
import com.ixvetec.build_2333.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesManagerTest {

	@Test
	public void adsAndAnalyticsStayOffWithTheShippedEmptyKeys() {
		ActivityStream activity = Robolectric.buildActivity(ActivityStream.class).setup().get();
		assertFalse(ServicesManager.isADSEnabled());
		assertNull(ServicesManager.getGoogleAnalyticsTracker());
		// A child count of 0 means no ad layout was ever added to the container.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adscontainer)).getChildCount());
	}
}
