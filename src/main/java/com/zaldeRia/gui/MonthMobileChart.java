package com.zaldeRia.gui;

import android.content.Context;

import com.zaldeRia.R;
import com.zaldeRia.service.ServiceStub;

/**
 * The billing chart over calendar months: this month beside the month before, from
 * requestMonthMobile, whose collection has requestPeriodBilling's layout.
 */
public class MonthMobileChart extends PeriodBillingChart {

	public MonthMobileChart(boolean isPreview, Context ctx) {
		super(isPreview, ctx, R.string.month, R.string.statistics_month_this, R.string.statistics_month_last);
	}

	@Override
	void requestData() {
		setCollection(ServiceStub.requestMonthMobile(context));
	}
}
