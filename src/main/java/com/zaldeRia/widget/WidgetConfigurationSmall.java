/*
 * Sets up configuration for the small widget. It fills widgetStyle from widget_types_small when
 * ServiceStub.aktywowano(this) is false, or from widget_types_small_full otherwise. Both
 * widgetStyle and the WIDGET_NAME entry are set before super.onCreate runs, with a new Bundle
 * created when none is passed.
 */
package com.zaldeRia.widget;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.zaldeRia.R;
import com.zaldeRia.service.ServiceStub;

public class WidgetConfigurationSmall extends WidgetConfigurationBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		if(!ServiceStub.aktywowano(this)) {
			widgetStyle = ArrayAdapter.createFromResource(this,
					R.array.widget_types_small,
					android.R.layout.simple_spinner_item);	
		} else {
			widgetStyle = ArrayAdapter.createFromResource(this,
					R.array.widget_types_small_full,
					android.R.layout.simple_spinner_item);
		}

		if(savedInstanceState == null) {
			savedInstanceState = new Bundle();
		}
		
		savedInstanceState.putString(WIDGET_NAME, "WidgetConfigurationSmall");

		super.onCreate(savedInstanceState);
	}	

}
