/*
 * Builds the account-period bar. It splits the stored period start into day, month and year, swaps
 * the month number for a localized name and adds the network operator. It rounds period and today
 * traffic to MB, then passes everything to buildBar. periodStart() and periodTraffic() are
 * package-private and can be overridden, so a subclass can show another period through the same
 * layout.
 */
package com.zaldeRia.gui;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.util.MathUtils;

import java.util.Calendar;

public class NotificationBarAccountFactory extends ZaldeRiaNotification {

	/**
	 * The base constructor already calls update(), so this bar can be built and posted before this
	 * constructor returns.
	 */
	public NotificationBarAccountFactory(Context context) {
		super(context);
	}

	@Override
	void buildNotificationBar() {
		String fromPeriod = context.getApplicationContext().getString(R.string.m_date_period_since) + " ";
		String day, month = "", year;
		String start = periodStart();
		String aDate = "";
		// start is split at its first and last '-' into year, month and day. It needs at least two
		// dashes, or substring throws.
		if (start.length() > 0) {
			day = start.substring(start.lastIndexOf("-") + 1, start.length());
			month = start.substring(start.indexOf("-") + 1, start.lastIndexOf("-"));
			year = start.substring(0, start.indexOf("-"));
		} else {
			// With no stored period, the label falls back to the first day of the current month.
			Calendar c = Calendar.getInstance();
			day = "01";
			// Calendar.MONTH is zero-based, the switch below expects 1..12
			month = String.valueOf(c.get(Calendar.MONTH) + 1);
			year = String.valueOf(c.get(Calendar.YEAR));
		}

		// The month keeps any leading zero, e.g. "03", which parseInt reads as 3. A non-numeric
		// month throws NumberFormatException, and a number outside 1..12 hits default and leaves
		// the digits as the label.
		switch (Integer.parseInt(month)) {
		case 1:
			month = context.getApplicationContext().getString(R.string.month_01);
			break;
		case 2:
			month = context.getApplicationContext().getString(R.string.month_02);
			break;
		case 3:
			month = context.getApplicationContext().getString(R.string.month_03);
			break;
		case 4:
			month = context.getApplicationContext().getString(R.string.month_04);
			break;
		case 5:
			month = context.getApplicationContext().getString(R.string.month_05);
			break;
		case 6:
			month = context.getApplicationContext().getString(R.string.month_06);
			break;
		case 7:
			month = context.getApplicationContext().getString(R.string.month_07);
			break;
		case 8:
			month = context.getApplicationContext().getString(R.string.month_08);
			break;
		case 9:
			month = context.getApplicationContext().getString(R.string.month_09);
			break;
		case 10:
			month = context.getApplicationContext().getString(R.string.month_10);
			break;
		case 11:
			month = context.getApplicationContext().getString(R.string.month_11);
			break;
		case 12:
			month = context.getApplicationContext().getString(R.string.month_12);
			break;
		default:

			break;
		}

		aDate = day + " " + month;

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tm.getNetworkOperatorName();
		String operator = "";
		if (networkOperator != null) {
			
			// The operator is shown only when its name has at most 10 characters and the phone is
			// not CDMA; otherwise the carrier view gets an empty string.
			if(networkOperator.length() <= 10 && tm.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA) {
			 operator =  " (" + networkOperator.toUpperCase() + ")";
			}
			else {
				operator = "";
			}
		}else {
			operator = "";
		}
		
		
		
		double totalValue = MathUtils.roundToMB(periodTraffic());
		double todayValue = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getDayTraffic());

		// The figure slots are reused. The total label and value go to the data and value views,
		// with the value ending in a comma, and the today label and value fill the percent and
		// days views.
		buildBar(context.getApplicationContext().getString(R.string.m_date_period_since), aDate + ", " + year, operator,
				context.getApplicationContext().getString(R.string.notification_total) + ": ", String.valueOf(totalValue) + " MB, ",
				context.getApplicationContext().getString(R.string.today) +": ", String.valueOf(todayValue) + " MB");
	}

	/**
	 * Start of the period the bar shows, as yyyy-MM-dd: the account period.
	 */
	String periodStart() {
		return DataContext.getInstance(context).getMobileDateAccountPeriod();
	}

	/**
	 * Mobile traffic of the period that periodStart() begins.
	 */
	long periodTraffic() {
		return DataContext.getInstance(context).getMobileEntity().getAccountPeriodMonth();
	}
}
