package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * Wi-Fi traffic of today and of this month, and the Wi-Fi total, 1x1.
 */
public class StyleDayMonthWIFI11 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	public StyleDayMonthWIFI11(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, false, 0.5f, "W");
	}

}
