/*
 * Shows one app's traffic for today and for the week in a popup titled with the app's name. It
 * reads raw long totals and the name from the launching intent, and rounds each total through
 * MathUtils into a value and a unit.
 */
package com.zaldeRia.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.util.MathUtils;

public class PopupApps extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		final Intent intent = getIntent();

		// The cast yields null if the "today" or "week" extra is absent, and unboxing that null
		// into a long throws.
		final long todayData = (Long) intent.getSerializableExtra("today");
		final long weekData = (Long) intent.getSerializableExtra("week");
		final String name = (String) intent.getSerializableExtra("name");
		setTitle(name);
		setContentView(R.layout.popupapps);

		final CalculatedEntity todayValue = MathUtils.roundedCalculatedEntity(todayData);
		final CalculatedEntity weekValue = MathUtils.roundedCalculatedEntity(weekData);

		final TextView today = (TextView) findViewById(R.id.todaydata);
		final TextView week = (TextView) findViewById(R.id.weekdata);

		// Each line reads as the rounded value, a space, then the unit's name.
		today.setText(todayValue.getValue().toString() + " " + todayValue.getUnit().getName());
		week.setText(weekValue.getValue().toString() + " " + weekValue.getUnit().getName());
		super.onCreate(savedInstanceState);
	}
}
