/*
 * Serializable holder for an installed app's identity (uid, shared uid, name, package and icon),
 * its mobile and wifi sent and received counters, its today, week and month totals, and its
 * network-permission and exclusion flags. The total getters sum these counters. compareTo orders
 * apps by whichever measure the static SORT_ID selects, so every comparison made anywhere in the
 * process follows that one global setting. Set SORT_ID before sorting, since changing it partway
 * through a sort breaks the ordering contract.
 */
package com.zaldeRia.base;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Application implements Comparable<Application>, Serializable {
	@Override
	public String toString() {
		return name;
	}

	private int progressPercent = 0;

	public int getProgressPercent() {
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
	}

	/**
	 * -1 means no shared uid; only the constructors taking Shared, or setUidShared, store another
	 * value.
	 */
	private int uidShared = -1;

	public int getUidShared() {
		return uidShared;
	}

	public void setUidShared(int uidShared) {
		this.uidShared = uidShared;
	}

	// wireless(wifi) traffic
	private long rx_Wireless;
	private long tx_Wireless;

	public long getWirelessReceivedTransfer() {
		return rx_Wireless;
	}

	public long getWirelessSentTransfer() {
		return tx_Wireless;
	}

	public void setWirelessReceivedTransfer(long value) {
		rx_Wireless = value;
	}

	public void setWirelessSentTransfer(long value) {
		tx_Wireless = value;
	}

	/**
	 * These period totals stay zero until their setters are called; nothing here derives them from
	 * the traffic counters.
	 */
	long today = 0, week = 0, month = 0;

	public long getToday() {
		return today;
	}

	public void setToday(long today) {
		this.today = today;
	}

	public long getWeek() {
		return week;
	}

	public void setWeek(long week) {
		this.week = week;
	}

	public long getMonth() {
		return month;
	}

	public void setMonth(long month) {
		this.month = month;
	}

	/**
	 * Stays the empty string, not null, when a constructor without packageName is used.
	 */
	String packageName = "";

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	private boolean networkPermission = false;

	public boolean isNetworkPermission() {
		return networkPermission;
	}

	public void setNetworkPermission(boolean networkPermission) {
		this.networkPermission = networkPermission;
	}

	private String name = "";
	private Bitmap icon;

	/**
	 * Every constructor sets uid; any field a constructor does not take keeps its declared
	 * default.
	 */
	public Application(int id, String name, Bitmap icon, boolean networkPermission) {
		this.uid = id;
		this.name = name;
		this.icon = icon;
		this.networkPermission = networkPermission;
	}

	public Application(int id, String name, Bitmap icon, boolean networkPermission, String packageName) {
		this.uid = id;
		this.name = name;
		this.icon = icon;
		this.networkPermission = networkPermission;
		this.packageName = packageName;
	}

	public Application(int id, String name, Bitmap icon, String packageName) {
		this.uid = id;
		this.name = name;
		this.icon = icon;
		this.packageName = packageName;
	}

	public Application(int id, String name, Bitmap icon) {
		this.uid = id;
		this.name = name;
		this.icon = icon;
	}

	public Application(int id, int Shared, String name, Bitmap icon) {
		this.uid = id;
		this.name = name;
		this.icon = icon;
		this.uidShared = Shared;
	}

	public Application(int id) {
		this.uid = id;
	}

	public Application(int id, int Shared, String name, Bitmap icon, String packageName) {
		this.uid = id;
		this.name = name;
		this.icon = icon;
		this.packageName = packageName;
		this.uidShared = Shared;
	}

	public Bitmap getIcon() {
		return icon;
	}

	private long tx_Mobile;
	private long rx_Mobile;
	private int uid;

	/**
	 * Sums all four counters: for example, mobile 100 sent plus 200 received and wifi 50 plus 50
	 * gives 400.
	 */
	public long getTotal() {
		return getMobileSentTransfer() + getMobileReceivedTransfer() + getWirelessReceivedTransfer()
				+ getWirelessSentTransfer();
	}

	public long getMobileTotal() {
		return getMobileSentTransfer() + getMobileReceivedTransfer();
	}

	public long getWirelessTotal() {
		return getWirelessReceivedTransfer() + getWirelessSentTransfer();
	}

	public long getMobileSentTransfer() {
		return tx_Mobile;
	}

	public void setMobileSentTransfer(long tx_Mobile) {
		this.tx_Mobile = tx_Mobile;
	}

	public int getUid() {
		return uid;
	}

	public long getMobileReceivedTransfer() {
		return rx_Mobile;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setMobileReceivedTransfer(long rx_Mobile) {
		this.rx_Mobile = rx_Mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Static and mutable, and shared by all instances; whatever value it holds when compareTo runs
	 * picks the ordering.
	 */
	public static int SORT_ID = -1;
	public boolean isExcluded = false;

	public boolean isExcluded() {
		return isExcluded;
	}

	public void setExcluded(boolean exclude) {
		this.isExcluded = exclude;
	}

	// 1: mobile traffic, 2: wireless traffic, 3: name, otherwise total traffic; traffic sorts descending
	public int compareTo(Application application) {
		if (SORT_ID == 1) {
			long thisValue = getMobileReceivedTransfer() + getMobileSentTransfer();
			long otherValue = application.getMobileReceivedTransfer() + application.getMobileSentTransfer();

			// The arguments are swapped so that larger totals sort first: this at 500 against
			// other at 300 gives a negative result, which puts this first.
			return Long.compare(otherValue, thisValue);
		} else if (SORT_ID == 2) {
			long thisValue = getWirelessReceivedTransfer() + getWirelessSentTransfer();
			long otherValue = application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();

			return Long.compare(otherValue, thisValue);
		} else if (SORT_ID == 3) {
			// Orders names ascending and case-sensitively, following String.compareTo; a null name
			// on this side would throw.
			return getName().compareTo(application.getName());
		}
		// Any SORT_ID other than 1, 2 or 3, including the default -1, falls through to the
		// total-traffic order, which uses the same sum as getTotal.
		long thisValue = getMobileReceivedTransfer() + getMobileSentTransfer() + getWirelessReceivedTransfer()
				+ getWirelessSentTransfer();
		long otherValue = application.getMobileReceivedTransfer() + application.getMobileSentTransfer()
				+ application.getWirelessReceivedTransfer() + application.getWirelessSentTransfer();

		return Long.compare(otherValue, thisValue);
	}
}
