package com.zaldeRia.gui;

import android.content.Context;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.interfaces.IEntity;

/**
 * Bar showing today's mobile traffic, the data left in the plan and that remainder as a progress
 * bar.
 */
public class NotificationBarElapsedTodayProgressFactory extends ZaldeRiaNotification {

	public NotificationBarElapsedTodayProgressFactory(Context context) {
		super(context);
	}

	@Override
	void buildNotificationBar() {
		IEntity mobile = DataContext.getInstance(context).getMobileEntity();
		buildBar(context.getString(R.string.today), format(mobile.getDayTraffic()), "",
				context.getString(R.string.elapsed) + ": ", format(mobile.getElapsedTransfer()), "", "");
		showRemainingProgress();
	}
}
