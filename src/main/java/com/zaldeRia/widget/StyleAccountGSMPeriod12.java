package com.zaldeRia.widget;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;
import com.zaldeRia.util.MathUtils;

import java.util.Calendar;

/**
 * The figures of NotificationBarAccountFactory, 1x2: the carrier, the day the billing period
 * began, and the mobile traffic of the period and of today in MB.
 */
public class StyleAccountGSMPeriod12 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	private static final int[] MONTHS = { R.string.month_01, R.string.month_02, R.string.month_03,
			R.string.month_04, R.string.month_05, R.string.month_06, R.string.month_07,
			R.string.month_08, R.string.month_09, R.string.month_10, R.string.month_11,
			R.string.month_12 };

	public StyleAccountGSMPeriod12(Context context, WidgetUnit widgetUnit) {
		this(context, widgetUnit, 1);
	}

	protected StyleAccountGSMPeriod12(Context context, WidgetUnit widgetUnit, float size) {
		super(context, widgetUnit, false, size, "M");
	}

	@Override
	protected String[] createRows() {
		// The period is stored as year-month-day; an empty one starts on the first of this month.
		String p = DataContext.getInstance(context).getMobileDateAccountPeriod();
		Calendar c = Calendar.getInstance();
		String[] date = p.length() > 0 ? p.split("-") : new String[] {
				String.valueOf(c.get(Calendar.YEAR)), String.valueOf(c.get(Calendar.MONTH) + 1), "01" };
		int month = Integer.parseInt(date[1]);
		String monthName = month >= 1 && month <= 12 ? context.getString(MONTHS[month - 1]) : date[1];

		// As in the notification, a carrier is named when its name is short and the phone no CDMA one.
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperatorName();
		String header = "GSM";
		if (operator != null && operator.length() > 0 && operator.length() <= 10
				&& tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
			header += " (" + operator.toUpperCase() + ")";
		}

		double totalValue = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getAccountPeriodMonth());
		double todayValue = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getDayTraffic());

		return new String[] { header,
				context.getString(R.string.m_date_period_since) + " " + date[2] + " " + monthName + ", " + date[0],
				context.getString(R.string.notification_total) + ": " + totalValue + " MB",
				context.getString(R.string.today) + ": " + todayValue + " MB" };
	}

}
