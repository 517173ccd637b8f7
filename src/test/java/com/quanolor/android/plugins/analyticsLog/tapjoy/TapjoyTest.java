/*
 * Checks that connect logs the activity handed to onCreate along with the key, and that pushInit
 * then logs the sender as setGcmSender, in that order under the Tapjoy tag.
 */
package com.quanolor.android.plugins.analyticsLog.tapjoy;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest {

	@Test
	public void connectHandsTheActivityAndKeyAndPushInitTheSender() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Tapjoy.onCreate(activity);
		Tapjoy.connect("sdk-key");
		Tapjoy.pushInit("sender-9");

		assertEquals("connect(" + activity + ", sdk-key)", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
		assertEquals("setGcmSender(sender-9)", ShadowLog.getLogsForTag("Tapjoy").get(1).msg);
	}
}
