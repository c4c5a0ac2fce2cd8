/*
 * Drives the main activity and the settings activity through Robolectric. It checks the settings
 * pages and their titles, that a saved plan and a saved date format show on the main screen, that
 * a refused value keeps the panel open, and that saving works after the settings are recreated or
 * started alone. field, choose and save all use the settings controller that openSettings fills,
 * and save also moves the main controller back to the front.
 */
package com.zaldeRia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.viewpagerindicator.TitlePageIndicator;
import com.zaldeRia.AppTest;
import com.zaldeRia.R;
import com.zaldeRia.Readings;
import com.zaldeRia.ZaldeRia;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.util.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SettingsPanelTest extends AppTest {

	/**
	 * This stays null in the test that starts the settings alone, so that test saves by hand
	 * instead of calling save().
	 */
	private ActivityController<ZaldeRia> main;
	private ActivityController<SettingsPanel> settings;

	/**
	 * Starts the main screen and opens the settings from its menu.
	 */
	private SettingsPanel openSettings() {
		main = Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		// Clearing what setup started leaves the menu's intent as the next started activity, which
		// is then used to build the settings.
		shadowOf(main.get()).clearNextStartedActivities();
		Toolbar toolbar = main.get().findViewById(R.id.my_toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.settings, 0));
		// Main pauses and stops, as it does when another activity covers it; save() restarts it
		// later.
		main.pause().stop();
		settings = Robolectric.buildActivity(SettingsPanel.class, shadowOf(main.get()).getNextStartedActivity()).setup();
		idle();
		return settings.get();
	}

	/**
	 * Saves and, when the panel closes, goes back to the main screen; answers whether it closed.
	 */
	private boolean save() {
		Toolbar toolbar = settings.get().findViewById(R.id.toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.btn_save, 0));
		// The save action finishes the panel only when every value is accepted; otherwise both
		// activities are left as they are.
		if (!settings.get().isFinishing())
			return false;
		// The calls follow Android's order for going back: the closing panel pauses, main restarts
		// and resumes, and only then does the panel stop and get destroyed.
		settings.pause();
		main.restart().resume();
		settings.stop().destroy();
		idle();
		return true;
	}

	/**
	 * The control of the setting with that label, on whichever page it is.
	 */
	private static View control(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView && ((TextView) child).getText().toString().equals(label))
				return child instanceof CheckBox ? child : group.getChildAt(i + 1);
			View found = child instanceof ViewGroup ? control((ViewGroup) child, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private EditText field(int label) {
		return (EditText) control((ViewGroup) settings.get().findViewById(R.id.pager), settings.get().getString(label));
	}

	private void choose(int label, String entry) {
		Spinner spinner = (Spinner) control((ViewGroup) settings.get().findViewById(R.id.pager), settings.get().getString(label));
		for (int i = 0; i < spinner.getCount(); i++) {
			// If no entry matches, the spinner keeps its current selection.
			if (spinner.getItemAtPosition(i).equals(entry))
				spinner.setSelection(i);
		}
	}

	/**
	 * The last rows of the main screen: the data left of the plan and its end.
	 */
	private List<String> planRows() {
		List<String> texts = drawnTexts(main.get().findViewById(R.id.networkView));
		// This relies on the plan rows being the last two texts drawn on the main screen.
		return texts.subList(texts.size() - 2, texts.size());
	}

	private static boolean dark(int color) {
		// A colour is dark when it is opaque and its channels sum to under 384, which is an
		// average below half intensity.
		return Color.alpha(color) == 0xFF && Color.red(color) + Color.green(color) + Color.blue(color) < 3 * 0x80;
	}

	@Test
	public void opensFromTheMainMenu() {
		SettingsPanel panel = openSettings();
		assertEquals(SettingsPanel.class.getName(),
				panel.getPackageManager().resolveActivity(panel.getIntent(), 0).activityInfo.name);
		ViewPager pager = panel.findViewById(R.id.pager);
		assertEquals(Arrays.asList("DATA PLAN", "DISPLAY", "WI-FI"), Arrays.asList(pager.getAdapter().getPageTitle(0),
				pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
		assertEquals(3, pager.getAdapter().getCount());
		// the titles are readable on the light screen
		TitlePageIndicator indicator = panel.findViewById(R.id.indicator);
		assertTrue(dark(indicator.getSelectedColor()) && dark(indicator.getTextColor()));
	}

	@Test
	public void savedPlanChangesWhatIsLeftAndWhenItEnds() {
		// Today's mobile traffic is 120 MB plus 20 MB, which is 140 MB, so a 1000 MB plan leaves
		// the 860.0 MB checked below.
		Readings.today(10001, 120 * Readings.MB, 20 * Readings.MB, 300 * Readings.MB, 35 * Readings.MB);
		openSettings();
		// two weeks from two days ago
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_YEAR, -2);
		Calendar end = (Calendar) start.clone();
		// Two weeks from the start ends 13 days later, because the start day counts as the first
		// day.
		end.add(Calendar.DAY_OF_YEAR, 13);
		field(R.string.settings_plan_size).setText("1000");
		field(R.string.settings_plan_start).setText(new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
		field(R.string.settings_plan_period).setText("2");
		choose(R.string.settings_plan_period_unit, "Weeks");
		assertTrue(save());

		assertEquals(Arrays.asList("Data left: 860.0 MB", "Plan ends on " + new SimpleDateFormat("MM.dd.yyyy").format(end.getTime())),
				planRows());
	}

	@Test
	public void savedDateFormatIsUsedOnTheMainScreen() {
		openSettings();
		choose(R.string.settings_date_format, "yyyy-MM-dd");
		assertTrue(save());

		// The expected text formats the end date that DataContext holds with the newly chosen
		// pattern.
		assertEquals("Plan ends on " + new SimpleDateFormat("yyyy-MM-dd").format(DataContext.getInstance().getMobileParsedDateElapsedTransfer()),
				planRows().get(1));
	}

	@Test
	public void refusedValueIsShownAndThePanelStaysOpen() {
		openSettings();
		field(R.string.settings_plan_size).setText("-5");
		assertFalse(save());
		assertEquals("Value not accepted: Data plan size (MB)", ShadowToast.getTextOfLatestToast());
		// The refused -5 is not stored, so the plan size stays at its earlier 100 MB.
		assertEquals(100 * Readings.MB, new Preference(settings.get()).readLong("KMCOD"));

		field(R.string.settings_plan_size).setText("500");
		assertTrue(save());
		assertEquals(500 * Readings.MB, new Preference(main.get()).readLong("KMCOD"));
	}

	@Test
	public void savesWhenAndroidBroughtBackOnlyTheSettings() {
		// the process ended while the settings were open, and they were started again alone
		settings = Robolectric.buildActivity(SettingsPanel.class).setup();
		idle();
		field(R.string.settings_plan_size).setText("700");
		Toolbar toolbar = settings.get().findViewById(R.id.toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.btn_save, 0));
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		assertEquals(700 * Readings.MB, new Preference(settings.get()).readLong("KMCOD"));
	}

	@Test
	public void savesAfterTheScreenIsTurned() {
		openSettings();
		// recreate() rebuilds the panel as a rotation would, and the fields below are looked up in
		// the new instance.
		settings.recreate();
		idle();
		field(R.string.settings_plan_size).setText("700");
		assertTrue(save());
		assertEquals(700 * Readings.MB, new Preference(main.get()).readLong("KMCOD"));
	}
}
