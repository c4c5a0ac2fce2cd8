/*
 * Returns, as Strings, the mobile and Wi-Fi interface for a given Context.
 */
package com.zaldeRia.interfaces;

import android.content.Context;

public interface IDeviceAdapter {

    public String getMobileInterface(Context context);

    public String getWifiInterface(Context context);

}
