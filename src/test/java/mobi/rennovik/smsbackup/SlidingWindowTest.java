/*
 * Robolectric tests for SlidingWindow, the popup showing one Archive. setUp shows it at the bottom
 * of a fresh activity and runs the main looper for 300 ms so work delayed after showing has run.
 * The tests then read its text views and close it either with hideAction or with a touch release
 * above its panel.
 */
package mobi.rennovik.smsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import mobi.rennovik.smsbackup.archives.Archive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingWindowTest {

	private SlidingWindow window;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new SlidingWindow(activity, new Archive("2026-12-01.db", "12 KB", 3, 45,
				"2026-12-01 10:00"));
		window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private String text(int id) {
		return ((TextView) window.getContentView().findViewById(id)).getText().toString();
	}

	private void release(float y) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP at x 10 and the given y is sent, with no DOWN before it, so the window
		// reacts to where the touch is released.
		window.getContentView().dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
		// Running the looper for 300 ms lets delayed closing work finish before isShowing is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void showsArchiveAndHideActionCloses() {
		// The shown name is the file name without its .db suffix.
		assertEquals("2026-12-01", text(R.id.top_name));
		assertEquals("12 KB", text(R.id.top_size));
		assertEquals("3", text(R.id.merge_textview_conversation));
		assertEquals("45", text(R.id.merge_textview_message));
		assertEquals("2026-12-01 10:00", text(R.id.middle_fulltime));
		assertTrue(window.isShowing());

		window.hideAction();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(window.isShowing());
	}

	@Test
	public void releaseAbovePanelClosesAndOnPanelDoesNot() {
		View panel = window.getContentView().findViewById(R.id.pop_layout);
		// The panel must start below the window's top, so a y one pixel above it is still inside
		// the window.
		assertTrue(panel.getTop() > 0);

		// A release one pixel inside the panel keeps the window open; one pixel above the panel's
		// top closes it.
		release(panel.getTop() + 1);
		assertTrue(window.isShowing());
		release(panel.getTop() - 1);
		assertFalse(window.isShowing());
	}
}
