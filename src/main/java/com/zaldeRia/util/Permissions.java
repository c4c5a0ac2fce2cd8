package com.zaldeRia.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * The permissions the counters need. Usage access and READ_PHONE_STATE together let the
 * NetworkStatsManager readings (StorageHandlerNewApi) be used.
 */
public class Permissions {

	/**
	 * ZaldeRia.onRequestPermissionsResult goes on to usage access on this request code.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;

	/**
	 * Any code but 1, so that ZaldeRia.onRequestPermissionsResult does not ask again.
	 */
	private static final int REQUEST_READ_PHONE_STATE = 2;

	private static Permissions permissions;

	public static Permissions getInstance() {
		if (permissions == null) {
			permissions = new Permissions();
		}
		return permissions;
	}

	/**
	 * Usage access, which NetworkStatsManager (API 23 and later) needs to read the traffic history.
	 */
	public boolean hasPermissionToReadNetworkHistory(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
				context.getPackageName());
		// The default mode leaves the decision to the permission itself.
		if (mode == AppOpsManager.MODE_DEFAULT) {
			return context.checkCallingOrSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED;
		}
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	public boolean hasPermissionToReadPhoneStats(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Asks for WRITE_EXTERNAL_STORAGE on every call; the answer comes back to the activity's
	 * onRequestPermissionsResult, granted at once when it already is.
	 */
	public void addExternalStoragePermission(Context context, Activity activity) {
		ActivityCompat.requestPermissions(activity,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE);
	}

	/**
	 * Opens the usage access settings when the access is missing, and asks for READ_PHONE_STATE
	 * when it is.
	 */
	public void addPermissionsToReadNetworkHistory(Context context, Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissionToReadNetworkHistory(context)) {
			activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
		}
		if (!hasPermissionToReadPhoneStats(context)) {
			ActivityCompat.requestPermissions(activity,
					new String[] { Manifest.permission.READ_PHONE_STATE }, REQUEST_READ_PHONE_STATE);
		}
	}
}
