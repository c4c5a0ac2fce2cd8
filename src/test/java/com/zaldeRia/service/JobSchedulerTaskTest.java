/*
 * Checks that both the service start and the boot broadcast leave a periodic, persisted job 0 for
 * JobSchedulerTask, and that traffic is recorded afterwards.
 */
package com.zaldeRia.service;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;

import com.zaldeRia.R;
import com.zaldeRia.Readings;
import com.zaldeRia.base.DataContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The background refresh: the job the service schedules, and the boot that schedules it again.
 */
public class JobSchedulerTaskTest extends BackgroundTest {

	@Test
	public void theJobIsScheduledAndItsRunRefreshesTheFigures() {
		start(false);
		assertScheduled();
		Readings.counters(10 * MB, 2 * MB, 0, 0);
		network(TYPE_MOBILE, true);
		Readings.counters(410 * MB, 102 * MB, 0, 0);
		// No network-off event comes before this run, so the 500 MB (12 MB to 512 MB) is taken up
		// by the job itself.
		runJob();

		assertEquals(500 * MB, DataContext.getInstance(app).getMobileEntity().getDayTraffic());
		assertEquals("500.0 MB", text(bar(), R.id.days));
	}

	@Test
	public void theBootStartsTheBackgroundWork() {
		// There is no start() here: the boot broadcast alone must schedule the job and have the
		// Wi-Fi session below recorded.
		app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertScheduled();
		Readings.counters(0, 0, 50 * MB, 5 * MB);
		network(TYPE_WIFI, true);
		Readings.counters(0, 0, 300 * MB, 55 * MB);
		network(TYPE_WIFI, false);

		// The Wi-Fi counters went from 55 MB to 355 MB.
		assertEquals(300 * MB, DataContext.getInstance(app).getWirelessEntity().getDayTraffic());
	}

	private void assertScheduled() {
		JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(0);
		assertEquals(new ComponentName(app, JobSchedulerTask.class), job.getService());
		assertTrue(job.isPeriodic());
		assertTrue(job.isPersisted());
	}
}
