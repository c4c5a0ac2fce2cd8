package com.zaldeRia.gui;

import android.content.Context;

import com.zaldeRia.base.DataContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The account bar for the calendar month: since the first day of this month, the carrier, and
 * month and today traffic in MB.
 */
public class NotificationBarCalendarFactory extends NotificationBarAccountFactory {

	public NotificationBarCalendarFactory(Context context) {
		super(context);
	}

	@Override
	String periodStart() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Override
	long periodTraffic() {
		return DataContext.getInstance(context).getMobileEntity().getCalendarMonthTransfer();
	}
}
