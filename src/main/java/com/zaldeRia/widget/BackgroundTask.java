package com.zaldeRia.widget;

import android.content.Context;

import com.zaldeRia.base.Entity;

/**
 * Base of the widget styles: the context they draw with and the figures they draw, which is what
 * ServiceStub.requestWidgetData answers ({wireless, mobile}).
 */
public abstract class BackgroundTask {

	protected Context context;
	protected Entity[] entity;

}
