/*
 * Builds rows of an app list where each row has an icon, a name and a check box bound to the
 * Application's excluded flag. Ticking or clearing the box calls setExcluded on the item shown in
 * that row, so the adapter's items hold the user's choices.
 */
package com.zaldeRia.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeRia.R;
import com.zaldeRia.util.ResolutionUtils;

public class MyCustomExcludedAdapter extends ArrayAdapter<Object> {

	int width = 0;
	Bitmap bm;
	int pos;

	public MyCustomExcludedAdapter(Context context, int textViewResourceId,
			Object[] objects, int pos) {
		super(context, textViewResourceId, objects);
		width = ResolutionUtils.getWidth(context);
		this.pos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = ((Activity) this.getContext())
					.getLayoutInflater();
			convertView = inflater.inflate(R.layout.applistexcitem, parent,
					false);
		}
		// Final so the check box listener below can capture this row's item.
		final Application application = (com.zaldeRia.base.Application) getItem(position);
		if (application != null) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.appIcon);
			if(application.getIcon()!=null)
				imageView.setImageBitmap(application.getIcon());
			else
				imageView.setImageDrawable(null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.appName);
			textView.setText(application
					.getName());
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			// The listener is replaced before setChecked. On a recycled row the old listener still
			// points at the previous app, so calling setChecked first would write this row's state
			// into that app.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					application.setExcluded(isChecked);
					
				}
			});
			checkBox.setChecked(application.isExcluded);

		}

		return convertView;

	}

}
