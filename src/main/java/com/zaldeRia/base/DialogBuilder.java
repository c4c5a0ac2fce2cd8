package com.zaldeRia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.zaldeRia.R;
import com.zaldeRia.util.Logs;

/**
 * The main screen's information dialogs. Each is returned built; the caller shows it.
 */
public class DialogBuilder {

	/**
	 * This version's changes, titled with the version name of the package.
	 */
	public static AlertDialog getLastChangesDialog(Activity activity) {
		String versionName = "";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logs.getLogs(activity).saveExceptionToFile(e);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.last_changes_title) + " " + versionName);
		builder.setMessage(R.string.last_changes_text);
		builder.setPositiveButton(R.string.dialog_close, null);
		return builder.create();
	}

	/**
	 * The promotion that RootControler.verifyVersion shows after an update and, while not
	 * activated, every 10 days.
	 */
	public static AlertDialog getGooglePlusDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.google_plus_title);
		builder.setMessage(R.string.google_plus_msg);
		builder.setPositiveButton(R.string.dialog_close, null);
		return builder.create();
	}
}
