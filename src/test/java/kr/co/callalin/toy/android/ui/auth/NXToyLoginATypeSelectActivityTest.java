/*
 * Checks the icon login screen, opened through NXToyLoginSelectActivityTest's intent helper with a
 * useMembershipList extra. Icons are read from accounTypeIconLayout by their tags, row by row;
 * they follow the list's order and skip a type that has no icon. The tests cover how icons split
 * into rows by count, orientation and screen width, redrawing after rotation, signing in by
 * tapping an icon, switching to another type, the back key while the progress dialog shows, the
 * close button, and the results set from onActivityResult.
 */
package kr.co.callalin.toy.android.ui.auth;

import static kr.co.callalin.toy.android.ui.auth.NXToyLoginSelectActivityTest.intent;
import static kr.co.callalin.toy.android.ui.auth.NXToyLoginSelectActivityTest.signedInType;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.nexon.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NXToyLoginATypeSelectActivityTest {

	/**
	 * setup drives the activity through create, start and resume, so the icon rows exist when this
	 * returns.
	 */
	private static ActivityController<NXToyLoginATypeSelectActivity> open(Integer... loginTypes) {
		return Robolectric.buildActivity(NXToyLoginATypeSelectActivity.class, intent(NXToyLoginATypeSelectActivity.class, loginTypes)).setup();
	}

	/** The icons' tags, row by row. */
	private static List<List<String>> rows(Activity activity) {
		// Each child of the icon layout is taken as one row, and each row's children as icons; a
		// child that is not a ViewGroup would fail the cast.
		ViewGroup icons = activity.findViewById(R.id.accounTypeIconLayout);
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int r = 0; r < icons.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) icons.getChildAt(r);
			List<String> tags = new ArrayList<String>();
			for (int i = 0; i < row.getChildCount(); i++) {
				tags.add((String) row.getChildAt(i).getTag());
			}
			rows.add(tags);
		}
		return rows;
	}

	private static View icon(Activity activity, String tag) {
		return activity.findViewById(R.id.accounTypeIconLayout).findViewWithTag(tag);
	}

	@Test
	public void portraitLaysFiveIconsOutAsThreeAndTwoAndSignsInWithTheTappedType() {
		// Type 7 gets no icon, so six types give five icons, laid out as three and then two.
		NXToyLoginATypeSelectActivity activity = open(101, 103, 7, 1, 104, 9999).get();

		assertEquals(Arrays.asList(Arrays.asList("facebook", "google +", "nexon"), Arrays.asList("naver", "guest")), rows(activity));
		// performClick returns true only when a click listener is set, so this also checks that
		// the icon is wired.
		assertTrue(icon(activity, "naver").performClick());
		// The tapped icon's type 104 is what signedInType reads back from the preferences.
		assertEquals(104, signedInType());
		// The most recent dialog must no longer be showing once sign-in has finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void fourIconsTakeTwoRowsOfTwo() {
		// Four icons give two rows of two, still in list order.
		assertEquals(Arrays.asList(Arrays.asList("twitter", "email"), Arrays.asList("guest", "nexon")), rows(open(102, 4, 9999, 1).get()));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land")
	public void sixIconsOnANarrowLandscapeScreenTakeThePortraitGrid() {
		assertEquals(Arrays.asList(Arrays.asList("facebook", "google +", "twitter"), Arrays.asList("nexon", "naver", "email")),
				rows(open(101, 103, 102, 1, 104, 4).get()));
	}

	@Test
	@Config(qualifiers = "w1024dp-h600dp-land")
	public void sixIconsOnAWideLandscapeScreenTakeOneRow() {
		assertEquals(Arrays.asList(Arrays.asList("facebook", "google +", "twitter", "nexon", "naver", "email")),
				rows(open(101, 103, 102, 1, 104, 4).get()));
	}

	@Test
	public void rotationRedrawsTheRows() {
		ActivityController<NXToyLoginATypeSelectActivity> controller = open(101, 103, 102, 1, 104);
		NXToyLoginATypeSelectActivity activity = controller.get();
		assertEquals(2, rows(activity).size());

		// The + prefix adds landscape to the current qualifiers instead of replacing them.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();

		// The same object comes back, so the change was handled in place rather than by recreating
		// the activity, which must therefore redraw its rows itself.
		assertSame(activity, controller.get());
		assertEquals(Arrays.asList(Arrays.asList("facebook", "google +", "twitter", "nexon", "naver")), rows(controller.get()));
	}

	@Test
	public void anotherTypeWhileSignedInResolvesToTheNewType() {
		// Signs in with type 1 first, so the second screen opens while already signed in.
		icon(open(1, 101).get(), "nexon").performClick();
		assertEquals(1, signedInType());

		NXToyLoginATypeSelectActivity activity = open(1, 101).get();
		icon(activity, "facebook").performClick();

		// Tapping a different type replaces the stored type and still ends with RESULT_OK.
		assertEquals(101, signedInType());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void backIsIgnoredWhileTheDialogShowsAndTheButtonsCancel() {
		NXToyLoginATypeSelectActivity activity = open(101).get();
		// Reads the private progressDialog field by reflection and shows it, as a running login
		// would.
		Dialog progress = ReflectionHelpers.getField(activity, "progressDialog");
		progress.show();
		// Back is ignored while the dialog shows; after it is dismissed, the same key finishes the
		// screen.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		progress.dismiss();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		NXToyLoginATypeSelectActivity closed = open(101).get();
		// Called with a null view; the screen must still finish with RESULT_CANCELED.
		closed.onCloseBtnClick(null);
		assertTrue(closed.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
	}

	@Test
	public void activityResultsFinishOkOrCancelledWithTheErrorCode() {
		NXToyLoginATypeSelectActivity ok = open(101).get();
		ok.onActivityResult(1, Activity.RESULT_OK, null);
		assertTrue(ok.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

		NXToyLoginATypeSelectActivity cancelled = open(101).get();
		cancelled.onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());
		// A cancelled child result must put errorCode 1301 in the result Intent; the default of 0
		// would mean it was absent.
		assertEquals(1301, shadowOf(cancelled).getResultIntent().getIntExtra("errorCode", 0));
	}
}
