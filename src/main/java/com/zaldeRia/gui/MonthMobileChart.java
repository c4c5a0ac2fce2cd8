package com.zaldeRia.gui;

import android.content.Context;

import com.zaldeRia.R;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;

import java.text.SimpleDateFormat;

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

	/**
	 * A month's period starts on its first day.
	 */
	@Override
	String periodStart() {
		return new SimpleDateFormat("yyyy-MM-dd").format(MathUtils.getFirstDayInMonth());
	}
}
