/*
 * Builds the mobile notification bar: the mobile network's name as its title, then today's and the
 * calendar month's mobile traffic, both formatted and read from DataContext's mobile entity.
 */
package com.zaldeRia.gui;

import android.content.Context;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.interfaces.IEntity;

/**
 * Bar showing mobile traffic of today and of the calendar month.
 */
public class NotificationBarGSMFactory extends ZaldeRiaNotification {

	public NotificationBarGSMFactory(Context context) {
		super(context);
	}

	@Override
	void buildNotificationBar() {
		IEntity mobile = DataContext.getInstance(context).getMobileEntity();
		// The two empty strings leave the title without a figure, and the ", " after today's value
		// sets it apart from the month pair.
		buildBar(context.getString(R.string.mobile_network), "", "",
				context.getString(R.string.today) + ": ", format(mobile.getDayTraffic()) + ", ",
				context.getString(R.string.month) + ": ", format(mobile.getCalendarMonthTransfer()));
	}
}
