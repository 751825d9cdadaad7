/*
 * Robolectric tests for the app's dialogs, built on a bare Activity, shown, then read through view
 * ids and clicked. Each listener appends its name to a shared list, so the tests can assert both
 * which callbacks fired and their order. They also check the colored mode word in the delete
 * confirmation text and the error dialog from CommonUtils.showDialog.
 */
package mobi.rennovik.smsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.smsbackup.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity activity;
	private final List<String> clicks = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns a listener that records name in clicks, so tests compare the list with the expected
	 * click order.
	 */
	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	/**
	 * Assumes the view at id is a TextView; a missing id makes findViewById return null and this
	 * throw.
	 */
	private static String text(android.app.Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void messageDialogShowsTextsAndCallsListeners() {
		SingleButtonDialog dialog = new SingleButtonDialog(activity, "Title", "Body");
		dialog.setButtonText(R.string.upper_warning);
		dialog.setListener(record("button"));
		dialog.setMessageListener(record("message"));
		dialog.show();

		assertEquals("Title", text(dialog, R.id.title));
		assertEquals("Body", text(dialog, R.id.message));
		assertEquals(activity.getString(R.string.upper_warning), text(dialog, R.id.btn_positive));
		// Clicking the message first means the expected order also proves each click reached its
		// own listener.
		dialog.findViewById(R.id.message).performClick();
		dialog.findViewById(R.id.btn_positive).performClick();
		assertEquals(List.of("message", "button"), clicks);
	}

	@Test
	public void messageDialogWithNullMessageHidesItAndKeepsLayoutWord() {
		SingleButtonDialog dialog = new SingleButtonDialog(activity, "Title", null);
		dialog.show();

		assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
		// Without a setButtonText call the button keeps the platform's OK string.
		assertEquals(activity.getString(android.R.string.ok), text(dialog, R.id.btn_positive));
	}

	@Test
	public void confirmDialogShowsButtonsAndEqualisesTheirHeight() {
		TwoButtonsDialog dialog = new TwoButtonsDialog(activity, "Title", "Body");
		dialog.setPositiveButton(R.string.upper_path, record("positive"));
		dialog.setNegativeButton(R.string.error, record("negative"));
		dialog.show();
		Button positive = (Button) dialog.findViewById(R.id.btn_positive);
		Button negative = (Button) dialog.findViewById(R.id.btn_negative);
		// Only the negative button is made taller; right after idle() the positive one is still
		// shorter, and only after 200 ms more of main looper time does it match, so the equalising
		// happens later on the looper, not during show().
		negative.setHeight(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(positive.getHeight() < 300);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(300, positive.getHeight());
		assertEquals("Title", text(dialog, R.id.title));
		assertEquals("Body", text(dialog, R.id.message));
		assertEquals(activity.getString(R.string.upper_path), positive.getText().toString());
		assertEquals(activity.getString(R.string.error), negative.getText().toString());
		positive.performClick();
		negative.performClick();
		assertEquals(List.of("positive", "negative"), clicks);
		// Buttons given their own listeners leave the dialog open after being clicked.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void confirmDialogWithOneListenerClosesOnNegativeAndCanHideMessage() {
		TwoButtonsDialog dialog = new TwoButtonsDialog(activity, "Title", "Body");
		// Only setListener is given: the positive button calls it and the dialog stays open, while
		// the negative button closes it and records nothing.
		dialog.setListener(record("positive"));
		dialog.setMessageVisible(false);
		dialog.show();

		assertEquals(View.GONE, dialog.findViewById(R.id.message).getVisibility());
		dialog.findViewById(R.id.btn_positive).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("positive"), clicks);
	}

	private Spanned linkText(int mode) {
		// setLinkText replaces the constructor's body text; the text is cast to Spanned to reach
		// its color spans.
		TwoButtonsDialog dialog = new TwoButtonsDialog(activity, "Title", "unused");
		dialog.setLinkText(mode);
		dialog.show();
		return (Spanned) ((TextView) dialog.findViewById(R.id.message)).getText();
	}

	@Test
	public void deleteTextPutsModeInBlueAndAppendsOnlyForModeOne() {
		String last = activity.getString(R.string.delete_sentence_last);
		String append = activity.getString(R.string.delete_sentence_append);

		Spanned one = linkText(1);
		String mode = activity.getString(R.string.view_str_sms);
		// Mode 1 fills delete_sentence_out with the single-SMS word and the appended sentence,
		// then adds a blank line and delete_sentence_last.
		assertEquals(activity.getString(R.string.delete_sentence_out, mode, append) + "\n\n" + last,
				one.toString());
		int start = one.toString().indexOf(mode);
		boolean blue = false;
		for (ForegroundColorSpan span : one.getSpans(start, start + mode.length(),
				ForegroundColorSpan.class)) {
			// One span must cover exactly the mode word, from its index to index plus length, with
			// the expected color constant.
			blue |= span.getForegroundColor() == 0xff43a4e1 && one.getSpanStart(span) == start
					&& one.getSpanEnd(span) == start + mode.length();
		}
		assertTrue(blue);

		// Mode 2 uses the all-SMS word and an empty string in place of the appended sentence.
		assertEquals(activity.getString(R.string.delete_sentence_out,
				activity.getString(R.string.view_all_sms), "") + "\n\n" + last,
				linkText(2).toString());
	}

	@Test
	public void errorDialogShowsStringsAndClosesOnItsButton() {
		CommonUtils.showDialog(activity, R.string.error, R.string.bad_path_error_msg);
		// showDialog does not return its dialog, so the test takes the latest one Robolectric saw
		// shown.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();

		assertEquals(activity.getString(R.string.error), text(dialog, R.id.title));
		assertEquals(activity.getString(R.string.bad_path_error_msg), text(dialog, R.id.message));
		dialog.findViewById(R.id.btn_positive).performClick();
		assertFalse(dialog.isShowing());
	}
}
