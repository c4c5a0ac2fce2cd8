/*
 * Stand-in for Google's licence library (com.google.android.vending.licensing), which no registry
 * serves: the answer of a licence check.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);
}
