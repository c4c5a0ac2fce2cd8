package com.zaldeRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.AppOpsManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.view.MenuInflater;

import com.zaldeRia.apps.AppTrafficExcludeActivity;
import com.zaldeRia.apps.AppTrafficPagerActivity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.TrafficUnit;
import com.zaldeRia.database.NetworkHandler;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.service.NetworkListener;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.TypefaceSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Tests of the main activity under Robolectric, each on a fresh set of singletons from AppTest.
 * Each test prepares traffic in Readings, permissions or Preference values before start(), which
 * builds the activity and waits for its work. The tests then act through the toolbar menu or the
 * activity's callbacks and check drawn texts, toasts, dialogs, started activities, notifications
 * and jobs.
 */
public class ZaldeRiaTest extends AppTest {

	/**
	 * setup() runs create, start and resume. idle then lets the work they post finish before
	 * anything is asserted.
	 */
	private static ZaldeRia start() {
		ZaldeRia activity = Robolectric.buildActivity(ZaldeRia.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Picks the item from the menu the toolbar shows.
	 */
	private static void click(ZaldeRia activity, int item) {
		Menu menu = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
		// performIdentifierAction is true only when the shown menu has and handles the item, so a
		// missing item fails here.
		assertTrue(menu.performIdentifierAction(item, 0));
		idle();
	}

	private static String[] shown(AlertDialog dialog) {
		return new String[] { shadowOf(dialog).getTitle().toString(), shadowOf(dialog).getMessage().toString() };
	}

	@Test
	public void startShowsTheRecordedFiguresOfBothNetworks() {
		// Both records are dated a millisecond after midnight today, so they fall in every period.
		// That gives 120+20 = 140 MB mobile and 300+35 = 335 MB Wi-Fi in each row.
		Readings.today(10001, 120 * Readings.MB, 20 * Readings.MB, 300 * Readings.MB, 35 * Readings.MB);
		ZaldeRia activity = start();

		// not activated: the layout with the ad
		assertNotNull(activity.findViewById(R.id.adView));
		CharSequence title = activity.getSupportActionBar().getTitle();
		assertEquals("Mobile Counter PRO", title.toString());
		TextPaint paint = new TextPaint();
		((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class)[0].updateDrawState(paint);
		assertNotNull(paint.getTypeface());
		// Two headers, then five rows of a label and two figures: 2 + 5*3 = 17 texts.
		assertEquals(Arrays.asList("Mobile", "Wi-Fi", "Today", "140.0 MB", "335.0 MB", "Last 7 days", "140.0 MB", "335.0 MB",
				"Billing period", "140.0 MB", "335.0 MB", "Month", "140.0 MB", "335.0 MB", "Total", "140.0 MB", "335.0 MB"),
				drawnTexts(activity.findViewById(R.id.networkView)).subList(0, 17));
	}

	@Test
	public void firstStartOfANewInstallShowsTheFirstRunPlan() {
		// the usage-history path
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ZaldeRia activity = start();

		// No traffic is given, yet the mobile plan holds 100 MB with an end date still ahead.
		assertEquals(100 * Readings.MB, DataContext.getInstance(activity).getMobileEntity().getElapsedTransfer());
		assertTrue(DataContext.getInstance(activity).getMobileParsedDateElapsedTransfer().after(new Date()));
		ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
		assertNotNull(notifications.getNotification(1));
		// no "No data left in your plan"
		assertNull(notifications.getNotification(2));
	}

	@Test
	public void startAsksForStorageThenForUsageAccessAndThePhoneState() {
		Context application = RuntimeEnvironment.getApplication();
		// no usage access yet
		shadowOf((AppOpsManager) application.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), application.getPackageName(), AppOpsManager.MODE_ERRORED);
		ZaldeRia activity = start();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

		shadowOf(activity).getNextStartedActivity(); // the permission request itself
		// Granting storage leads on to the usage access settings screen and then a phone-state
		// request.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		ShadowActivity.PermissionsRequest phone = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(phone.requestedPermissions));
		// its answer asks for nothing more
		shadowOf(activity).clearNextStartedActivities();
		activity.onRequestPermissionsResult(phone.requestCode, phone.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The queue was cleared first, so null means this answer started nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refreshReadsTheFiguresAgainAndSaysSo() {
		Readings.today(10001, 120 * Readings.MB, 20 * Readings.MB, 300 * Readings.MB, 35 * Readings.MB);
		ZaldeRia activity = start();
		// A second uid adds 60 MB mobile only: 140+60 = 200 MB, with Wi-Fi still at 335.
		Readings.today(10002, 60 * Readings.MB, 0, 0, 0);
		// the service refreshes at most every 5 seconds: the last refresh is moved back
		new Preference(activity).writeLong("KWRTT", 0);

		click(activity, R.id.refresh);

		assertEquals("Data refreshed", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Today", "200.0 MB", "335.0 MB"),
				drawnTexts(activity.findViewById(R.id.networkView)).subList(2, 5));
	}

	@Test
	public void theChartsPreviousPeriodsHoldTheirOwnDaysOnly() {
		Context app = RuntimeEnvironment.getApplication();
		NetworkHandler traffic = new NetworkHandler(app);
		// 70 MB on mobile in the billing period before the one that began 10 days ago
		Calendar previousPeriod = Readings.midnight(-10);
		previousPeriod.add(Calendar.MONTH, -1);
		previousPeriod.add(Calendar.DAY_OF_YEAR, 4);
		traffic.saveNetwork(new TrafficUnit("DAY_TRAFFIC", 70 * Readings.MB, format(previousPeriod), "M", "0"));
		// the "Home" hotspot: 20 MB on the first of last month, 5 MB today
		Calendar previousMonth = Readings.midnight(0);
		previousMonth.set(Calendar.DAY_OF_MONTH, 1);
		previousMonth.add(Calendar.MONTH, -1);
		traffic.saveNetwork(new TrafficUnit("DAY_TRAFFIC", 20 * Readings.MB, format(previousMonth), "home", "0"));
		traffic.saveNetwork(new TrafficUnit("DAY_TRAFFIC", 5 * Readings.MB, format(Readings.midnight(0)), "home", "1"));
		Preference preference = new Preference(app);
		// These are written before start() so that the app's start reads them.
		preference.writeInt("KSTT", 2);
		preference.writeString("SD", format(Readings.midnight(-10)));
		preference.writeString("KHE", "Y");
		preference.writeString("KHN", "Home");
		start();

		// The 70 MB record must show whole at position 1 of the first billing series. The hotspot
		// series holds today's 5 MB and last month's 20 MB, each in its own month.
		assertEquals(70.0 * Readings.MB, ServiceStub.requestPeriodBilling(app).get(0).get(1));
		assertEquals(Arrays.asList(5.0 * Readings.MB, 20.0 * Readings.MB), ServiceStub.requestMonthMobile(app).get(2));
	}

	private static String format(Calendar day) {
		// Days are given to NetworkHandler in this yyyy-MM-dd form, as in AppTrafficTest.
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}

	@Test
	public void aboutShowsThisVersionsChanges() {
		ZaldeRia activity = start();
		click(activity, R.id.about);
		assertEquals(Arrays.asList("What's new in version 1.0", activity.getString(R.string.last_changes_text)),
				Arrays.asList(shown((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())));
	}

	@Test
	public void logsShowTheNetworkInterfaces() {
		ZaldeRia activity = start();
		// The counters change after start, so the logs dialog reads them at the click: mobile 3
		// and 1, total 3+5 = 8 and 1+2 = 3.
		Readings.counters(3 * Readings.MB, Readings.MB, 5 * Readings.MB, 2 * Readings.MB);
		click(activity, R.id.logs);
		String[] dialog = shown((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Network interfaces", dialog[0]);
		// The message is passed so a failure prints the whole text; endsWith ignores the interface
		// lines above the last two.
		assertTrue(dialog[1], dialog[1].endsWith("\nMobile  RX: 3.0 MB  TX: 1.0 MB\nTotal  RX: 8.0 MB  TX: 3.0 MB"));
	}

	@Test
	public void appScreensAreInTheActivatedMenuOnly() {
		ZaldeRia activity = start();
		Menu shown = ((Toolbar) activity.findViewById(R.id.my_toolbar)).getMenu();
		assertNotNull(shown.findItem(R.id.settings));
		assertNull(shown.findItem(R.id.apps));
		assertNull(shown.findItem(R.id.apps_excluded));

		// the activated menu, as the test's own step
		RoboMenu full = new RoboMenu(activity);
		// The activated menu is inflated into a RoboMenu and its items are handed to
		// onOptionsItemSelected directly, bypassing the toolbar.
		new MenuInflater(activity).inflate(R.menu.menu_full, full);
		// Starts queued by start() are dropped, so the next started activity is the one this item
		// opened.
		shadowOf(activity).clearNextStartedActivities();
		activity.onOptionsItemSelected(full.findItem(R.id.apps));
		Intent apps = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppTrafficPagerActivity.class.getName(), apps.getComponent().getClassName());
		// isFinishing false shows each screen, built from that intent, stays open.
		assertFalse(Robolectric.buildActivity(AppTrafficPagerActivity.class, apps).setup().get().isFinishing());

		activity.onOptionsItemSelected(full.findItem(R.id.apps_excluded));
		Intent excluded = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppTrafficExcludeActivity.class.getName(), excluded.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(AppTrafficExcludeActivity.class, excluded).setup().get().isFinishing());
	}

	@Test
	public void promotionAfterAVersionChangeAndThenEvery10Days() throws Exception {
		ZaldeRia activity = start();
		AlertDialog promotion = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mobile Counter on Google+", shown(promotion)[0]);
		// The positive button must close the dialog after idle lets its work run.
		promotion.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(promotion.isShowing());

		// a new process within 10 days: none
		ShadowAlertDialog.reset();
		// newProcess clears static fields only; the Preference values written by the first start
		// stay for the second.
		newProcess();
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 10 days on
		Preference preference = new Preference(activity);
		Calendar shown = Calendar.getInstance();
		shown.add(Calendar.DAY_OF_YEAR, -1);
		// KTFD is set to a day ago; the next start must show the promotion again.
		preference.writeLong("KTFD", shown.getTimeInMillis());
		newProcess();
		start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

		// an update, within the 10 days
		ShadowAlertDialog.reset();
		// reset ran first, so a dialog found after this start comes from it alone.
		preference.writeInt("APV", 0);
		newProcess();
		start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void shutdownYesStopsTheBackgroundWorkAndNoDoesNot() {
		// The controller is kept to drive the lifecycle by hand, as the system would.
		ActivityController<ZaldeRia> controller = Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		JobScheduler jobs = (JobScheduler) controller.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		click(controller.get(), R.id.shutdown);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop counting traffic and close the application?", shown(dialog)[1]);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(controller.get().isFinishing());
		// then closed with Back: the counting goes on
		controller.get().finish();
		controller.pause().stop().destroy();
		idle();
		assertEquals(1, jobs.getAllPendingJobs().size());
		assertTrue(NetworkListener.isRegistered);

		controller = Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		click(controller.get(), R.id.shutdown);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
		// After Yes the activity is finishing; destroying it must leave no jobs and unregister the
		// listener.
		controller.pause().stop().destroy();
		idle();
		assertEquals(0, jobs.getAllPendingJobs().size());
		assertFalse(NetworkListener.isRegistered);
		// startsWith also matches NetworkListener's nested and anonymous receiver classes, so none
		// of them may stay registered.
		assertTrue(shadowOf(controller.get().getApplication()).getRegisteredReceivers().stream()
				.noneMatch(receiver -> receiver.broadcastReceiver.getClass().getName().startsWith(NetworkListener.class.getName())));
	}
}
