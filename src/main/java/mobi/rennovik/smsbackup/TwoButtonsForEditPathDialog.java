/*
 * Lets the user change the backup folder, either as a path under external storage or, after a
 * warning is confirmed, as an absolute path, and then moves the existing archives there. onCreate
 * reads the stored path, splits it against the storage base into the relative field, fills the
 * absolute field and restores the saved relative or absolute mode. Pressing the positive button
 * saves that mode. changeBackupPath then builds the candidate path, checks its characters and the
 * forbidden system roots, trims a trailing slash and creates the folder if needed. A changed path
 * goes to a background task that moves the files, stores the new path and closes the dialog; an
 * unchanged path just cancels.
 */
package mobi.rennovik.smsbackup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.rennovik.smsbackup.utils.CommonUtils;

public class TwoButtonsForEditPathDialog extends Dialog {

	private Button btn_positive;
	private Button btn_negative;
	private TextView title;
	private String str_title;
	private String str_message;
	private TextView message;
	private String str_PositiveButton;
	private String str_NegativeButton;

	private View.OnClickListener listener_positive;
	private View.OnClickListener listener_negative;
	private Context mContext;

	/**
	 * System roots refused as backup folders; each entry blocks itself and everything below it.
	 */
	private String[] rootPathBlackList = { "/root", "/data", "/etc", "/dev",
			"/proc", "/sbin", "/sys", "/system", "/cache" };

	private LinearLayout mRelativeLinearLayout;
	private LinearLayout mAbsoluteLinearLayout;
	private EditText mAbsoluteBackupPathEditText;
	private EditText mRelativeBackupPathEditText;
	private CheckBox mAbsoluteRelativeSwitchCheckBox;
	private String mOriginRelativeBackupPath;
	/**
	 * The storage root with a trailing slash, used both to split the stored path and to prefix a
	 * relative entry.
	 */
	private String mExternalStorageBaseDir;

	public TwoButtonsForEditPathDialog(Context context) {
		super(context, R.style.dialogNormal);
		mContext = context;
		btn_negative = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_edit_path);
		
		btn_positive = findViewById(R.id.btn_positive);
		btn_negative = findViewById(R.id.btn_negative);

		title = findViewById(R.id.title);

		title.setText(R.string.upper_path);

		btn_positive.setOnClickListener(listener_positive);
		btn_negative.setOnClickListener(listener_negative);
		if (str_PositiveButton != null)
			btn_positive.setText(str_PositiveButton);
		if (str_NegativeButton != null)
			btn_negative.setText(str_NegativeButton);

		mExternalStorageBaseDir = CommonUtils.getExternalStorageDirPath()
				+ "/";
		String backupPath = SettingActivity.getBackupPath(mContext);
		// Base "/storage/emulated/0/" and path "/storage/emulated/0/Backups" give "Backups". A
		// stored path outside the base (an absolute one) leaves the relative field empty.
		mOriginRelativeBackupPath = backupPath.startsWith(mExternalStorageBaseDir) ? backupPath
				.substring(mExternalStorageBaseDir.length()) : "";
		
		TextView externalStorageBaseDirTextView = findViewById(R.id.external_storage_base_dir_textview);
		externalStorageBaseDirTextView.setText(mExternalStorageBaseDir);
		mRelativeBackupPathEditText = findViewById(R.id.relative_backup_path_edittext);
		mRelativeBackupPathEditText.setText(mOriginRelativeBackupPath);
		
		mAbsoluteBackupPathEditText = findViewById(R.id.absolute_backup_path_edittext);
		mAbsoluteBackupPathEditText.setText(backupPath);
		
		mRelativeLinearLayout = findViewById(R.id.relative_linearlayout);
		mAbsoluteLinearLayout = findViewById(R.id.absolute_linearlayout);
		
