package com.zaldeRia.gui;

import android.content.Context;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;

/**
 * Bar showing the data left in the mobile plan and the days until the plan ends.
 */
public class NotificationBarElapsedFactory extends ZaldeRiaNotification {

	public NotificationBarElapsedFactory(Context context) {
		super(context);
	}

	@Override
	void buildNotificationBar() {
		buildBar(context.getString(R.string.elapsed), format(DataContext.getInstance(context).getMobileEntity().getElapsedTransfer()), "",
				context.getString(R.string.notification_text_date) + " ", daysLeft() + " " + context.getString(R.string.notification_days), "", "");
	}
}
