/*
 * Only the first call builds the instance: it uses the first context passed, or the no-argument
 * constructor if none is given, and later calls ignore their arguments.
 */
package com.zaldeRia.base;

import android.content.Context;

/***
 * Holds the shared MasterDataContext instance, created on first use.
 */
public class DataContext {
	private static MasterDataContext masterDataContext;

	public static MasterDataContext getInstance(Context... context) {
		if (masterDataContext == null) {
			if (context != null && context.length > 0)
				masterDataContext = new MasterDataContext(context[0]);
			else
				masterDataContext = new MasterDataContext();
		}
		return masterDataContext;
	}
}
