package com.zaldeRia.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkStats;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeRia.AppTest;
import com.zaldeRia.R;
import com.zaldeRia.Readings;
import com.zaldeRia.ZaldeRia;
import com.zaldeRia.base.Application;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.TrafficUnit;
import com.zaldeRia.database.AppsHandler;
import com.zaldeRia.database.NetworkHandler;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.Preference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Locale;


/**
 * The per-app screens on the usage-history path (StorageHandlerNewApi): the traffic list, one
 * app's popup and the excluded apps; and, on the running-counters path (StorageHandler), the
 * excluded apps and the top apps.
 */
public class AppTrafficTest extends AppTest {

	private static final int ALPHA = 10050, BETA = 10061;

	private android.app.Application app;

	@Before
	public void twoApps() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Alpha's icon is adaptive, as most apps' are from API 26 on
		install("com.example.alpha", "Alpha", ALPHA, new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
		install("com.example.beta", "Beta", BETA, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// Alpha: 6 MB mobile and 2 MB Wi-Fi today, 4 MB mobile and 1 MB Wi-Fi three days ago;
		// Beta: 2 MB mobile and 21 MB Wi-Fi today.
		long today = Readings.midnight(0).getTimeInMillis() + 1;
		long threeDaysAgo = Readings.midnight(-3).getTimeInMillis() + 1;
		Readings.history(false, ALPHA, today, 5 * Readings.MB, Readings.MB);
		Readings.history(true, ALPHA, today, 2 * Readings.MB, 0);
		Readings.history(false, ALPHA, threeDaysAgo, 4 * Readings.MB, 0);
		Readings.history(true, ALPHA, threeDaysAgo, Readings.MB, 0);
		Readings.history(false, BETA, today, 2 * Readings.MB, 0);
		Readings.history(true, BETA, today, 20 * Readings.MB, Readings.MB);
	}

	@Test
	public void listsTodaysTrafficInTheChosenOrder() {
		new Preference(app).writeInt("KASO", 1);
		assertEquals("Alpha Total: 8.0 MB|Beta Total: 23.0 MB|", rows(appList(openTraffic()), R.id.apptotal));

		new Preference(app).writeInt("KASO", 2);
		assertEquals("Beta|Alpha|", rows(appList(openTraffic()), 0));
	}

	@Test
	public void anAppBelowOnePercentStaysSoWhenItsRowIsShownAgain() {
		new Preference(app).writeInt("KASO", 1);
		install("com.example.delta", "Delta", 10072, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		Readings.history(false, 10072, Readings.midnight(0).getTimeInMillis() + 1, 10 * 1024, 0);
		ListView list = appList(openTraffic());
		assertEquals("Alpha 25%|Beta 74%|Delta <1%|", rows(list, R.id.appPercent));
		// scrolled away and back: each row is filled again
		for (int i = 0; i < list.getChildCount(); i++)
			list.getAdapter().getView(i, list.getChildAt(i), list);
		assertEquals("Alpha 25%|Beta 74%|Delta <1%|", rows(list, R.id.appPercent));
	}

	@Test
	public void tapOnAnAppShowsItsTodayAndWeek() {
		new Preference(app).writeInt("KASO", 1);
		Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		ActivityController<AppTrafficPagerActivity> screen = Robolectric.buildActivity(AppTrafficPagerActivity.class).setup();
		idle();
		Activity activity = screen.get();
		ListView list = appList(activity);
		// a second tap before the figures of the first are read
		PausedExecutorService figures = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(figures);
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 0);
		figures.runAll();
		idle();

		// the latest first
		assertPopup(shadowOf(activity).getNextStartedActivity(), "Beta", "23.0 MB", "23.0 MB");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PopupApps.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		assertPopup(intent, "Alpha", "8.0 MB", "13.0 MB");

		// the screen is closed before the figures are read
		list.performItemClick(list.getChildAt(0), 0, 0);
		screen.pause().stop().destroy();
		figures.runAll();
		idle();
		assertPopup(shadowOf(activity).getNextStartedActivity(), "Alpha", "8.0 MB", "13.0 MB");
	}

	private static void assertPopup(Intent intent, String name, String today, String week) {
		PopupApps popup = Robolectric.buildActivity(PopupApps.class, intent).setup().get();
		// a dialog with the app's name as its title
		assertEquals(name, ((TextView) popup.getWindow().getDecorView().findViewById(android.R.id.title)).getText().toString());
		assertEquals(today, ((TextView) popup.findViewById(R.id.todaydata)).getText().toString());
		assertEquals(week, ((TextView) popup.findViewById(R.id.weekdata)).getText().toString());
	}

	@Test
	public void excludedAppIsLeftOutOfTheMobileFigures() {
		ActivityController<ZaldeRia> main = Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		assertEquals(8 * Readings.MB, DataContext.getInstance(app).getMobileEntity().getDayTraffic());
		assertEquals(12 * Readings.MB, DataContext.getInstance(app).getMobileEntity().getLastWeekTransfer());

		main.pause().stop();
		ActivityController<AppTrafficExcludeActivity> exclude = Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup();
		tick(appList(exclude.get()), "Alpha").performClick();
		exclude.pause().stop().destroy();
		// the figures are refreshed at most every 5 seconds: the last refresh is moved back
		new Preference(app).writeLong("KWRTT", 0);
		main.restart().start().resume();
		idle();
		assertEquals(2 * Readings.MB, DataContext.getInstance(app).getMobileEntity().getDayTraffic());
		assertEquals(2 * Readings.MB, DataContext.getInstance(app).getMobileEntity().getLastWeekTransfer());

		ListView list = appList(Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup().get());
		assertTrue(tick(list, "Alpha").isChecked());
		assertFalse(tick(list, "Beta").isChecked());
	}

	@Test
	public void tetheringIsListedWithTheSystemEntries() {
		Readings.history(false, NetworkStats.UID_TETHERING, Readings.midnight(0).getTimeInMillis() + 1, 3 * Readings.MB, Readings.MB);
		ViewPager pager = openTraffic().findViewById(R.id.pager);
		ListView system = (ListView) ((ViewGroup) pager.getChildAt(1)).getChildAt(0);
		// 4 of the 35 MB of today
		assertEquals("Tethering Total: 4.0 MB|", rows(system, R.id.apptotal));
		assertEquals("Tethering 11%|", rows(system, R.id.appPercent));
	}

	@Test
	public void topApplicationsShareTheTrafficThatNoAppIsGiven() {
		Readings.history(false, NetworkStats.UID_ALL, Readings.midnight(0).getTimeInMillis() + 1, 8 * Readings.MB, 0);
		StringBuilder top = new StringBuilder();
		for (Application entry : ServiceStub.requestTop5Applications(app, false).getUserApplications())
			top.append(String.format(Locale.US, "%s %.1f|", entry.getName(), entry.getMobileTotal() / (double) Readings.MB));
		// the 8 MB by each app's share of the 8 MB of mobile traffic the apps are given
		assertEquals("Beta 4.0|Alpha 12.0|Other 0.0|", top.toString());
	}

	@Test
	public void theRunningCountersPathListsAppsWhateverTheirIcon() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		assertEquals("Alpha|Beta|", rows(appList(Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup().get()), 0));
	}

