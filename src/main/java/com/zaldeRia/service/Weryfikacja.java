/*
 * Starts a licence check on the first isLicensed call, with a new instance as callback; allow and
 * dontAllow set the static flag that isLicensed returns, which reads false until an answer
 * arrives.
 */
package com.zaldeRia.service;

import android.content.Context;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Licence verification. The checker runs once per process; its answer is what aktywowano reports.
 */
public class Weryfikacja implements LicenseCheckerCallback {

	public static LicenseChecker mChecker;

	private static boolean licensed = false;

	static boolean isLicensed(Context context) {
		// mChecker is not cleared in this class, so later calls here only read the flag.
		if (mChecker == null) {
			mChecker = new LicenseChecker(context.getApplicationContext());
			mChecker.checkAccess(new Weryfikacja());
		}
		return licensed;
	}

	@Override
	public void allow(int reason) {
		licensed = true;
	}

	@Override
	public void dontAllow(int reason) {
		licensed = false;
	}
}
