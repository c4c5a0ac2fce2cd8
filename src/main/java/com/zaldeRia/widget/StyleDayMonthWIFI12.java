package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * Wi-Fi traffic of today and of this month, and the Wi-Fi total, 1x2, without the ICS lines.
 */
public class StyleDayMonthWIFI12 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	public StyleDayMonthWIFI12(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, false, 1, "W");
	}

}
