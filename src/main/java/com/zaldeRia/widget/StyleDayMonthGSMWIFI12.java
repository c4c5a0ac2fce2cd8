package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * Today, this month and the total of both networks, 1x2: a mobile pane beside a Wi-Fi one.
 */
public class StyleDayMonthGSMWIFI12 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	public StyleDayMonthGSMWIFI12(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, false, 0.5f, "M", "W");
	}

}
