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
	public void tapOnAnAppShowsItsTodayAndWeek() {
		new Preference(app).writeInt("KASO", 1);
		Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		Activity activity = openTraffic();
		ListView list = appList(activity);
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PopupApps.class.getName(),
				app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		PopupApps popup = Robolectric.buildActivity(PopupApps.class, intent).setup().get();
		// a dialog with the app's name as its title
		assertEquals("Alpha", ((TextView) popup.getWindow().getDecorView().findViewById(android.R.id.title)).getText().toString());
		assertEquals("8.0 MB", ((TextView) popup.findViewById(R.id.todaydata)).getText().toString());
		assertEquals("13.0 MB", ((TextView) popup.findViewById(R.id.weekdata)).getText().toString());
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

	private Activity openTraffic() {
		Activity activity = Robolectric.buildActivity(AppTrafficPagerActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * The list of the first tab, the user apps.
	 */
	private static ListView appList(Activity activity) {
		ViewPager pager = activity.findViewById(R.id.pager);
		return (ListView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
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
	 * A user app with the Internet permission, its label and its icon.
	 */
	private void install(String packageName, String name, int uid, Drawable icon) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.uid = uid;
		info.applicationInfo.nonLocalizedLabel = name;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, icon);
	}
}