	@Test
	public void topAppsOnTheRunningCountersPathShareTheRestOfTheMobileTraffic() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		// today 30 MB over mobile, of which Beta, the one app with a record, received 10 MB
		new AppsHandler(app).saveAppTraffic(0, 10 * Readings.MB, "0", String.valueOf(BETA), "M");
		new NetworkHandler(app).saveNetwork(new TrafficUnit("DAY_TRAFFIC", 30 * Readings.MB,
				new SimpleDateFormat("yyyy-MM-dd").format(Readings.midnight(0).getTime()), "M", "0"));
		Application beta = ServiceStub.requestTop5Applications(app, false).getUserApplications().get(0);
		assertEquals("Beta", beta.getName());
		assertEquals(30 * Readings.MB, beta.getMobileReceivedTransfer());
	}

	@Test
	public void tapOnTheRunningCountersPathShowsTheStoredTrafficWithItsShareOfTheRest() {
		shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		new Preference(app).writeInt("KAPSD", 1);
		// today 50 MB over mobile, of which Alpha received 10 MB and Beta 30 MB
		new AppsHandler(app).saveAppTraffic(0, 10 * Readings.MB, "0", String.valueOf(ALPHA), "M");
		new AppsHandler(app).saveAppTraffic(0, 30 * Readings.MB, "0", String.valueOf(BETA), "M");
		new NetworkHandler(app).saveNetwork(new TrafficUnit("DAY_TRAFFIC", 50 * Readings.MB,
				new SimpleDateFormat("yyyy-MM-dd").format(Readings.midnight(0).getTime()), "M", "0"));
		Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		Activity activity = openTraffic();
		ListView list = appList(activity);
		int beta = rows(list, 0).startsWith("Beta") ? 0 : 1;
		list.performItemClick(list.getChildAt(beta), beta, 0);
		idle();
		// Beta's 30 MB and its share, 75%, of the 10 MB that no app is given
		assertPopup(shadowOf(activity).getNextStartedActivity(), "Beta", "37.5 MB", "37.5 MB");
	}

	@Test
	public void exclusionsOfBothTabsStayAfterTheProcessEndsAndFromVisitToVisit() throws Exception {
		install("com.example.gamma", "Gamma", 1051, new ColorDrawable(Color.RED));
		ActivityController<AppTrafficExcludeActivity> exclude = Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup();
		Bundle saved = new Bundle();
		exclude.pause().stop().saveInstanceState(saved);
		// the process ends while the screen is in the background; Android brings it back
		newProcess();
		exclude = Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup(saved);
		// the system apps' tab, no user app ticked
		tick(appList(exclude.get(), 1), "Gamma").performClick();
		exclude.pause().stop().destroy();

		exclude = Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup();
		tick(appList(exclude.get()), "Alpha").performClick();
		exclude.pause().stop().destroy();

		exclude = Robolectric.buildActivity(AppTrafficExcludeActivity.class).setup();
		assertTrue(tick(appList(exclude.get()), "Alpha").isChecked());
		assertFalse(tick(appList(exclude.get()), "Beta").isChecked());
		assertTrue(tick(appList(exclude.get(), 1), "Gamma").isChecked());
	}

	private Activity openTraffic() {
		Activity activity = Robolectric.buildActivity(AppTrafficPagerActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * The list of the first tab, the user apps.
	 */
	private static ListView appList(Activity activity) {
		return appList(activity, 0);
	}

	/**
	 * The list of the tab: 0 user apps, 1 system apps.
	 */
	private static ListView appList(Activity activity, int tab) {
		ViewPager pager = activity.findViewById(R.id.pager);
		return (ListView) ((ViewGroup) pager.getChildAt(tab)).getChildAt(0);
	}

	/**
	 * Each row's app name, with the text of the view figure when it is not 0.
	 */
	private static String rows(ListView list, int figure) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.append(((TextView) row.findViewById(R.id.appName)).getText());
			if (figure != 0) rows.append(' ').append(((TextView) row.findViewById(figure)).getText());
			rows.append('|');
		}
		return rows.toString();
	}

	private static CheckBox tick(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.appName)).getText().toString()))
				return row.findViewById(R.id.checkBox1);
		}
		throw new AssertionError(name + " not listed");
	}


	/**
	 * An app with the Internet permission, its label and its icon: a system app below uid 10000.
	 */
	private void install(String packageName, String name, int uid, Drawable icon) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		info.applicationInfo.flags = uid < 10000 ? ApplicationInfo.FLAG_SYSTEM : 0;
		info.applicationInfo.nonLocalizedLabel = name;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
	}
}
