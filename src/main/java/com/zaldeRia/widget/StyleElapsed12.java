package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;

/**
 * The mobile transfer left and the days left in the period, as StyleElapsedGSM11 draws them, 1x2.
 */
public class StyleElapsed12 extends StyleElapsedGSM11 implements IWidgetLayout {

	public StyleElapsed12(Context context, WidgetUnit widgetUnit) {
		super(context, widgetUnit, 2);
	}

}
