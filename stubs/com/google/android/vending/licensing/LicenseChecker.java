/*
 * Stand-in for Google's licence library (com.google.android.vending.licensing), which no registry
 * serves. There is no licence server here: every check is refused.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    /** The reason a refusal gives: the server does not know this install as licensed. */
    public static final int NOT_LICENSED = 0x0231;

    public LicenseChecker(Context context) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
