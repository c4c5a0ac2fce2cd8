package com.zaldeRia.service;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldeRia.AppTest;
import com.zaldeRia.Readings;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.PlanMobileConfigurationImpl;
import com.zaldeRia.util.Preference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Base of the tests of the background part: it is started as the app starts it, and its refresh
 * job is run as Android runs it.
 */
public abstract class BackgroundTest extends AppTest {

	protected static final long MB = Readings.MB;

	protected Application app;
	protected Preference preference;

	/**
	 * The service the app asks for (on API 35 the one that schedules the refresh job), which writes
	 * the first run's settings and registers the network listener. With usageHistory
	 * READ_PHONE_STATE is granted, so the figures come from the system's usage history; otherwise
	 * from the running counters.
	 */
	protected void start(boolean usageHistory) {
		app = RuntimeEnvironment.getApplication();
		preference = new Preference(app);
		if (usageHistory)
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ServiceHandlerProxy.getServiceHandler(app);
		idle();
	}

	/**
	 * Runs the refresh job, its guard against refreshes less than 5 s apart ("KWRTT") moved back
	 * as the job's period would.
	 */
	protected void runJob() {
		preference.writeLong("KWRTT", 0);
		Robolectric.buildService(JobSchedulerTask.class).create().get().onStartJob(null);
		idle();
	}

	/**
	 * A mobile plan of size bytes from start to end (its last day), as the settings set one.
	 */
	protected void plan(long size, Calendar start, Calendar end) {
		PlanMobileConfigurationImpl plan = new PlanMobileConfigurationImpl(app);
		plan.saveOriginalPlanNewApiTransfer(size);
		plan.saveElapsedPlanNewApiTransfer(size);
		plan.setNewPlan(start.getTimeInMillis());
		DataContext.getInstance(app).setMobileDateElapsedTransfer(date(end));
	}

	protected static Calendar midnight(int days) {
		return Readings.midnight(days);
	}

	protected static String date(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * The status bar as the user sees it, null when it is not shown.
	 */
	protected View bar() {
		android.app.Notification notification = shadowOf(app.getSystemService(NotificationManager.class))
				.getNotification(1);
		return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
