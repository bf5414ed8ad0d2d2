/*
 * Drives ActivityMain under Robolectric through its mission list, the dialogs a row opens and the
 * scanner it starts for a result. Progress lives in the shared preferences named by
 * R.string.setting_name, where each mission number as text maps to "completed". complete() seeds
 * those preferences before launch() builds the activity, and tests read them back to see what a
 * click or scan saved. Dialogs are read through ShadowAlertDialog's latest dialog, so each step's
 * checks look at whatever was shown last.
 */
package tw.com.ixvalin.candyqueen2013b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.ixvalin.zxing.client.android.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	/**
	 * Set by launch() or by a test that builds its own activity; every helper below reads it.
	 */
	private ActivityMain main;

	@Before
	public void setUp() {
		StartApp.host();
	}

	private static SharedPreferences settings() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.setting_name), 0);
	}

	/**
	 * Stores each mission the way the app records a pass; commit() writes at once, so a following
	 * launch() reads the values.
	 */
	private static void complete(int... missions) {
		SharedPreferences.Editor editor = settings().edit();
		for (int m : missions)
			editor.putString(Integer.toString(m), "completed");
		editor.commit();
	}

	private void launch() {
		main = Robolectric.setupActivity(ActivityMain.class);
	}

	/** The row of mission i * 3 + j, found by the id that initUI gives it. */
	private ViewGroup row(int i, int j) {
		// For example, row(2, 1) is mission 7 and looks up id 2 * 40 + 3 + 1 * 6 = 89.
		return (ViewGroup) main.findViewById(i * 40 + 3 + j * 6);
	}

	private static boolean shownPassed(ViewGroup row) {
		TextView detail = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1);
		// A passed mission's detail text is drawn in some color other than white.
		return detail.getCurrentTextColor() != Color.WHITE;
	}

	private ViewGroup lastRow() {
		ViewGroup scroll = (ViewGroup) main.findViewById(R.id.scroll);
		// The last child of the scroll view is the final mission's row.
		return (ViewGroup) scroll.getChildAt(scroll.getChildCount() - 1);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Clicks the tip dialog's button and answers the scanner it starts with the given code. */
	private void scan(String code) {
		dialog().findViewById(R.id.nextBtn).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// The scanner must be asked to show its result for 0 ms; the default of -1 makes a missing
		// extra fail.
		assertEquals(0L, started.intent.getLongExtra("RESULT_DISPLAY_DURATION_MS", -1));
		// A null code answers as if the user backed out: RESULT_CANCELED and no data.
		if (code == null)
			shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		else
			shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
					new Intent().putExtra("SCAN_RESULT", code));
	}

	private String started() {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void missionListShowsSavedProgress() {
		// Mission 4 is row(1, 1); its neighbour, mission 3 at row(1, 0), stays unpassed.
		complete(4);
		launch();
		assertTrue(shownPassed(row(1, 1)));
		assertFalse(shownPassed(row(1, 0)));
		// Child 0 of a row is its image, built from this drawable resource.
		assertEquals(R.drawable.mission2, shadowOf(((ImageView) row(1, 1).getChildAt(0))
				.getDrawable()).getCreatedFromResId());
		assertEquals(main.getString(R.string.title_last), ((TextView) lastRow().getChildAt(0)).getText());
	}

	@Test
	public void infoRowLoadsItsPageAndNextSavesIt() {
		launch();
		row(0, 2).performClick();
		WebView page = (WebView) dialog().findViewById(R.id.webView);
		// Under the test's default locale, mission 2 loads the asset with the -en suffix.
		assertEquals("file:///android_asset/03jackie-en.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(main.getString(R.string.detail_3), text(dialog(), R.id.title));
		dialog().findViewById(R.id.nextBtn).performClick();
		// Next on an info dialog saves the mission as completed without any scan.
		assertEquals("completed", settings().getString("2", ""));

		Locale locale = Locale.getDefault();
		// The finally block restores the locale so a failed click cannot carry Traditional Chinese
		// into later tests; under it, mission 1 loads an asset without the -en suffix.
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		try {
			row(0, 1).performClick();
		} finally {
			Locale.setDefault(locale);
		}
		page = (WebView) dialog().findViewById(R.id.webView);
		assertEquals("file:///android_asset/02intro.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void scanningTheRightCodePassesTheMissionAndOffersItsFrame() {
		launch();
		row(2, 1).performClick(); // mission 7
		assertEquals(main.getString(R.string.msg_default_status), text(dialog(), R.id.tip));
		// Resource names here run one above the mission number: mission 7 is answered by qr_8 and
		// rewarded with gift_8.
		scan(main.getString(R.string.qr_8));
		assertEquals("completed", settings().getString("7", ""));
		assertTrue(shownPassed(row(2, 1)));
		AlertDialog complete = dialog();
		assertEquals(main.getString(R.string.got) + main.getString(R.string.gift_8),
				text(complete, R.id.tip));
		assertEquals(main.getString(R.string.receive), text(complete, R.id.nextBtn));
		complete.findViewById(R.id.nextBtn).performClick();
		// Receiving opens a new dialog that shows the frame this mission gives.
		assertNotSame(complete, dialog());
		ImageView frame = (ImageView) dialog().findViewById(R.id.image);
		assertEquals(R.drawable.border05, shadowOf(frame.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aScanAnsweredToARecreatedListStillPassesItsMission() {
		ActivityController<ActivityMain> before = Robolectric.buildActivity(ActivityMain.class).setup();
		main = before.get();
		row(3, 0).performClick(); // mission 9
		dialog().findViewById(R.id.nextBtn).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Bundle state = new Bundle();
		// The first activity is torn down while the scan is pending, and the answer goes straight
		// to an activity rebuilt from the saved Bundle, using the original request code.
		before.pause().saveInstanceState(state).stop().destroy();
		main = Robolectric.buildActivity(ActivityMain.class).setup(state).get();
		main.onActivityResult(started.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", main.getString(R.string.qr_10)));
		assertEquals("completed", settings().getString("9", ""));
		assertTrue(shownPassed(row(3, 0)));
	}

	@Test
	public void aWrongOrCancelledScanPassesNothing() {
		launch();
		row(1, 0).performClick(); // mission 3
		// qr_5 is not mission 3's code, so nothing is passed and the tip says so.
		scan(main.getString(R.string.qr_5));
		assertEquals(main.getString(R.string.not_this_level), text(dialog(), R.id.tip));
		row(1, 0).performClick();
		AlertDialog tip = dialog();
		scan(null);
		// A cancelled scan opens no new dialog, so the tip is still the latest one.
		assertSame(tip, dialog());
		assertFalse(settings().contains("3"));
		assertFalse(shownPassed(row(1, 0)));
	}

	@Test
	public void finalMissionOpensOnlyOnceAllOthersArePassed() {
		// Nine of the ten missions i * 3 and i * 3 + 1 for rows 1 to 5; with 16 missing, the final
		// row opens no dialog.
		complete(3, 4, 6, 7, 9, 10, 12, 13, 15);
		launch();
		lastRow().performClick();
		assertNull(dialog());

		complete(16);
		launch();
		lastRow().performClick();
		assertEquals(main.getString(R.string.detail_last), text(dialog(), R.id.tip));
		scan(main.getString(R.string.qr_last));
		// The final mission is saved under key 18.
		assertEquals("completed", settings().getString("18", ""));
		assertEquals(main.getString(R.string.congratulation), text(dialog(), R.id.tip));
		assertEquals(main.getString(R.string.title_last_done),
				((TextView) lastRow().getChildAt(0)).getText());
	}

	@Test
	public void passedMissionShowsItsFrameAndTakesAPhoto() {
		complete(16);
		launch();
		row(5, 1).performClick(); // mission 16
		ImageView frame = (ImageView) dialog().findViewById(R.id.image);
		// Mission 16 gives border14, and its dialog shows that frame beside a camera button.
		assertEquals(R.drawable.border14, shadowOf(frame.getDrawable()).getCreatedFromResId());
		dialog().findViewById(R.id.cameraBtn).performClick();
		assertEquals(ActivityPhoto.class.getName(), started());
	}

	@Test
	public void cameraMenuItemOpensThePhotoEditor() {
		launch();
		// The camera item must report that it was handled, and the next started activity is the
		// photo editor.
		assertTrue(shadowOf(main).clickMenuItem(R.id.camera));
		assertEquals(ActivityPhoto.class.getName(), started());
	}
}
