/*
 * Sets up configuration for the regular widget. It fills widgetStyle from widget_types_demo when
 * ServiceStub.aktywowano(this) is false, or from widget_types otherwise. It then stores this
 * screen's name under WIDGET_NAME, creating a Bundle if none was passed, before calling
 * super.onCreate.
 */
package com.zaldeRia.widget;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.zaldeRia.R;
import com.zaldeRia.service.ServiceStub;

public class WidgetConfiguration extends WidgetConfigurationBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(!ServiceStub.aktywowano(this)) {
			widgetStyle = ArrayAdapter.createFromResource(this,
					R.array.widget_types_demo,
					android.R.layout.simple_spinner_item);	
		} else {
			widgetStyle = ArrayAdapter.createFromResource(this,
					R.array.widget_types,
					android.R.layout.simple_spinner_item);
		}
		
		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		savedInstanceState.putString(WIDGET_NAME, "WidgetConfiguration");

		super.onCreate(savedInstanceState);
	}	

}
