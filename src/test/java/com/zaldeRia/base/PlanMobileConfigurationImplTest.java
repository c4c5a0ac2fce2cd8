package com.zaldeRia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldeRia.AppTest;
import com.zaldeRia.Readings;
import com.zaldeRia.util.Preference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PlanMobileConfigurationImplTest extends AppTest {

	private static final long HOUR = 3600 * 1000;
	private static final long MB = Readings.MB;

	private final Context context = RuntimeEnvironment.getApplication();
	private final Preference preference = new Preference(context);
	private final PlanMobileConfigurationImpl plan = new PlanMobileConfigurationImpl(context);
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Test
	public void leftTransferIsThePlanLessMobileUseSinceItsStart() {
		// no plan start yet
		assertEquals(0, plan.calculateLeftTransfer());

		long now = System.currentTimeMillis();
		Readings.history(false, 10010, now - HOUR, 20 * MB, 10 * MB);
		Readings.history(true, 10010, now - HOUR, 20 * MB, 0);
		Readings.history(false, 10010, now - 72 * HOUR, 50 * MB, 0);
		// from two days ago to the end of today
		setPlan(100 * MB, 60 * MB, -2, 0);
		assertTrue(plan.isPlanSet());
		assertEquals(70 * MB, plan.calculateLeftTransfer());

		// a day after its end date the plan has expired
		setPlan(100 * MB, 60 * MB, -2, -1);
		assertTrue(plan.isPlanSet());
		assertEquals(0, plan.calculateLeftTransfer());

		// used beyond the plan
		setPlan(20 * MB, 60 * MB, -2, 0);
		assertEquals(0, plan.calculateLeftTransfer());

		// a plan of one day is set, an end date before the start is no plan
		setPlan(100 * MB, 60 * MB, -2, -2);
		assertTrue(plan.isPlanSet());
		setPlan(100 * MB, 60 * MB, -2, -3);
		assertFalse(plan.isPlanSet());
	}

	@Test
	public void withoutTheAutomaticPlanAnUsedUpOrExpiredPlanEnds() {
		// in the afternoon wherever this runs: the plan that follows still starts at midnight
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d",
				14 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
		format.setTimeZone(TimeZone.getDefault());
		try {
			ZaldeRiaUpdater updater = new ZaldeRiaUpdater(context);
			setPlan(100 * MB, 60 * MB, -2, 5);
			updater.update();
			assertPlan(60 * MB, -2, 5);

			// "y" is no "Y"
			preference.writeString("ASP", "y");
			setPlan(100 * MB, 0, -2, 5);
			updater.update();
			assertPlan(0, -1, -1);
			assertEquals(0, plan.calculateLeftTransfer());

			setPlan(100 * MB, 60 * MB, -10, -3);
			updater.update();
			assertPlan(0, -1, -1);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void theAutomaticPlanStartsTheNextPeriodFull() {
		ZaldeRiaUpdater updater = new ZaldeRiaUpdater(context);
		preference.writeString("ASP", "Y");
		// a month
		preference.writeInt("KLRP", 1);
		preference.writeInt("KLRPU", 2);
		setPlan(100 * MB, 60 * MB, -2, 5);
		updater.update();
		assertPlan(60 * MB, -2, 5);

		setPlan(100 * MB, 5 * MB, -30, -3);
		updater.update();
		Calendar end = Readings.midnight(-3);
		end.add(Calendar.MONTH, 1);
		assertPlan(100 * MB, Readings.midnight(-2), end);
		assertEquals(end.getTimeInMillis() + 24 * HOUR, preference.readLong("MENDA"));
		assertEquals(100 * MB, plan.calculateLeftTransfer());

		// "KMCOD" 0 takes the plan size kept in DataContext; a plan more than a period past its
		// end moves on a period at each update
		setPlan(50 * MB, 5 * MB, -70, -40);
		preference.writeLong("KMCOD", 0);
		preference.writeLong("MENDA", 0);
		updater.update();
		end = Readings.midnight(-40);
		end.add(Calendar.MONTH, 1);
		assertPlan(50 * MB, Readings.midnight(-39), end);
		assertEquals(0, preference.readLong("MENDA"));
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.DAY_OF_YEAR, 1);
		updater.update();
		end.add(Calendar.MONTH, 1);
		assertPlan(50 * MB, start, end);
		assertEquals(end.getTimeInMillis() + 24 * HOUR, preference.readLong("MENDA"));
	}

	private MasterDataContext dataContext() {
		return DataContext.getInstance(context);
	}

	/**
	 * A plan of the size with the transfer left, from midnight of the start day to the end day
	 * (days from today).
	 */
	private void setPlan(long size, long left, int start, int end) {
		plan.saveOriginalPlanNewApiTransfer(size);
		plan.saveElapsedPlanNewApiTransfer(left);
		plan.setNewPlan(Readings.midnight(start).getTimeInMillis());
		dataContext().setMobileDateElapsedTransfer(format.format(Readings.midnight(end).getTime()));
	}

	private void assertPlan(long left, int start, int end) {
		assertPlan(left, Readings.midnight(start), Readings.midnight(end));
	}

	private void assertPlan(long left, Calendar start, Calendar end) {
		assertEquals(left, dataContext().getMobileEntity().getElapsedTransfer());
		assertEquals(left, dataContext().getElapsedSavedTransfer());
		assertEquals(start.getTimeInMillis(), plan.readStartDatePlan());
		assertEquals(end.getTime(), dataContext().getMobileParsedDateElapsedTransfer());
	}

}
