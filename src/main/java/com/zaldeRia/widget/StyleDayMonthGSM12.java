package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * Mobile traffic of today and of this month, and the mobile total, 1x2, without the ICS lines.
 */
public class StyleDayMonthGSM12 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	public StyleDayMonthGSM12(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, false, 1, "M");
	}

}
