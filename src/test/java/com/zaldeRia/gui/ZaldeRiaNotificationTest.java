/*
 * Shows the status-bar notification and the alarms driven through the background start and the
 * refresh job, with the running counters as the source. Each test feeds one 500 MB mobile session:
 * the first switches layouts through preference keys and reads the views of notification 1, and
 * the second checks that notification 2 is raised once and notification 3 not at all.
 */
package com.zaldeRia.gui;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;
import android.widget.ProgressBar;

import com.zaldeRia.R;
import com.zaldeRia.Readings;
import com.zaldeRia.service.BackgroundTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * The status bar and its alarms, on this host unactivated.
 */
public class ZaldeRiaNotificationTest extends BackgroundTest {

	@Test
	public void theBarShowsTheFiguresInTheChosenStyle() throws Exception {
		start(false);
		plan(2048 * MB, midnight(-3), midnight(27));
		mobileSession();

		preference.writeInt("KNBL", 3);
		runJob();
		// With KNBL at 3, month and today both read 500.0 MB because the session is the only
		// traffic in the period.
		assertEquals(List.of("Mobile", "Today: ", "500.0 MB, ", "Month: ", "500.0 MB"), texts(bar(),
				R.id.fromperiod, R.id.textdata, R.id.valuedata, R.id.valuepercent, R.id.days));

		preference.writeInt("KNBL", 5);
		runJob();
		View bar = bar();
		// 1.51 GB is the 2048 MB plan less the 500 MB used: 1548 MB / 1024 ≈ 1.51.
		assertEquals(List.of("Today", "500.0 MB", "Left: ", "1.51 GB"),
				texts(bar, R.id.fromperiod, R.id.textdatamain, R.id.textdata, R.id.valuedata));
		// 1548 of 2048 MB left is about 75.6 %, read as 75.
		assertEquals(75, ((ProgressBar) bar.findViewById(R.id.progressdata)).getProgress());

		preference.writeInt("KIiN", 0);
		runJob();
		assertNull(bar());

		// hidden when the process that showed it has ended; the next one takes it away
		preference.writeInt("KIiN", 1);
		runJob();
		newProcess();
		preference.writeInt("KIiN", 0);
		start(false);
		assertNull(bar());
	}

	@Test
	public void unactivatedOnlyTheNoDataAlarmIsRaisedAndOnce() {
		start(false);
		preference.writeString("ASP", "N");
		// the alarms of activated installs: a daily limit, and a warning days before the end
		preference.writeString("KAWI", "Y");
		preference.writeInt("KIST", 1);
		preference.writeString("KADC", "Y");
		preference.writeInt("MNSTP", 30);
		// A 400 MB plan, so the 500 MB session runs past it.
		plan(400 * MB, midnight(-3), midnight(27));
		mobileSession();
		runJob();

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		ShadowNotificationManager notifications = shadowOf(manager);
		assertEquals(app.getString(R.string.notification_text_expired2),
				notifications.getNotification(2).extras.getString(Notification.EXTRA_TEXT));
		assertNull(notifications.getNotification(3));
		// the user dismisses it
		manager.cancel(2);
		runJob();
		// It is still absent after the next job run, so the alarm is not raised a second time.
		assertNull(notifications.getNotification(2));
	}

	private void mobileSession() {
		// The mobile counters go from 12 MB to 512 MB, received plus sent: a 500 MB session.
		Readings.counters(10 * MB, 2 * MB, 0, 0);
		network(TYPE_MOBILE, true);
		Readings.counters(410 * MB, 102 * MB, 0, 0);
		network(TYPE_MOBILE, false);
	}

	private static List<String> texts(View bar, int... ids) {
		String[] texts = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			texts[i] = text(bar, ids[i]);
		return List.of(texts);
	}
}
