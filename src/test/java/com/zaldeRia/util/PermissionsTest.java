/*
 * Checks that, while the usage-stats app-op is in its default mode, access to the usage history
 * depends on the PACKAGE_USAGE_STATS permission alone.
 */
package com.zaldeRia.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.zaldeRia.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PermissionsTest extends AppTest {

	@Test
	public void theDefaultModeLeavesUsageAccessToThePermission() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
		// With the default mode and no permission granted, there is no access.
		assertFalse(Permissions.getInstance().hasPermissionToReadNetworkHistory(context));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
		// Granting the permission alone, with the mode still default, gives access.
		assertTrue(Permissions.getInstance().hasPermissionToReadNetworkHistory(context));
	}
}
