/*
 * Checks Device's reads of the running counters and of the usage history, both filled through
 * Readings. The history buckets are placed so that each window, network and kind (roaming,
 * tethering) picks out a distinct sum. readUidData is checked to gather each uid's sent and
 * received bytes into Application objects.
 */
package com.zaldeRia.util;

import static org.junit.Assert.assertEquals;

import android.app.usage.NetworkStats;
import android.content.Context;

import com.zaldeRia.AppTest;
import com.zaldeRia.Readings;
import com.zaldeRia.base.Application;
import com.zaldeRia.database.StorageHandlerNewApi;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

public class DeviceTest extends AppTest {

	private static final long HOUR = 3600 * 1000;
	private static final int APP = 10010;

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void runningCountersSplitMobileFromTheRest() {
		Device device = Device.getInstance(context);
		// counters the device does not keep read as nothing
		assertEquals(0, device.readMobileData());
		assertEquals(0, device.readWirelessData());
		assertEquals(0, device.readUidSentData(APP, context));

		// The argument order, as the asserts show, is mobile received, mobile sent, Wi-Fi
		// received, Wi-Fi sent.
		Readings.counters(3 * Readings.MB, 1 * Readings.MB, 5 * Readings.MB, 2 * Readings.MB);
		// The mobile total is received plus sent: 3 + 1 = 4 MB.
		assertEquals(4 * Readings.MB, device.readMobileData());
		assertEquals(3 * Readings.MB, device.readMobileReceivedData());
		assertEquals(1 * Readings.MB, device.readMobileSentData());
		assertEquals(7 * Readings.MB, device.readWirelessData());
		assertEquals(5 * Readings.MB, device.readWirelessReceivedData());
		assertEquals(2 * Readings.MB, device.readWirelessSentData());
	}

	@Test
	public void historyTotalsByNetworkWindowAndKind() {
		long now = System.currentTimeMillis();
		Readings.history(false, APP, now - 3 * HOUR, 100, 10);
		Readings.history(false, APP, now - 30 * HOUR, 200, 20);
		Readings.history(true, APP, now - 2 * HOUR, 1000, 100);
		Readings.history(false, NetworkStats.Bucket.UID_TETHERING, now - HOUR, 4000, 400);
		// The trailing true makes this the bucket that kind 1 picks out below.
		Readings.history(false, APP, now - HOUR, 50000, 5000, true);
		Device device = Device.getInstance(context);

		// The 30-hour-old bucket falls before the 5-hour window; the app, tethering and flagged
		// buckets give 110 + 4400 + 55000.
		assertEquals(110 + 4400 + 55000, device.readData("M", now - 5 * HOUR));
		// Only the 30-hour bucket lies between 48 and 24 hours back: 200 + 20.
		assertEquals(220, device.readData("M", now - 48 * HOUR, now - 24 * HOUR));
		assertEquals(1100, device.readData("W", now - 5 * HOUR));
		// The Wi-Fi bucket, two hours back, lies before a one-hour window.
		assertEquals(0, device.readData("W", now - HOUR));
		// 1 roaming, 2 tethering
		assertEquals(55000, device.readData("M", now - 5 * HOUR, 1));
		assertEquals(4400, device.readData("M", now - 5 * HOUR, 2));
		assertEquals(0, device.readData("W", now - 5 * HOUR, 2));
	}

	@Test
	public void historyByUidFillsTheApplications() {
		long now = System.currentTimeMillis();
		Readings.history(false, APP, now - 3 * HOUR, 100, 10);
		Readings.history(true, APP, now - 2 * HOUR, 1000, 100);
		Readings.history(false, APP, now - 30 * HOUR, 200, 20);
		Readings.history(false, NetworkStats.Bucket.UID_TETHERING, now - HOUR, 4000, 400);
		Readings.history(true, NetworkStats.Bucket.UID_REMOVED, now - HOUR, 7000, 700);
		Device device = Device.getInstance(context);

		HashMap<String, Application> apps = new HashMap<String, Application>();
		device.readUidData(apps, "M", now - 5 * HOUR);
		device.readUidData(apps, "W", now - 5 * HOUR);
		// The three entries are APP, TETHERING_UID and SYSTEM_ID, the last holding the UID_REMOVED
		// bucket under its own uid.
		assertEquals(3, apps.size());
		// Mobile is 10 sent and 100 received, Wi-Fi 100 and 1000; the 30-hour bucket lies outside
		// the window.
		assertTraffic(apps.get(String.valueOf(APP)), 10, 100, 100, 1000);
		assertTraffic(apps.get(String.valueOf(StorageHandlerNewApi.TETHERING_UID)), 400, 4000, 0, 0);
		assertTraffic(apps.get(String.valueOf(StorageHandlerNewApi.SYSTEM_ID)), 0, 0, 700, 7000);
		assertEquals(StorageHandlerNewApi.SYSTEM_ID, apps.get(String.valueOf(StorageHandlerNewApi.SYSTEM_ID)).getUid());

		// one app in a window: only its own traffic
		Application app = new Application(APP);
		device.readUidData(app, "M", now - 48 * HOUR, now - 24 * HOUR);
		device.readUidData(app, "W", now - 48 * HOUR, now - 24 * HOUR);
		// Only the 30-hour mobile bucket counts: 20 sent and 200 received.
		assertTraffic(app, 20, 200, 0, 0);
		Application idle = new Application(10099);
		device.readUidData(idle, "M", now - 48 * HOUR, now);
		// A uid with no buckets reads 0 even though other uids have traffic in the window.
		assertTraffic(idle, 0, 0, 0, 0);
	}

	private static void assertTraffic(Application app, long mobileTx, long mobileRx, long wifiTx, long wifiRx) {
		assertEquals(mobileTx, app.getMobileSentTransfer());
		assertEquals(mobileRx, app.getMobileReceivedTransfer());
		assertEquals(wifiTx, app.getWirelessSentTransfer());
		assertEquals(wifiRx, app.getWirelessReceivedTransfer());
	}
}
