/*
 * Reads long traffic counters from the device. Totals, sent and received amounts come separately
 * for mobile and wireless, and sent and received amounts also come per UID. readUidData fills
 * either a map of Applications from a start time or a single Application over a range. readData
 * sums one column over a time window. checkAppCalc and verifyInterfaces both take a Context.
 */
package com.zaldeRia.interfaces;

import android.content.Context;

import com.zaldeRia.base.Application;

import java.util.HashMap;

public interface IDevice {

    public long readMobileData();

    public long readWirelessData();

    public long readMobileSentData();

    public long readWirelessSentData();

    public long readMobileReceivedData();

    public long readWirelessReceivedData();

    public void checkAppCalc(Context context);

    public long readUidSentData(int uid, Context context);

    public long readUidReceivedData(int uid, Context context);

    public void readUidData(HashMap<String, Application> data, String network,
            long from);

    public void verifyInterfaces(Context context);

    public long readData(String col, long from, long to);

    public long readData(String col, long from);

    /**
     * With an int third argument Java picks this overload over the range form, so readData(col,
     * from, 5) is read as a type, not as an end time of 5.
     */
    public long readData(String col, long from, int type);

    public void readUidData(Application app, String col, long from, long to);

}
