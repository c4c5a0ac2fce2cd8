/*
 * Runs a background job over a monthly, automatically renewed 400 MB mobile plan that the recorded
 * traffic uses up. It then checks that the plan is refilled to its full size and moved on by one
 * month.
 */
package com.zaldeRia.base;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static org.junit.Assert.assertEquals;

import com.zaldeRia.Readings;
import com.zaldeRia.service.BackgroundTest;

import org.junit.Test;

import java.util.Calendar;

/**
 * The data plan keeps itself on each refresh (its rules: PlanMobileConfigurationImplTest).
 */
public class ZaldeRiaUpdaterTest extends BackgroundTest {

	@Test
	public void aUsedUpPlanIsRefilledForTheNextPeriod() {
		start(false);
		// monthly plans, renewed automatically
		preference.writeInt("KLRP", 1);
		preference.writeInt("KLRPU", 2);
		preference.writeString("ASP", "Y");
		Calendar end = midnight(-10);
		end.add(Calendar.MONTH, 1);
		// The plan runs from midnight ten days ago to the day before the same date next month; for
		// example, a start on the 5th ends on the 4th.
		end.add(Calendar.DAY_OF_YEAR, -1);
		plan(400 * MB, midnight(-10), end);
		Readings.counters(10 * MB, 2 * MB, 0, 0);
		network(TYPE_MOBILE, true);
		// While mobile is connected, the first two counters grow by 400 MB and 100 MB, which
		// together is more than the plan.
		Readings.counters(410 * MB, 102 * MB, 0, 0);
		network(TYPE_MOBILE, false);
		runJob();

		// The next period starts the day after the old end and ends one month after it.
		Calendar nextStart = (Calendar) end.clone();
		nextStart.add(Calendar.DAY_OF_YEAR, 1);
		end.add(Calendar.MONTH, 1);
		assertEquals(400 * MB, DataContext.getInstance(app).getMobileEntity().getElapsedTransfer());
		assertEquals(date(end), date(plan()));
		assertEquals(nextStart.getTimeInMillis(), new PlanMobileConfigurationImpl(app).readStartDatePlan());
	}

	private Calendar plan() {
		Calendar end = Calendar.getInstance();
		end.setTime(DataContext.getInstance(app).getMobileParsedDateElapsedTransfer());
		return end;
	}
}
