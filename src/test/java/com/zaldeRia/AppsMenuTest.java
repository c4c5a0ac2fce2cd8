package com.zaldeRia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuInflater;

import com.zaldeRia.apps.AppTrafficExcludeActivity;
import com.zaldeRia.apps.AppTrafficPagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

/**
 * The main menu's way to the per-app screens.
 */
public class AppsMenuTest extends AppTest {

	@Test
	public void bothMenusOpenTheAppScreens() {
		ZaldeRia activity = Robolectric.buildActivity(ZaldeRia.class).setup().get();
		idle();
		RoboMenu shown = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(shown);
		RoboMenu full = new RoboMenu(activity);
		new MenuInflater(activity).inflate(R.menu.menu_full, full);

		for (RoboMenu menu : new RoboMenu[] { shown, full }) {
			activity.onOptionsItemSelected(menu.findItem(R.id.apps));
			assertEquals(AppTrafficPagerActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			activity.onOptionsItemSelected(menu.findItem(R.id.apps_excluded));
			assertEquals(AppTrafficExcludeActivity.class.getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
