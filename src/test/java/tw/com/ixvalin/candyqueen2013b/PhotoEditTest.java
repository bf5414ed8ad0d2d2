/*
 * Drives FragmentPhotoEdit inside ActivityPhoto: loading a photo from the camera or the album,
 * putting frames and stickers on it, and saving or sharing the result. A photo arrives in two
 * steps: the triangle button starts an activity for a result, the test writes a JPEG to the file
 * named in EXTRA_OUTPUT and answers with an empty Intent, and the editor then reads that file. The
 * selected sticker and frame are static fields of CAllData, so setUp resets them before each test.
 * Whether a photo is loaded is read from the visibility of the done menu item.
 */
package tw.com.ixvalin.candyqueen2013b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditTest {
	private ActivityPhoto activity;
	private FragmentPhotoEdit editor;
	private ViewGroup canvasArea;

	@Before
	public void setUp() {
		StartApp.host();
		// Static selections outlive a test; -1 means nothing is selected.
		CAllData.mSelectedSticker = -1;
		CAllData.mSelectedFrame = -1;
	}

	private void launch() {
		activity = Robolectric.setupActivity(ActivityPhoto.class);
		editor = activity.mFragment;
		canvasArea = (ViewGroup) activity.findViewById(R.id.canvasArea);
	}

	private static void touch(View view, int action, float x, float y) {
		// A bare event with both times 0 and no meta state, at (x, y) in the view's coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private IntentForResult nextRequest() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Writes a picture where a camera or the crop picker is told to put it. */
	private static void write(Uri out) throws Exception {
		// A 200 by 200 picture of one color, saved as a JPEG at quality 90; only the Uri's path is
		// used, so it must name a file.
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		FileOutputStream stream = new FileOutputStream(out.getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
		stream.close();
	}

	/** Answers the crop picker by writing a picture to its EXTRA_OUTPUT file. */
	private void pick(IntentForResult picker) throws Exception {
		write((Uri) picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The returned Intent is empty, so the picture reaches the editor only through the file.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
		// Runs the work posted to the main looper, so the photo is in place before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void loadPhoto() throws Exception {
		// An up touch at (10, 100) opens the album picker, while (100, 10) opens the camera.
		touch(editor.mTriangleBtnView, MotionEvent.ACTION_UP, 10, 100);
		pick(nextRequest());
	}

	private boolean doneShown() {
		Menu menu = new RoboMenu(activity);
		// A fresh menu, filled by the activity, shows whether done is offered at this moment.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(R.id.done).isVisible();
	}

	@Test
	public void albumAndCameraLoadAPhoto() throws Exception {
		launch();
		touch(editor.mTriangleBtnView, MotionEvent.ACTION_UP, 100, 10);
		IntentForResult camera = nextRequest();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(shot);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		IntentForResult picker = nextRequest();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		assertEquals(shot, picker.intent.getData());
		// The camera's shot goes to the crop picker as both its input data and its output file.
		assertEquals(shot, picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertTrue(new File(shot.getPath()).length() > 0);
		// Cancelling the crop leaves no photo, so done stays hidden.
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertFalse(doneShown());

		touch(editor.mTriangleBtnView, MotionEvent.ACTION_UP, 10, 100);
		picker = nextRequest();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// From the album, the picker gets no input data, only an output file.
		assertNull(picker.intent.getData());
		pick(picker);
		assertNotNull(editor.mPhoto.getDrawable());
		assertEquals(View.VISIBLE, editor.mPhoto.getVisibility());
		// Once a photo is loaded, the photo shows and the triangle button hides.
		assertEquals(View.GONE, editor.mTriangleBtnView.getVisibility());
		assertTrue(doneShown());
	}

	@Test
	public void aPickAnsweredToARecreatedEditorLoadsThePhoto() throws Exception {
		ActivityController<ActivityPhoto> before = Robolectric.buildActivity(ActivityPhoto.class).setup();
		activity = before.get();
		editor = activity.mFragment;
		touch(editor.mTriangleBtnView, MotionEvent.ACTION_UP, 10, 100);
		IntentForResult picker = nextRequest();
		write((Uri) picker.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bundle state = new Bundle();
		// The output file is written before the editor is destroyed, and the result goes to the
		// rebuilt editor.
		before.pause().saveInstanceState(state).stop().destroy();
		activity = Robolectric.buildActivity(ActivityPhoto.class).setup(state).get();
		editor = activity.mFragment;
		// A request started from a fragment carries extra bits above the low 16 bits of the
		// activity's request code; masking with 0xffff gives back the code the fragment used.
		editor.onActivityResult(picker.requestCode & 0xffff, Activity.RESULT_OK, new Intent());
		assertNotNull(((BitmapDrawable) editor.mPhoto.getDrawable()).getBitmap());
		assertTrue(doneShown());
	}

	@Test
	public void decodingAPictureClosesItsStreams() throws Exception {
		launch();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// An array, so the anonymous stream's close() can count into it.
		final int[] closed = { 0 };
		Uri picture = Uri.parse("content://media/external/images/media/1");
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picture,
				() -> new ByteArrayInputStream(jpeg.toByteArray()) {
					@Override
					public void close() {
						closed[0]++;
					}
				});
		assertNotNull(Utility.decodeUri(picture, -1));
		// decodeUri opens the Uri twice here and closes both streams.
		assertEquals(2, closed[0]);
	}

	@Test
	public void onlyAWonFrameCanBePutOnThePhoto() throws Exception {
		launch();
		loadPhoto();
		GridView frames = (GridView) activity.findViewById(R.id.frameGrid);
		ImageView locked = (ImageView) frames.getAdapter().getView(0, null, frames).findViewById(R.id.image);
		// While CAllData.mPassed[3] is false, frame 0 shows border_unknown and a click selects
		// nothing.
		assertEquals(R.drawable.border_unknown, shadowOf(locked.getDrawable()).getCreatedFromResId());
		frames.performItemClick(null, 0, 0);
		assertEquals(-1, CAllData.mSelectedFrame);
		assertNull(editor.mPhoto.mFrame.getDrawable());

		// Setting mPassed[3] unlocks frame 0, which then shows border01 at the photo's size.
		CAllData.mPassed[3] = true;
		frames.performItemClick(null, 0, 0);
		assertEquals(0, CAllData.mSelectedFrame);
		assertEquals(R.drawable.border01, shadowOf(editor.mPhoto.mFrame.getDrawable()).getCreatedFromResId());
		// Requiring a width above 0 keeps two zero sizes from passing the size checks.
		assertTrue(editor.mPhoto.getWidth() > 0);
		assertEquals(editor.mPhoto.getWidth(), editor.mPhoto.mFrame.getLayoutParams().width);
		assertEquals(editor.mPhoto.getHeight(), editor.mPhoto.mFrame.getLayoutParams().height);
	}

	@Test
	public void stickersArePlacedAndDeleted() throws Exception {
		launch();
		loadPhoto();
		GridView stickers = (GridView) activity.findViewById(R.id.stickerGrid);
		// Position mNumSticker selects nothing, so the selection stays at -1.
		stickers.performItemClick(null, CAllData.mNumSticker, CAllData.mNumSticker);
		assertEquals(-1, CAllData.mSelectedSticker);
		stickers.performItemClick(null, 0, 0);
		assertEquals(0, CAllData.mSelectedSticker);

		int views = canvasArea.getChildCount();
		// With a sticker selected, a down touch on the photo places it: four views join
		// canvasArea, the sticker and its delete button among them.
		touch(editor.mPhoto, MotionEvent.ACTION_DOWN, 150, 150);
		assertEquals(1, editor.mPhoto.mStickers.size());
		ImageSticker sticker = editor.mPhoto.mStickers.get(0);
		assertEquals(views + 4, canvasArea.getChildCount());
		assertTrue(sticker.getParent() == canvasArea && sticker.mDeleteBtn.getParent() == canvasArea);

		// The delete button removes all four views and empties mStickers.
		sticker.mDeleteBtn.performClick();
		assertEquals(views, canvasArea.getChildCount());
		assertTrue(editor.mPhoto.mStickers.isEmpty());
	}

	private AlertDialog done() {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.done));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		return done;
	}

	@Test
	public void doneSavesTheJpegAndShareSendsIt() throws Exception {
		launch();
		loadPhoto();
		// Setting the selection directly, without the grid, is enough for the touch to place a
		// sticker.
		CAllData.mSelectedSticker = 0;
		touch(editor.mPhoto, MotionEvent.ACTION_DOWN, 150, 150);
		int views = canvasArea.getChildCount();
		// Next clears the editor: the photo's bitmap is gone, the sticker and its four views go,
		// and the triangle button returns.
		done().findViewById(R.id.nextBtn).performClick();
		assertNull(((BitmapDrawable) editor.mPhoto.getDrawable()).getBitmap());
		assertTrue(editor.mPhoto.mStickers.isEmpty());
		assertEquals(views - 4, canvasArea.getChildCount());
		assertEquals(View.VISIBLE, editor.mTriangleBtnView.getVisibility());
		assertFalse(doneShown());

		loadPhoto();
		done().findViewById(R.id.shareBtn).performClick();
		// One JPEG for each of the two dones in this test.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/CandyQueen").listFiles();
		assertEquals(2, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared stream points at one of the saved files.
		assertTrue(Arrays.asList(saved).contains(new File(stream.getPath())));
	}

	@Test
	public void aFailedSaveKeepsThePhotoAndSaysSo() throws Exception {
		launch();
		loadPhoto();
		// A plain file takes the folder's name, so the folder cannot be made and the save fails.
		File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
		pictures.mkdirs();
		assertTrue(new File(pictures, "CandyQueen").createNewFile()); // no room for the folder
		assertTrue(shadowOf(activity).clickMenuItem(R.id.done));
		// A failed save shows no dialog, only the save_failed toast, and keeps both the photo and
		// the done item.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
		assertNotNull(((BitmapDrawable) editor.mPhoto.getDrawable()).getBitmap());
		assertTrue(doneShown());
	}
}
