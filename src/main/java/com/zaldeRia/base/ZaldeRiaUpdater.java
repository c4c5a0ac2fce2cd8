package com.zaldeRia.base;

import android.content.Context;

import com.zaldeRia.interfaces.IObserver;

/**
 * Observer that keeps the mobile data plan: on each update a plan that is used up or has expired
 * is refilled for the next period when the automatic plan is on, otherwise it is reset.
 */
public class ZaldeRiaUpdater implements IObserver {

	private Context context;

	public ZaldeRiaUpdater(Context context) {
		this.context = context;
	}

	/**
	 * Both resets act only when the remaining transfer is 0 or less or the plan has expired, so
	 * the choice between them is all that is made here.
	 */
	@Override
	public void update(Context... contexts) {
		PlanConfiguration plan = new PlanMobileConfigurationImpl(context);
		if (plan.checkAutoPlanEnabled())
			plan.resetPlanWithNewDate();
		else
			plan.resetPlan();
	}

	@Override
	public void shutdownObserver() {
	}
}
