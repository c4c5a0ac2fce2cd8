package com.zaldeRia.gui;

import android.content.Context;

/**
 * A page of the settings screen below API 23, where the panel's save does nothing: each page
 * saves by itself when the screen is left. Besides the pages of SettingsFragmentNewApi there is a
 * fourth, 3, for the settings that only the old-API code reads.
 */
public class SettingsFragment extends SettingsFragmentNewApi {

	public static SettingsFragment newInstance(int position, Context context) {
		SettingsFragment fragment = new SettingsFragment();
		fragment.setPage(position);
		return fragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		save();
		showMessage();
	}
}
