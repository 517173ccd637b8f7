/*
 * Checks the button login screen and provides intent() and signedInType(), which the icon screen's
 * test also uses. Each test opens the screen with chosen login types and then checks which buttons
 * show and what they say, the type stored in the NPAccount shared preferences after a click, the
 * nploginLoading view, the back key, and the results set from onActivityResult.
 */
package kr.co.callalin.toy.android.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nexon.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NXToyLoginSelectActivityTest {

	/**
	 * The five buttons whose visibility depends on the list; with types 1 and 9999 only the
	 * account button and the guest button remain.
	 */
	private static final int[] BUTTONS = {R.id.nplogin_nxcom_btn, R.id.nplogin_fb_btn, R.id.nplogin_gplus_btn,
			R.id.nplogin_guest_btn, R.id.nplogin_naverchanneling_btn};

	/** Opens the screen as the game does; with no types, without the useMembershipList extra. */
	static Intent intent(Class<? extends Activity> screen, Integer... loginTypes) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// With no types the extra is left out entirely rather than sent empty; the screen then
		// keeps every button, as the second test checks.
		if (loginTypes.length > 0) {
			intent.putIntegerArrayListExtra("useMembershipList", new ArrayList<Integer>(Arrays.asList(loginTypes)));
		}
		return intent;
	}

	private static NXToyLoginSelectActivity open(Integer... loginTypes) {
		return Robolectric.buildActivity(NXToyLoginSelectActivity.class, intent(NXToyLoginSelectActivity.class, loginTypes)).setup().get();
	}

	/** The login type the account service has signed in, 0 for none. */
	static int signedInType() {
		// Reads loginType from the NPAccount preferences in private mode, the store the screens'
		// sign-in writes to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("NPAccount", Context.MODE_PRIVATE).getInt("loginType", 0);
	}

	private static String text(Activity activity, int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheListedButtonsAndSignsInAsGuest() {
		NXToyLoginSelectActivity activity = open(1, 9999);

		for (int id : BUTTONS) {
			// Unlisted buttons must be GONE, not merely INVISIBLE, so they take no space.
			boolean listed = id == R.id.nplogin_nxcom_btn || id == R.id.nplogin_guest_btn;
			assertEquals(listed ? View.VISIBLE : View.GONE, activity.findViewById(id).getVisibility());
		}
		assertEquals("Sign in with your game account", text(activity, R.id.nplogin_nxcom_btn));
		assertEquals("Play as a guest", text(activity, R.id.nplogin_guest_btn));

		// Tapping guest must store 9999, hide the loading view again and finish with RESULT_OK.
		assertTrue(activity.findViewById(R.id.nplogin_guest_btn).performClick());
		assertEquals(9999, signedInType());
		assertEquals(View.GONE, activity.nploginLoading.getVisibility());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void withoutTheExtraEveryButtonStays() {
		NXToyLoginSelectActivity activity = open();

		for (int id : BUTTONS) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
	}

	@Test
	public void anotherTypeWhileSignedInResolvesToTheNewType() {
		// Signs in with type 1 first, so the second screen opens while already signed in.
		open(1, 101).findViewById(R.id.nplogin_nxcom_btn).performClick();
		assertEquals(1, signedInType());

		NXToyLoginSelectActivity activity = open(1, 101);
		activity.findViewById(R.id.nplogin_fb_btn).performClick();

		// Tapping another type replaces the stored type, and the screen still reports RESULT_OK.
		assertEquals(101, signedInType());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void backIsBlockedWhileLoadingAndOtherwiseCancels() {
		NXToyLoginSelectActivity activity = open();
		// nploginLoading is reachable from this package, so the test sets it directly to act as a
		// login in progress.
		activity.nploginLoading.setVisibility(View.VISIBLE);
		// Back does nothing while the loading view shows; once it is GONE, back finishes with
		// RESULT_CANCELED.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		activity.nploginLoading.setVisibility(View.GONE);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void activityResultsFinishOkOrCancelledWithTheErrorCode() {
		NXToyLoginSelectActivity ok = open();
		ok.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(ok.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

		NXToyLoginSelectActivity cancelled = open();
		// Shown first, so the test can check that a cancelled result hides it again.
		cancelled.nploginLoading.setVisibility(View.VISIBLE);
		cancelled.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, cancelled.nploginLoading.getVisibility());
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		// The cancelled result also carries errorCode 1301; 0 would mean the extra was absent.
		assertEquals(1301, shadowOf(cancelled).getResultIntent().getIntExtra("errorCode", 0));
	}
}
