/*
 * Stores and reads the backup folder path and the absolute-path checkbox flag in the default
 * SharedPreferences through static helpers, so any caller with a Context can use them without an
 * instance of the activity.
 */
package mobi.rennovik.smsbackup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import mobi.rennovik.smsbackup.utils.CommonUtils;

/**
 * Holds the app's settings in the default SharedPreferences. The settings screen itself is not
 * part of this code.
 */
public class SettingActivity extends Activity {

	private static final String KEY_BACKUP_PATH = "backup_path";
	private static final String KEY_EDIT_BACKUP_PATH_CHECKBOX = "edit_backup_path_checkbox";
	private static final String DEFAULT_BACKUP_DIR_NAME = "Backups";

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * With nothing stored, the default is rebuilt on every call from the external storage folder
	 * plus "/Backups".
	 */
	public static String getBackupPath(Context context) {
		return getPrefs(context).getString(KEY_BACKUP_PATH,
				CommonUtils.getExternalStorageDirPath() + "/" + DEFAULT_BACKUP_DIR_NAME);
	}

	public static void setBackupPath(Context context, String path) {
		// apply() writes to disk asynchronously, but a getter called right after already sees the
		// new value.
		getPrefs(context).edit().putString(KEY_BACKUP_PATH, path).apply();
	}

	public static boolean getEditBackupPathCheckbox(Context context) {
		return getPrefs(context).getBoolean(KEY_EDIT_BACKUP_PATH_CHECKBOX, false);
	}

	public static void setEditBackupPathCheckbox(Context context, boolean isChecked) {
		getPrefs(context).edit().putBoolean(KEY_EDIT_BACKUP_PATH_CHECKBOX, isChecked).apply();
	}
}
