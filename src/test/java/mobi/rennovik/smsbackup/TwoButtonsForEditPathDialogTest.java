/*
 * Robolectric tests for TwoButtonsForEditPathDialog, which changes the backup folder stored by
 * SettingActivity. Each test opens the dialog on a bare activity, types a path into the relative
 * or absolute field, and presses OK or Cancel. It then checks the stored setting, the folders on
 * disk and any error dialog, found through ShadowDialog. OK on a new folder moves archives on
 * another thread, so those tests poll until the dialog closes.
 */
package mobi.rennovik.smsbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import mobi.rennovik.smsbackup.utils.CommonUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TwoButtonsForEditPathDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private String base;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The trailing slash matches the base folder label the dialog shows before the relative
		// field.
		base = CommonUtils.getExternalStorageDirPath() + "/";
	}

	private TwoButtonsForEditPathDialog open() {
		TwoButtonsForEditPathDialog dialog = new TwoButtonsForEditPathDialog(activity);
		dialog.show();
		return dialog;
	}

	private static EditText edit(Dialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	/** Presses OK and waits until the dialog closes, the move running on its own thread. */
	private static void pressOkAndWaitForClose(Dialog dialog) throws InterruptedException {
		dialog.findViewById(R.id.btn_positive).performClick();
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// work posted back from the move thread runs; the final assert fails if the dialog is
		// still open.
		for (int i = 0; i < 500 && dialog.isShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
	}

	@Test
	public void relativePathMakesFolderMovesArchivesAndIsStored() throws Exception {
		// The default path is external storage plus "/Backups"; mkdirs must create it here for the
		// assert to pass.
		File old = new File(SettingActivity.getBackupPath(activity));
		assertTrue(old.mkdirs());
		assertTrue(new File(old, "a.db").createNewFile());
		// The .txt file shows that only .db archives are moved.
		assertTrue(new File(old, "notes.txt").createNewFile());
		TwoButtonsForEditPathDialog dialog = open();
		assertEquals(base, ((TextView) dialog.findViewById(R.id.external_storage_base_dir_textview))
				.getText().toString());
		assertEquals(old.getName(), edit(dialog, R.id.relative_backup_path_edittext).getText()
				.toString());

		// Surrounding spaces and the trailing slash are dropped, so the stored path becomes base
		// plus "Moved".
		edit(dialog, R.id.relative_backup_path_edittext).setText(" Moved/ ");
		pressOkAndWaitForClose(dialog);

		File moved = new File(base + "Moved");
		assertEquals(moved.getPath(), SettingActivity.getBackupPath(activity));
		assertTrue(new File(moved, "a.db").isFile());
		assertFalse(new File(old, "a.db").exists());
		assertTrue(new File(old, "notes.txt").isFile());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sameFolderOrCancelJustCloses() {
		String stored = SettingActivity.getBackupPath(activity);
		assertTrue(new File(stored).mkdirs());
		TwoButtonsForEditPathDialog dialog = open();
		dialog.findViewById(R.id.btn_positive).performClick();
		assertFalse(dialog.isShowing());
		// OK on the unchanged folder closes the dialog at once, and no further dialog appears
		// after it.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		dialog = open();
		edit(dialog, R.id.relative_backup_path_edittext).setText("Other");
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(stored, SettingActivity.getBackupPath(activity));
		assertFalse(new File(base + "Other").exists());
	}

	private void assertRefused(Dialog dialog, String typed, int messageId) {
		edit(dialog, R.id.relative_backup_path_edittext).setText(typed);
		// Both fields get the same text, so the check holds whichever field the dialog's current
		// mode reads.
		edit(dialog, R.id.absolute_backup_path_edittext).setText(typed);
		String stored = SettingActivity.getBackupPath(activity);
		dialog.findViewById(R.id.btn_positive).performClick();

		Dialog error = ShadowDialog.getLatestDialog();
		// The error must be a new dialog on top; closing it leaves the edit dialog open and the
		// stored path unchanged.
		assertNotSame(typed, dialog, error);
		assertEquals(typed, activity.getString(messageId),
				((TextView) error.findViewById(R.id.message)).getText().toString());
		error.findViewById(R.id.btn_positive).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(stored, SettingActivity.getBackupPath(activity));
	}

	@Test
	public void refusedPathsShowErrorAndKeepSetting() {
		TwoButtonsForEditPathDialog dialog = open();
		assertRefused(dialog, "  ", R.string.dir_name_empty_error_msg);
		assertRefused(dialog, "My Backups", R.string.illegal_char_error_msg);
		assertRefused(dialog, "a.b", R.string.illegal_char_error_msg);
		// Refused because its parent folder does not exist, and the refusal leaves no folder named
		// missing behind.
		assertRefused(dialog, "missing/child", R.string.failed_to_create_dir);
		// external_sd does not exist in this test, so a path inside it gets the Samsung card
		// error.
		assertRefused(dialog, "external_sd/Backups", R.string.samsung_sdcard_not_mounted_error_msg);
		assertFalse(new File(base + "missing").exists());

		// Storing the flag before open() makes the dialog start in absolute mode, where both of
		// these paths get the bad path error.
		SettingActivity.setEditBackupPathCheckbox(activity, true);
		dialog = open();
		assertRefused(dialog, "/data/backups", R.string.bad_path_error_msg);
		assertRefused(dialog, "/", R.string.bad_path_error_msg);
	}

	@Test
	public void absolutePathAfterWarningIsStoredAndDialogReopens() throws Exception {
		TwoButtonsForEditPathDialog dialog = open();
		CheckBox box = (CheckBox) dialog.findViewById(R.id.absolute_relative_switch_checkbox);
		// The first click leaves the box unchecked and shows a warning; only confirming the
		// warning checks it and swaps the relative layout for the absolute one.
		box.performClick();
		assertFalse(box.isChecked());
		Dialog warning = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.edit_absolute_path_confirm_msg),
				((TextView) warning.findViewById(R.id.message)).getText().toString());
		warning.findViewById(R.id.btn_positive).performClick();
		assertFalse(warning.isShowing());
		assertTrue(box.isChecked());
		assertEquals(View.GONE, dialog.findViewById(R.id.relative_linearlayout).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.absolute_linearlayout).getVisibility());

		String absolute = tmp.getRoot().getAbsolutePath() + "/absolute";
		edit(dialog, R.id.absolute_backup_path_edittext).setText(absolute);
		pressOkAndWaitForClose(dialog);
		assertEquals(absolute, SettingActivity.getBackupPath(activity));
		assertTrue(new File(absolute).isDirectory());

		dialog = open();
		box = (CheckBox) dialog.findViewById(R.id.absolute_relative_switch_checkbox);
		assertTrue(box.isChecked());
		// Reopened with an absolute path stored, the dialog starts checked, with an empty relative
		// field and the stored path in the absolute field.
		assertEquals("", edit(dialog, R.id.relative_backup_path_edittext).getText().toString());
		assertEquals(absolute, edit(dialog, R.id.absolute_backup_path_edittext).getText()
				.toString());
		box.performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.relative_linearlayout).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.absolute_linearlayout).getVisibility());
	}

	@Test
	public void samsungButtonShowsWithCardAndPrefixesRelativePath() {
		int button = R.id.samsung_move_to_sd_linearlayout;
		assertTrue(new File(base + "external_sd").mkdir());
		// The card folder exists, but the button stays hidden until the manufacturer reads
		// samsung.
		assertEquals(View.GONE, open().findViewById(button).getVisibility());

		ShadowBuild.setManufacturer("samsung");
		TwoButtonsForEditPathDialog dialog = open();
		assertEquals(View.VISIBLE, dialog.findViewById(button).getVisibility());
		dialog.findViewById(R.id.samsung_move_to_sd_button).performClick();
		// The button fills the relative field with the default folder name under external_sd.
		assertEquals("external_sd/Backups", edit(dialog, R.id.relative_backup_path_edittext)
				.getText().toString());

		// Once the stored path is already on the card, the button is hidden again.
		SettingActivity.setBackupPath(activity, base + "external_sd/Backups");
		assertEquals(View.GONE, open().findViewById(button).getVisibility());
	}
}
