/*
 * Hands out one cached IStorageHandler per process. It picks StorageHandlerNewApi when both the
 * network-history and phone-stats permissions are granted, and StorageHandler otherwise.
 */
package com.zaldeRia.database;

import android.content.Context;

import com.zaldeRia.util.Permissions;

public class StorageHandlerProxy {

    private static IStorageHandler storageHandler;

    public static IStorageHandler getStorageHandler(Context context) {
        // The choice is made once; a later permission change applies only after
        // clearStorageHandler empties the cache.
        if (storageHandler == null && Permissions.getInstance().hasPermissionToReadNetworkHistory(context) && Permissions.getInstance().hasPermissionToReadPhoneStats(context)) {
            storageHandler = new StorageHandlerNewApi(context);
        } else if (storageHandler == null) {
            storageHandler = new StorageHandler(context);
        }
        return storageHandler;
    }

    public static void clearStorageHandler() {
        storageHandler = null;
    }

}