		mAbsoluteRelativeSwitchCheckBox = findViewById(R.id.absolute_relative_switch_checkbox);
		mAbsoluteRelativeSwitchCheckBox.setChecked(false);
		// A click that checks the box is undone at once, and a warning dialog appears instead.
		// Only the warning's positive button checks the box again and swaps to the absolute field.
		// Unchecking swaps back to the relative field with no prompt.
		mAbsoluteRelativeSwitchCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAbsoluteRelativeSwitchCheckBox.isChecked()) {
					mAbsoluteRelativeSwitchCheckBox.setChecked(false);
					String str_title = mContext.getString(R.string.upper_warning);
					String str_message = mContext.getString(R.string.edit_absolute_path_confirm_msg);
					TwoButtonsDialog dialog = new TwoButtonsDialog(mContext, str_title, str_message);
					// The one-argument setListener gives the warning's negative button a plain
					// dismiss, which leaves the box unchecked.
					dialog.setListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							mAbsoluteRelativeSwitchCheckBox.setChecked(true);
							mRelativeLinearLayout.setVisibility(View.GONE);
							mAbsoluteLinearLayout.setVisibility(View.VISIBLE);
						}
					});
					dialog.show();
				} else {
					mRelativeLinearLayout.setVisibility(View.VISIBLE);
					mAbsoluteLinearLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// Replaces the listener attached above. The mode is stored first, so it is kept even when
		// the path is then rejected, and the path change follows.
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.setEditBackupPathCheckbox(mContext, mAbsoluteRelativeSwitchCheckBox.isChecked());
				changeBackupPath();
			}
		});
		btn_negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog without touching the stored path.
				cancel();
			}
		});
		
		LinearLayout samsungMoveToSDLinearLayout = findViewById(R.id.samsung_move_to_sd_linearlayout);
		// The shortcut appears only on a Samsung device with its external SD mounted, and only
		// when the current path does not already contain "external_sd".
		if (CommonUtils.isSamSungDevice()
				&& (SettingActivity.getBackupPath(mContext)
						.indexOf("external_sd") == -1)
				&& CommonUtils.isSamSungExternalSDMounted()){
			samsungMoveToSDLinearLayout.setVisibility(View.VISIBLE);
			Button samsungMoveToSDButton = findViewById(R.id.samsung_move_to_sd_button);
			samsungMoveToSDButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each press prefixes the trimmed relative entry, so "Backups" becomes
					// "external_sd/Backups"; a second press prefixes it again.
					mRelativeBackupPathEditText.setText("external_sd/"
							+ mRelativeBackupPathEditText.getText().toString()
									.trim());
				}
			});
		}
		
		// Restores the saved mode after the listener is attached. setChecked from code does not
		// fire the click listener, so no warning appears.
		boolean ischecked = SettingActivity.getEditBackupPathCheckbox(mContext);
		mAbsoluteRelativeSwitchCheckBox.setChecked(ischecked);
		mRelativeLinearLayout.setVisibility(ischecked?View.GONE:View.VISIBLE);
		mAbsoluteLinearLayout.setVisibility(ischecked?View.VISIBLE:View.GONE);

		initPosition();
	}

	private void initPosition() {
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	public void setListener(View.OnClickListener listener_positive,
			View.OnClickListener listener_negative) {
		this.listener_positive = listener_positive;
		this.listener_negative = listener_negative;
	}

	public void setListener(View.OnClickListener listener_positive) {
		this.listener_positive = listener_positive;
		this.listener_negative = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		};
	}

	public void setPositiveButton(int stringId,
			View.OnClickListener listener_positive) {
		this.str_PositiveButton = mContext.getString(stringId);
		this.listener_positive = listener_positive;

	}

	public void setNegativeButton(int stringId,
			View.OnClickListener listener_negative) {
		this.str_NegativeButton = mContext.getString(stringId);
		this.listener_negative = listener_negative;

	}
	
	/**
	 * The root "/" counts as bad, and so does any list entry or any path under one. "/data" and
	 * "/data/x" are refused, while "/database" passes because only "/data/" is tested as a prefix.
	 */
	private boolean isBadPath(String path) {
		boolean isBadPath = false;
		
		if (path.equals("/"))
			return true;
		
		for (int i = 0; i < rootPathBlackList.length; i ++) {
			String blackPath = rootPathBlackList[i];
			
			if (path.equals(blackPath)) {
				isBadPath = true;
				break;
			}
			
			if (path.startsWith(blackPath + "/")) {
				isBadPath = true;
				break;
			}
		}
		
		return isBadPath;
	}
	
	private void changeBackupPath() {
		String newBackupPath;
		if (mAbsoluteRelativeSwitchCheckBox.isChecked() == false) {
			String relativeBackupPath = mRelativeBackupPathEditText.getText().toString().trim();
			
			// In relative mode an empty entry is rejected, since prepending the base to nothing
			// would give the storage root itself.
			if (relativeBackupPath.equals("")) {
				CommonUtils.showDialog(
						mContext,
						R.string.error,
						R.string.dir_name_empty_error_msg);
				return;
			}
			
			// Paths into the Samsung external SD are accepted only while that card is mounted.
			if (relativeBackupPath.startsWith("external_sd/")
				||
				relativeBackupPath.equals("external_sd")) {
				if (!CommonUtils.isSamSungExternalSDMounted()) {
					CommonUtils.showDialog(mContext, R.string.error,
							R.string.samsung_sdcard_not_mounted_error_msg);
					return;
				}
			}
			
			// The base "/storage/emulated/0/" plus "Backups" gives "/storage/emulated/0/Backups".
			newBackupPath = mExternalStorageBaseDir + relativeBackupPath;
		} else {
			newBackupPath = mAbsoluteBackupPathEditText.getText().toString()
					.trim();
		}

		// Only word characters, '-' and '/' pass. A path with a space or a dot, such as "My
		// Backups", is rejected.
		String pattern = "^[\\w-/]+$";
		Pattern r = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = r.matcher(newBackupPath);
		if (!m.matches()) {
			CommonUtils.showDialog(mContext, R.string.error,
					R.string.illegal_char_error_msg);
		} else if (isBadPath(newBackupPath)) {
			CommonUtils.showDialog(mContext, R.string.error,
					R.string.bad_path_error_msg);
		} else {
			// The slash is dropped after validation: "/storage/emulated/0/Backups/" becomes
			// "/storage/emulated/0/Backups".
			if (newBackupPath.endsWith("/")) {
				newBackupPath = newBackupPath.substring(0,
						newBackupPath.length() - 1);
			}
			
			{
				File backupPathFile = new File(newBackupPath);
				if (backupPathFile.exists() == false) {
					// mkdir creates only the last folder, so a missing parent makes it fail, and
					// then nothing is moved or saved.
					if (!backupPathFile.mkdir()) {
						// Failed to create dir
						CommonUtils.showDialog(mContext, R.string.error,
								R.string.failed_to_create_dir);
						return;
					}
				}
				// The absolute form is the one compared with the stored path and later saved.
				newBackupPath = backupPathFile.getAbsolutePath();
			}

			String oldBackupPath = SettingActivity.getBackupPath(mContext);
			
			CommonUtils.l(oldBackupPath);
			CommonUtils.l(newBackupPath);
			
			if (oldBackupPath.equals(newBackupPath)) {
				// Nothing to do
				cancel();
			} else {
				// Move archived files and change pref val
				MoveArchivedFilesInAsyncTask moveArchivedFilesInAsyncTask = new MoveArchivedFilesInAsyncTask(
						oldBackupPath, newBackupPath);
				// The new path is stored only after the move finishes, in onPostExecute.
				moveArchivedFilesInAsyncTask.execute();
			}
		}
	}
	
	private class MoveArchivedFilesInAsyncTask extends
			AsyncTask<Void, Void, Void> {

		private String mOldBackupPath;
		private String mNewBackupPath;
		private ProgressDialog mProgressDialog = null;

		public MoveArchivedFilesInAsyncTask(String oldBackupPath,
				String newBackupPath) {
			mOldBackupPath = oldBackupPath;
			mNewBackupPath = newBackupPath;
		}

		@Override
		protected void onPreExecute() {
			// Shows a progress dialog on the main thread before the move begins.
			mProgressDialog = ProgressDialog.show(mContext,
					mContext.getString(R.string.wait_title),
					mContext.getString(R.string.wait_moving_archived_apps));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Only this call runs off the main thread.
			CommonUtils.moveArchivedFile(mContext, mOldBackupPath,
					mNewBackupPath);
			return null;
		}

		@Override
		protected void onPostExecute(Void results) {
			// Change backup path pref
			SettingActivity.setBackupPath(mContext, mNewBackupPath);
			// The progress dialog is dismissed only if it was created and is still on screen.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Qualified because AsyncTask has its own cancel method, whose name would otherwise
			// hide the dialog's method.
			TwoButtonsForEditPathDialog.this.cancel();
			
		}

	}

}
