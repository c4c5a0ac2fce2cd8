package com.zaldeRia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStats;
import android.net.NetworkTemplate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Traffic readings given to Robolectric: the running counters through ShadowTrafficStats, and the
 * system's usage history, which Robolectric does not serve, through a "netstats" service that
 * answers from the records added here.
 */
public class Readings {

	public static final long MB = 1024L * 1024;

	private static final List<long[]> records = new ArrayList<>();

	/**
	 * The running counters since boot, in bytes (Robolectric keeps them as int).
	 */
	public static void counters(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
		ShadowTrafficStats.setMobileRxBytes((int) mobileRx);
		ShadowTrafficStats.setMobileTxBytes((int) mobileTx);
		ShadowTrafficStats.setTotalRxBytes((int) (mobileRx + wifiRx));
		ShadowTrafficStats.setTotalTxBytes((int) (mobileTx + wifiTx));
	}

	/**
	 * Traffic of one uid at one time on Wi-Fi or mobile, in the usage history. Under
	 * NetworkStats.UID_ALL it is the device's alone: no uid is given it.
	 */
	public static void history(boolean wifi, int uid, long time, long rx, long tx) {
		history(wifi, uid, time, rx, tx, false);
	}

	/**
	 * The same, on a roaming network when roaming is true.
	 */
	public static void history(boolean wifi, int uid, long time, long rx, long tx, boolean roaming) {
		install();
		records.add(new long[] { wifi ? NetworkTemplate.MATCH_WIFI : NetworkTemplate.MATCH_MOBILE, uid, time, rx, tx,
				roaming ? NetworkStats.ROAMING_YES : NetworkStats.ROAMING_NO });
	}

	/**
	 * Mobile and Wi-Fi traffic of one uid early today, in the usage history, which the app then
	 * reads: usage access and READ_PHONE_STATE are granted (StorageHandlerNewApi).
	 */
	public static void today(int uid, long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.PACKAGE_USAGE_STATS);
		history(false, uid, midnight(0).getTimeInMillis() + 1, mobileRx, mobileTx);
		history(true, uid, midnight(0).getTimeInMillis() + 1, wifiRx, wifiTx);
	}

	/**
	 * Midnight days from today (before today when negative).
	 */
	public static Calendar midnight(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar;
	}

	/**
	 * Forgets the history (before each test).
	 */
	static void clear() {
		records.clear();
	}

	private static void install() {
		if (!records.isEmpty()) {
			return;
		}
		final INetworkStatsSession session = (INetworkStatsSession) Proxy.newProxyInstance(
				Readings.class.getClassLoader(), new Class<?>[] { INetworkStatsSession.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDeviceSummaryForNetwork":
						return stats((NetworkTemplate) args[0], (Long) args[1], (Long) args[2], false);
					case "getSummaryForAllUid":
						return stats((NetworkTemplate) args[0], (Long) args[1], (Long) args[2], true);
					default:
						return null;
					}
				});
		INetworkStatsService service = (INetworkStatsService) Proxy.newProxyInstance(
				Readings.class.getClassLoader(), new Class<?>[] { INetworkStatsService.class },
				(proxy, method, args) -> method.getName().startsWith("openSession") ? session : null);
		ShadowServiceManager.addBinderService("netstats", INetworkStatsService.class, service);
	}

	private static NetworkStats stats(NetworkTemplate template, long start, long end, boolean byUid) {
		NetworkStats stats = new NetworkStats(end, 1);
		for (long[] record : records) {
			if (record[0] == template.getMatchRule() && record[2] >= start && record[2] < end
					&& !(byUid && record[1] == NetworkStats.UID_ALL)) {
				stats = stats.addEntry(new NetworkStats.Entry(NetworkStats.IFACE_ALL,
						byUid ? (int) record[1] : NetworkStats.UID_ALL, NetworkStats.SET_DEFAULT,
						NetworkStats.TAG_NONE, NetworkStats.METERED_NO, (int) record[5],
						NetworkStats.DEFAULT_NETWORK_NO, record[3], 1, record[4], 1, 0));
			}
		}
		return stats;
	}
}
