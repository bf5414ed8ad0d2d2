/*
 * Prints each mission row of the main screen as a checklist line, marked by the row's text color,
 * after binding CandyService. host() must run before any activity is set up so that the activity's
 * bind finds the service; the test classes call it from their setUp for the same reason. start()
 * walks the zones in the scroll view: a zone with one child is the final mission, and any other
 * zone holds a header followed by rows and pictures.
 */
package tw.com.ixvalin.candyqueen2013b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, which stands in for Android, and prints the mission list.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The host's part: Android binds CandyService and hands its binder to the connection. */
	static void host() {
		Application app = RuntimeEnvironment.getApplication();
		CandyService service = Robolectric.setupService(CandyService.class);
		// Registers the binder for this component, so a later bindService to CandyService receives
		// it at once.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, CandyService.class), service.onBind(null));
	}

	@Test
	public void start() {
		host();
		ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
		ViewGroup scroll = (ViewGroup) main.findViewById(R.id.scroll);
		for (int z = 0; z < scroll.getChildCount(); z++) {
			ViewGroup zone = (ViewGroup) scroll.getChildAt(z);
			if (zone.getChildCount() == 1) {
				TextView last = (TextView) zone.getChildAt(0);
				System.out.println(mark(last) + last.getText());
				continue;
			}
			System.out.println("== " + ((TextView) zone.getChildAt(0)).getText());
			for (int r = 1; r < zone.getChildCount(); r++) {
				if (!(zone.getChildAt(r) instanceof ViewGroup))
					continue; // the candy picture
				// Child 1 of a row holds its title and detail texts; child 0 is the row's image.
				ViewGroup text = (ViewGroup) ((ViewGroup) zone.getChildAt(r)).getChildAt(1);
				TextView title = (TextView) text.getChildAt(0);
				TextView detail = (TextView) text.getChildAt(1);
				System.out.println(mark(detail) + (title.isShown() ? title.getText() + ": " : "")
						+ detail.getText());
			}
		}
	}

	private static String mark(TextView v) {
		// White text means not yet passed, and any other color counts as passed, the same rule
		// shownPassed uses.
		return v.getCurrentTextColor() == Color.WHITE ? "[ ] " : "[x] ";
	}
}
