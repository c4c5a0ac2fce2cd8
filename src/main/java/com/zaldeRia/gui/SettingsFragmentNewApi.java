package com.zaldeRia.gui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of the settings screen from API 23 on: 0 data plan and alarms, 1 display, 2 Wi-Fi.
 * SettingsPanel saves the pages through savePlan, saveGUI and saveWIFI, and closes unless
 * showMessage has a refused value to show.
 */
public class SettingsFragmentNewApi extends Fragment {

	private static final String PAGE = "page";

	private SettingsPage settingsPage;

	public static SettingsFragmentNewApi newInstance(int position, Context context) {
		SettingsFragmentNewApi fragment = new SettingsFragmentNewApi();
		fragment.setPage(position);
		return fragment;
	}

	/**
	 * The page goes in the arguments, so a fragment restored by the FragmentManager keeps it.
	 */
	void setPage(int position) {
		Bundle arguments = new Bundle();
		arguments.putInt(PAGE, position);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		settingsPage = new SettingsPage(getArguments().getInt(PAGE));
		return settingsPage.build(inflater);
	}

	public void savePlan() {
		save();
	}

	public void saveGUI() {
		save();
	}

	public void saveWIFI() {
		save();
	}

	void save() {
		if (settingsPage != null)
			settingsPage.save();
	}

	/**
	 * Shows the message of a value that a page refused to save. Returns whether there was one.
	 */
	public boolean showMessage() {
		return SettingsPage.showMessage(getContext());
	}
}
