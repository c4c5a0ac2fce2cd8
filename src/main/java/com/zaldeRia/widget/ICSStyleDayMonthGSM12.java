package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * The mobile twin of ICSStyleDayMonthWIFI12: today, this month and the total, parted by lines.
 */
public class ICSStyleDayMonthGSM12 extends ICSStyleDayMonthWIFI12 implements IWidgetLayout {

	public ICSStyleDayMonthGSM12(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, true, 1, "M");
	}

}
