/*
 * Supplies settings pages to a ViewPager, creating SettingsFragment below Android M and
 * SettingsFragmentNewApi from M on, with a page count of 4 that setCount can change.
 */
package com.zaldeRia.gui;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

@SuppressWarnings("deprecation")
class SettingsFragmentAdapter extends FragmentPagerAdapter {
	private int mCount = 4;
	private Context context;

	public SettingsFragmentAdapter(FragmentManager fm, Context c) {
		super(fm);
		context = c.getApplicationContext();
	}

	@Override
	public Fragment getItem(int position) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return SettingsFragment.newInstance(position, context.getApplicationContext());
		}
		else {
			return SettingsFragmentNewApi.newInstance(position, context.getApplicationContext());
		}

	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		// Counts outside 1 to 10 are ignored. A valid count refreshes the pager, and because
		// getItemPosition returns POSITION_NONE every page is rebuilt.
		if (count > 0 && count <= 10) {
			mCount = count;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
