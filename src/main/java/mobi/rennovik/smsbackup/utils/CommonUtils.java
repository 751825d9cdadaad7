/*
 * Static helpers shared by the app: the external storage path, a one-button message dialog,
 * Samsung device and SD card checks, debug logging under one tag, and moving .db archives into a
 * new backup folder.
 */
package mobi.rennovik.smsbackup.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mobi.rennovik.smsbackup.SingleButtonDialog;

public class CommonUtils {

	private static final String TAG = "SmsBackup";
	private static final String ARCHIVE_SUFFIX = ".db";

	/** The external storage folder's path, without a trailing "/". */
	public static String getExternalStorageDirPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Shows a message dialog whose button closes it. */
	public static void showDialog(Context context, int titleId, int messageId) {
		final SingleButtonDialog dialog = new SingleButtonDialog(context,
				context.getString(titleId), context.getString(messageId));
		// The listener only dismisses, so the button closes the dialog and the caller gets no
		// callback.
		dialog.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static boolean isSamSungDevice() {
		return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
	}

	/** Samsung mounts its SD card as the folder external_sd under the external storage folder. */
	public static boolean isSamSungExternalSDMounted() {
		// The card counts as mounted only if that folder exists as a directory and is writable.
		File sd = new File(getExternalStorageDirPath(), "external_sd");
		return sd.isDirectory() && sd.canWrite();
	}

	public static void l(String msg) {
		Log.d(TAG, msg);
	}

	/** Moves every archive (.db file) of oldDir into newDir. Other files stay. */
	public static void moveArchivedFile(Context context, String oldDir, String newDir) {
		File[] files = new File(oldDir).listFiles();
		// listFiles gives null when oldDir is missing or not a directory, and then nothing is
		// moved.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(ARCHIVE_SUFFIX)) {
				try {
					// A same-named archive already in newDir is overwritten; a failed move is only
					// logged and the loop goes on, so one bad file does not stop the rest.
					Files.move(file.toPath(), new File(newDir, file.getName()).toPath(),
							StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					Log.e(TAG, "Failed to move " + file, e);
				}
			}
		}
	}
}
