/*
 * Checks the analytics plug-in through the lines its SDK event logger writes under the
 * AppEventsLogger tag. logged() reads them after skipping the newLogger line that onCreate
 * produces. Before each test the user id is cleared and onCreate gets a fresh activity, so no
 * earlier user id leaks in. The tests cover the user id, which events carry only when it is not
 * blank, purchases that need an ISO currency code, a purchase event's parameters and amount, and
 * session start and end.
 */
package com.quanolor.android.plugins.analyticsLog.facebookAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAnalyticsTest {

	@Before
	public void createAsTheEngineDoes() {
		// Cleared before onCreate, since the user id is static and would otherwise keep a previous
		// test's value.
		FacebookAnalytics.setUserID(null);
		FacebookAnalytics.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** What the SDK's event logger was handed, after the logger that onCreate made. */
	private static List<String> logged() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
			messages.add(item.msg);
		}
		// Fails with the whole list shown if the first line is not the logger creation, which also
		// proves onCreate ran first.
		assertTrue(messages.toString(), messages.get(0).startsWith("newLogger("));
		return messages.subList(1, messages.size());
	}

	@Test
	public void trackEventAddsTheUserIdOnlyWhenItIsNotBlank() {
		FacebookAnalytics.trackEvent("level_up");
		// Whitespace alone counts as blank, so the second event carries no user id, just like the
		// first.
		FacebookAnalytics.setUserID("  ");
		FacebookAnalytics.trackEvent("level_up");
		FacebookAnalytics.setUserID("player7");
		FacebookAnalytics.trackEvent("level_up");

		assertEquals(Arrays.asList("logEvent(level_up)", "logEvent(level_up)", "logEvent(level_up, Bundle[{userId=player7}])"), logged());
	}

	@Test
	public void trackPurchaseNeedsAnIsoCurrency() {
		FacebookAnalytics.trackPurchase("gems", "USD", 1.99, "t1");
		// GOLD is not an ISO currency code, so the call throws and logs nothing, leaving only the
		// USD line.
		assertThrows(IllegalArgumentException.class, () -> FacebookAnalytics.trackPurchase("gems", "GOLD", 1.99, "t2"));

		assertEquals(Arrays.asList("logPurchase(1.99, USD)"), logged());
	}

	@Test
	public void trackPurchaseEventHandsOverItsParametersAndAmount() {
		// The short 3 must reach the bundle as fb_num_items=3, and 3300.0 as the event's amount.
		FacebookAnalytics.trackPurchaseEvent("fb_mobile_purchase", "gems_100", "currency", "KRW", (short) 3, 3300.0);

		String event = logged().get(0);
		// The amount comes before the bundle; the parameters are checked one by one because a
		// Bundle's printed order is not fixed.
		assertTrue(event, event.startsWith("logEvent(fb_mobile_purchase, 3300.0, Bundle[{"));
		for (String parameter : new String[] {"fb_content_id=gems_100", "fb_content_type=currency", "fb_currency=KRW", "fb_num_items=3"}) {
			assertTrue(event, event.contains(parameter));
		}
	}

	@Test
	public void sessionsReachTheSdk() {
		FacebookAnalytics.startSession();
		FacebookAnalytics.endSession();

		List<String> sessions = logged();
		assertTrue(sessions.toString(), sessions.get(0).startsWith("activateApp(") && sessions.get(1).startsWith("deactivateApp("));
	}
}
