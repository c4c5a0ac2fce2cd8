package com.zaldeRia.util;

import android.app.AlertDialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.zaldeRia.R;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.Type;
import com.zaldeRia.database.StorageHandlerNewApi;
import com.zaldeRia.interfaces.IDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * The traffic readings. The running counters (since boot) come from TrafficStats; the readings
 * for a time window, "M" mobile or "W" Wi-Fi, from NetworkStatsManager, which needs usage access
 * and gives 0 when it cannot be read.
 */
public class Device implements IDevice {

	/**
	 * Third argument of readData(network, from, kind).
	 */
	private static final int ROAMING = 1;
	private static final int TETHERING = 2;

	/**
	 * Per-uid counters kept by older kernels, a directory per uid with tcp_snd and tcp_rcv.
	 */
	private static final String UID_STAT = "/proc/uid_stat/";

	private static Device device;

	private Context context;
	/**
	 * Set by checkAppCalc: the per-uid counters come from UID_STAT instead of TrafficStats.
	 */
	private boolean uidStatFiles = false;

	private Device(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The first call's context is kept (as its application context).
	 */
	public static Device getInstance(Context context) {
		if (device == null) {
			device = new Device(context);
		}
		return device;
	}

	/**
	 * TrafficStats answers UNSUPPORTED (-1) for a counter the device does not keep; it counts as 0.
	 */
	private long counter(long value) {
		return value == TrafficStats.UNSUPPORTED ? 0 : value;
	}

	@Override
	public long readMobileData() {
		return readMobileSentData() + readMobileReceivedData();
	}

	/**
	 * Everything that did not go through the mobile network.
	 */
	@Override
	public long readWirelessData() {
		return readWirelessSentData() + readWirelessReceivedData();
	}

	@Override
	public long readMobileSentData() {
		return counter(TrafficStats.getMobileTxBytes());
	}

	@Override
	public long readWirelessSentData() {
		return Math.max(0, counter(TrafficStats.getTotalTxBytes()) - readMobileSentData());
	}

	@Override
	public long readMobileReceivedData() {
		return counter(TrafficStats.getMobileRxBytes());
	}

	@Override
	public long readWirelessReceivedData() {
		return Math.max(0, counter(TrafficStats.getTotalRxBytes()) - readMobileReceivedData());
	}

	/**
	 * Decides, once the background part starts, where the per-app counters are read: TrafficStats
	 * when it counts this app's own uid, otherwise the kernel's UID_STAT files when they exist.
	 */
	@Override
	public void checkAppCalc(Context context) {
		uidStatFiles = TrafficStats.getUidRxBytes(Process.myUid()) == TrafficStats.UNSUPPORTED
				&& new File(UID_STAT).isDirectory();
	}

	@Override
	public long readUidSentData(int uid, Context context) {
		if (uidStatFiles) return readUidStat(uid, "tcp_snd", context);
		return counter(TrafficStats.getUidTxBytes(uid));
	}

	@Override
	public long readUidReceivedData(int uid, Context context) {
		if (uidStatFiles) return readUidStat(uid, "tcp_rcv", context);
		return counter(TrafficStats.getUidRxBytes(uid));
	}

	/**
	 * A uid without its file has sent or received nothing yet.
	 */
	private long readUidStat(int uid, String name, Context context) {
		File file = new File(UID_STAT + uid, name);
		if (!file.exists()) return 0;
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			return Long.parseLong(reader.readLine().trim());
		} catch (Exception e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			return 0;
		}
	}

	/**
	 * Bytes sent and received on the network ("M" or "W") from the time from up to now.
	 */
	@Override
	public long readData(String col, long from) {
		return readData(col, from, System.currentTimeMillis());
	}

	/**
	 * Bytes sent and received on the network ("M" or "W") from the time from up to the time
	 * to, both in milliseconds.
	 */
	@Override
	public long readData(String col, long from, long to) {
		NetworkStatsManager manager = getNetworkStatsManager();
		if (manager == null) return 0;
		try {
			NetworkStats.Bucket bucket = manager.querySummaryForDevice(getNetworkType(col),
					getSubscriberId(col), from, to);
			return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
		} catch (Exception e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			return 0;
		}
	}

	/**
	 * Bytes of one kind on the network from the time from up to now: type 1 roaming, 2
	 * tethering (hotspot).
	 */
	@Override
	public long readData(String col, long from, int type) {
		long result = 0;
		NetworkStats stats = querySummary(col, from, System.currentTimeMillis());
		if (stats == null) return 0;
		NetworkStats.Bucket bucket = new NetworkStats.Bucket();
		while (stats.getNextBucket(bucket)) {
			if ((type == ROAMING && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					&& bucket.getRoaming() == NetworkStats.Bucket.ROAMING_YES)
					|| (type == TETHERING && bucket.getUid() == NetworkStats.Bucket.UID_TETHERING)) {
				result += bucket.getRxBytes() + bucket.getTxBytes();
			}
		}
		stats.close();
		return result;
	}

	/**
	 * Adds each uid's bytes on the network from the time from up to now to its Application in
	 * data, keyed by the uid as text; uids not there yet are added.
	 */
	@Override
	public void readUidData(HashMap<String, Application> data, String network, long from) {
		readUidData(data, network, from, System.currentTimeMillis(), true);
	}

