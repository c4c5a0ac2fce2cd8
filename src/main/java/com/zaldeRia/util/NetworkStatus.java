/*
 * Reports whether a Wi-Fi or mobile connection is up right now; both public checks ask the system
 * ConnectivityManager for the NetworkInfo of their network type.
 */
package com.zaldeRia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is connected through Wi-Fi or the mobile network right now.
 */
public class NetworkStatus {

	public static boolean isWirelessEnabled(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileEnabled(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
		// A null NetworkInfo, which is returned for a network type the device lacks, reads as not
		// connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
