/*
 * Checks the smaller screens and helpers: the clip ActivityVideo plays, the up button of
 * ActivityPhoto, ActivityPhoto keeping a single editor fragment when recreated, and Utility's
 * email and password checks. setUp binds CandyService through StartApp.host() first, as the other
 * test classes do.
 */
package tw.com.ixvalin.candyqueen2013b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Before
	public void setUp() {
		StartApp.host();
	}

	@Test
	public void videoPlaysTheMissionsClip() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityVideo.class)
				.putExtra("mission", 17);
		ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, intent).setup().get();
		ShadowVideoView shadow = shadowOf((VideoView) video.findViewById(R.id.video));
		assertEquals("android.resource://" + video.getPackageName() + "/raw/" + R.raw.video_2,
				shadow.getVideoURIString());
		assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
	}

	@Test
	public void upFinishesAScreen() {
		ActivityPhoto photo = Robolectric.setupActivity(ActivityPhoto.class);
		assertFalse(photo.isFinishing());
		shadowOf(photo).clickMenuItem(android.R.id.home);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void recreatedPhotoScreenKeepsOneEditor() {
		ActivityController<ActivityPhoto> controller =
				Robolectric.buildActivity(ActivityPhoto.class).setup();
		// Recreation brings back the fragment tagged "photo"; a second editor would show up as a
		// second child of contentArea.
		controller.recreate();
		ActivityPhoto photo = controller.get();
		assertEquals(photo.getSupportFragmentManager().findFragmentByTag("photo"), photo.mFragment);
		assertEquals(1, ((ViewGroup) photo.findViewById(R.id.contentArea)).getChildCount());
	}

	@Test
	public void emailAndPasswordRules() {
		// Accepted: dots, hyphens and digits in the name, and an upper-case top-level domain.
		// Rejected: a domain with no dot, a six-letter top-level domain, and a space.
		assertTrue(Utility.isEmailValid("jo.lee-1@mail.example.COM"));
		assertFalse(Utility.isEmailValid("jo@example"));
		assertFalse(Utility.isEmailValid("jo@example.museum"));
		assertFalse(Utility.isEmailValid("jo lee@example.com"));
		// A password is 6 to 12 letters or digits: 5 or 13 characters fail, and so does an
		// underscore.
		assertTrue(Utility.isPWValid("abc123"));
		assertTrue(Utility.isPWValid("ABCdef123456"));
		assertFalse(Utility.isPWValid("abc12"));
		assertFalse(Utility.isPWValid("abcdef1234567"));
		assertFalse(Utility.isPWValid("abc_123"));
	}
}