	/**
	 * Adds the app's bytes on the network from the time from up to the time to to its counters.
	 */
	@Override
	public void readUidData(Application app, String col, long from, long to) {
		HashMap<String, Application> data = new HashMap<String, Application>();
		data.put(String.valueOf(app.getUid()), app);
		readUidData(data, col, from, to, false);
	}

	/**
	 * Tethering is reported as StorageHandlerNewApi.TETHERING_UID and the traffic of removed apps
	 * as StorageHandlerNewApi.SYSTEM_ID. With addNew false only the uids already in data are read.
	 */
	private void readUidData(HashMap<String, Application> data, String network, long from, long to,
			boolean addNew) {
		NetworkStats stats = querySummary(network, from, to);
		if (stats == null) return;
		boolean mobile = getNetworkType(network) == ConnectivityManager.TYPE_MOBILE;
		NetworkStats.Bucket bucket = new NetworkStats.Bucket();
		while (stats.getNextBucket(bucket)) {
			int uid = bucket.getUid();
			if (uid == NetworkStats.Bucket.UID_TETHERING) uid = StorageHandlerNewApi.TETHERING_UID;
			else if (uid == NetworkStats.Bucket.UID_REMOVED) uid = StorageHandlerNewApi.SYSTEM_ID;
			String key = String.valueOf(uid);
			Application app = data.get(key);
			if (app == null) {
				if (!addNew) continue;
				app = new Application(uid);
				data.put(key, app);
			}
			if (mobile) {
				app.setMobileSentTransfer(app.getMobileSentTransfer() + bucket.getTxBytes());
				app.setMobileReceivedTransfer(app.getMobileReceivedTransfer() + bucket.getRxBytes());
			} else {
				app.setWirelessSentTransfer(app.getWirelessSentTransfer() + bucket.getTxBytes());
				app.setWirelessReceivedTransfer(app.getWirelessReceivedTransfer() + bucket.getRxBytes());
			}
		}
		stats.close();
	}

	/**
	 * The per-uid summary of the network between the two times, or null when it cannot be read.
	 */
	private NetworkStats querySummary(String network, long from, long to) {
		NetworkStatsManager manager = getNetworkStatsManager();
		if (manager == null) return null;
		try {
			return manager.querySummary(getNetworkType(network), getSubscriberId(network), from, to);
		} catch (Exception e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			return null;
		}
	}

	private NetworkStatsManager getNetworkStatsManager() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
		return (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
	}

	private int getNetworkType(String network) {
		return Type.TYPE_WIFI.equals(network) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Before API 29 the mobile figures are asked for by the SIM's subscriber id (READ_PHONE_STATE);
	 * from API 29 on null stands for every mobile network, and Wi-Fi ignores it.
	 */
	private String getSubscriberId(String network) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
				|| getNetworkType(network) != ConnectivityManager.TYPE_MOBILE) return null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
			return null;
		}
	}

	/**
	 * Shows the network interfaces with the bytes each received and sent, as far as the kernel's
	 * table lets the app read them, then the mobile and total counters.
	 */
	@Override
	public void verifyInterfaces(Context context) {
		HashMap<String, long[]> figures = readInterfaceFigures();
		StringBuilder message = new StringBuilder();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				String name = interfaces.nextElement().getName();
				long[] value = figures.get(name);
				message.append(name);
				if (value != null) message.append(describe(value[0], value[1]));
				message.append("\n");
			}
		} catch (SocketException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
		}
		message.append("\n").append(context.getString(R.string.mobile_network))
				.append(describe(readMobileReceivedData(), readMobileSentData()));
		message.append("\n").append(context.getString(R.string.notification_total))
				.append(describe(counter(TrafficStats.getTotalRxBytes()), counter(TrafficStats.getTotalTxBytes())));

		new AlertDialog.Builder(context).setTitle(R.string.menu_logs).setMessage(message.toString())
				.setPositiveButton(R.string.dialog_close, null).show();
	}

	private String describe(long received, long sent) {
		CalculatedEntity rx = MathUtils.roundedCalculatedEntity(received);
		CalculatedEntity tx = MathUtils.roundedCalculatedEntity(sent);
		return "  RX: " + rx.getValue() + " " + rx.getUnit().getName() + "  TX: " + tx.getValue() + " "
				+ tx.getUnit().getName();
	}

	/**
	 * Received and sent bytes by interface name from /proc/net/dev; empty when the system does not
	 * let the app read it.
	 */
	private HashMap<String, long[]> readInterfaceFigures() {
		HashMap<String, long[]> figures = new HashMap<String, long[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/dev"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) continue;
				// bytes received first, bytes sent as the ninth figure
				String[] values = line.substring(colon + 1).trim().split("\\s+");
				if (values.length < 9) continue;
				figures.put(line.substring(0, colon).trim(),
						new long[] { Long.parseLong(values[0]), Long.parseLong(values[8]) });
			}
		} catch (Exception e) {
			// not readable here: only the totals are shown
		}
		return figures;
	}
}
