package com.zaldeRia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.zaldeRia.AppTest;
import com.zaldeRia.ZaldeRia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class PermissionsTest extends AppTest {

	@Test
	public void startAsksForStorageThenForUsageAccessWhileItIsMissing() {
		// Robolectric lets every app op by default: the user has refused usage access
		usageAccess(AppOpsManager.MODE_IGNORED);
		ZaldeRia activity = Robolectric.buildActivity(ZaldeRia.class).setup().get();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		while (shadowOf(activity).getNextStartedActivity() != null) {
			// what the start opened, the system's permission dialog among it
		}
		int[] granted = { PackageManager.PERMISSION_GRANTED };
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// the op left to the permission, which is granted
		usageAccess(AppOpsManager.MODE_DEFAULT);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private static void usageAccess(int mode) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), mode);
	}
}
