package com.zaldeRia.gui;

import android.content.Context;

/**
 * The elapsed bar with the data left also drawn as a progress bar of the plan.
 */
public class NotificationBarElapsedProgressFactory extends NotificationBarElapsedFactory {

	public NotificationBarElapsedProgressFactory(Context context) {
		super(context);
	}

	@Override
	void buildNotificationBar() {
		super.buildNotificationBar();
		showRemainingProgress();
	}
}
