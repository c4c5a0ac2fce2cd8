/*
 * Shows the rows of StyleAccountGSMPeriod12 in a 1x1 widget, passing a size of 0.5 where the 1x2
 * form passes 1.
 */
package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * The figures of StyleAccountGSMPeriod12, 1x1.
 */
public class StyleAccountGSM11 extends StyleAccountGSMPeriod12 implements IWidgetLayout {

	public StyleAccountGSM11(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, 0.5f);
	}

}
