/*
 * Keeps the state of a mobile data plan: its start time in preferences, and the plan counters and
 * dates in the DataContext singleton. calculateLeftTransfer subtracts mobile traffic read by
 * Device since the start from the original counter. isPlanExpired treats a plan as over once a day
 * has passed after the DataContext date. Both reset methods act only when the elapsed counter is
 * zero or less or the plan has expired, and they rewrite the counter, the date and the start
 * together.
 */
package com.zaldeRia.base;

import android.content.Context;

import com.zaldeRia.util.DateUtils;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Preference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlanMobileConfigurationImpl implements PlanConfiguration,PlanBase {
	/**
	 * Preference key under which setNewPlan stores the plan start in milliseconds and
	 * readStartDatePlan reads it back.
	 */
	public static final String PARAM_START_PLAN = "SPMF";
	Context context;
	
	public PlanMobileConfigurationImpl(Context context)
	{
		this.context = context;
	}
	@Override
	public boolean isPlanSet() {
		Date startDateFromNewApi = DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
		long startDateFromPreferences = readStartDatePlan();
		boolean flag = false;
		long startDateFromNewApiLong = startDateFromNewApi.getTime();
		DateUtils.createMidnightDateInMilisec(new Date());
		// The plan counts as set when the DataContext date (its last day) is not before the stored
		// start time, so a one-day plan is set too.
		if(startDateFromNewApiLong>=startDateFromPreferences)
			flag = true;
		return flag;
	}
	@Override
	public long readStartDatePlan() {
		Preference params = new Preference(context);
		return params.readLong(PARAM_START_PLAN);
	}

	@Override
	public long calculateLeftTransfer() {
		Preference params = new Preference(context);
		long startDate = readStartDatePlan();
		// Remaining amount is the original counter minus mobile traffic since the start. For
		// example, 500 MB minus 620 MB gives -120 MB, which is returned as 0.
		long leftMobileTransfer = DataContext.getInstance(context.getApplicationContext())
				.getMobileOriginalElapsedTransfer()
				- Device.getInstance(context).readData(Type.TYPE_MOBILE,
						startDate);
		
		 // Also returns 0 when no start is stored (0 or less) or the plan has expired, whatever
		 // the counters say.
		 if(startDate >0 && !isPlanExpired())
		 {
			 if(leftMobileTransfer <=0)
				 return 0; 
			 else
				 return leftMobileTransfer;
		 }
		 else
			 return 0;

	}
	
	/**
	 * save the original value plan counter
	 * 
	 * @param originalTransferPlan
	 */
	@Override
	public void saveOriginalPlanNewApiTransfer(long originalTransferPlan) {

		Preference params = new Preference(context);
		// Written to both preferences and DataContext; resetPlanWithNewDate reads this key back as
		// the counter to restore.
		params.writeLong("KMCOD",
				originalTransferPlan);
		DataContext.getInstance(context).setMobileOriginalElapsedTransfer(originalTransferPlan);
	}

	/**
	 * save the elapsed plan counter
	 * 
	 * @param elapsedTransfer
	 */
	
	@Override
	public void saveElapsedPlanNewApiTransfer(long elapsedTransfer) {
		// The mobile entity and DataContext get the same value; both reset methods test the
		// entity's copy.
		DataContext.getInstance(context).getMobileEntity().setElapsedTransfer(
				elapsedTransfer);
		
		DataContext.getInstance(context).setElapsedSavedTransfer(elapsedTransfer);
	}
	
	private boolean isPlanExpired()
	{
		Date parsedDate =  DataContext.getInstance(context).getMobileParsedDateElapsedTransfer();
		long parsedDateLong =  parsedDate.getTime();
		//add one day
		parsedDateLong += 24 * 60 * 60 * 1000 ;
		long currentDateLong = new Date().getTime();
		if(parsedDateLong<currentDateLong)
		{
			return true;
		}
		return false;
			
	}
	@Override
	public void setNewPlan(long startTime)
	{
		Preference params = new Preference(context);
		params.writeLong(PlanMobileConfigurationImpl.PARAM_START_PLAN,
				startTime);		
	}
	/**
	 * Check if automatic plan is enabled
	 * 
	 * @return true if the automatic plan is enabled
	 */
	@Override
	public boolean checkAutoPlanEnabled() {
		Preference params = new Preference(context);
		String planRunned = params.readString("ASP");

		// Enabled only when the stored value is exactly "Y".
		if (planRunned.compareTo("Y") == 0)
			return true;
		else
			return false;
	}
	@Override
	public void resetPlan() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (Long.valueOf(DataContext.getInstance(context).getMobileEntity()
				.getElapsedTransfer()) <= 0 || isPlanExpired()) {
			
			saveElapsedPlanNewApiTransfer(0);
			// The new start is midnight of the day before now, in local time; the same instant is
			// stored both as the DataContext date string and as the plan start.
			long currentDateLong = new Date().getTime();
			currentDateLong -= ((long)1000) * 60 * 60 * 24;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(currentDateLong);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			DataContext.getInstance(context).setMobileDateElapsedTransfer(simpleDateFormat.format(calendar.getTime()));

			setNewPlan(calendar.getTimeInMillis());
		}
	}
	@Override
	public void resetPlanWithNewDate() {
		
		Calendar datePreparedPlan = Calendar.getInstance();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		datePreparedPlan.setTime(DataContext.getInstance(context).getMobileParsedDateElapsedTransfer());

		Preference params = new Preference(context);

		long originalMobilePlanCounter = params
				.readLong("KMCOD");

		// If the preference holds 0, the counter falls back to the DataContext copy when that one
		// is positive.
		if (DataContext.getInstance(context)
				.getMobileOriginalElapsedTransfer() > 0
				&& (originalMobilePlanCounter == 0))
			originalMobilePlanCounter = DataContext.getInstance(context)
					.getMobileOriginalElapsedTransfer();

		if (DataContext.getInstance(context).getMobileEntity()
				.getElapsedTransfer() <= 0 || isPlanExpired()) {
			saveElapsedPlanNewApiTransfer(originalMobilePlanCounter);

			// A copy is used so that adding a day leaves datePreparedPlan as it is, because it is
			// still needed below as the base of the reset date.
			Calendar datePreparedPlanCal = Calendar.getInstance();
			datePreparedPlanCal.setTimeInMillis(datePreparedPlan
					.getTimeInMillis());
			datePreparedPlanCal.add(Calendar.DAY_OF_YEAR, 1);
			
			// save plan date
			setNewPlan(datePreparedPlanCal.getTimeInMillis() );

			int mobileLimitReset = params.readInt("KLRP");
			int mobileLimitResetUnit = params
					.readInt("KLRPU");

			// save date(period) value for next reset
			Calendar parsedDateFetched = Calendar.getInstance();
			parsedDateFetched.setTime(datePreparedPlan.getTime());

			// getResetDate is given the calendar and its result is not kept, so the date used next
			// is whatever the calendar holds after the call, based on the KLRP period and KLRPU
			// unit.
			MathUtils.getResetDate(parsedDateFetched, mobileLimitReset,
					mobileLimitResetUnit);

			DataContext.getInstance(context).setMobileDateElapsedTransfer(
					simpleDateFormat.format(parsedDateFetched.getTime()));
			Date currentDate = new Date();
			// MENDA is written only when that reset date is still ahead, and is set to one day
			// after it.
			if (currentDate.getTime() < parsedDateFetched.getTimeInMillis()) {
				params.writeLong("MENDA",
						parsedDateFetched.getTimeInMillis()
								+ 1 * 60 * 60 * 24 * 1000);
			}
		}
	}
	
	
}
