/*
 * Lets a screen supply its app list as an array, a ListAdapter and its ListView.
 */
package com.zaldeRia.interfaces;

import android.widget.ListAdapter;
import android.widget.ListView;

public interface IAppActivity {
	public Object[] getAppList();

	public ListAdapter createAdapter();

	public ListView getList();
}
