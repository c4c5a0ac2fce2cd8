package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * Mobile traffic of today and of this month, and the mobile total, 1x1.
 */
public class StyleDayMonthGSM11 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	public StyleDayMonthGSM11(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, false, 0.5f, "M");
	}

}
