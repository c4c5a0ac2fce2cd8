/*
 * Builds each row of an app traffic list: for the Application at a position it shows the icon, the
 * name, mobile and wireless totals, received and sent amounts for each, a percent label and a
 * progress bar. Column widths are fixed fractions of the width read once from ResolutionUtils in
 * the constructor. Each byte count goes through MathUtils.roundedCalculatedEntity to get a value
 * and unit for display. Rows are recycled, so getView rewrites every view it touches on each call.
 */
package com.zaldeRia.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldeRia.R;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.ResolutionUtils;

public class MyCustomAdapter extends ArrayAdapter<Object> {

	/**
	 * Read once at construction; getView sizes columns as fractions of it. For example, 1080 gives
	 * 324 for the 30% columns, 216 for the 20% ones and 432 for the bar, after truncation to int.
	 */
	int width = 0;
	Bitmap bm;
	int pos;

	public MyCustomAdapter(Context context, int textViewResourceId,
			Object[] objects, int pos) {
		super(context, textViewResourceId, objects);
		width = ResolutionUtils.getWidth(context);
		this.pos = pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflates applistitem only when there is no recycled row to reuse; the context must be an
		// Activity, or the cast throws ClassCastException.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) this.getContext())
					.getLayoutInflater();
			convertView = inflater.inflate(R.layout.applistitem, parent, false);
		}
		// Items are held as Object, so every item must be an Application; a null item returns the
		// row untouched.
		Application application = (com.zaldeRia.base.Application) getItem(position);
		if (application != null) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.appIcon);
			// Clearing the image matters on a recycled row, which would otherwise keep the
			// previous app's icon.
			if(application.getIcon()!=null)
				imageView.setImageBitmap(application.getIcon());
			else
				imageView.setImageDrawable(null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.appName);
			textView.setText(application.getName());

				textView = (TextView) convertView
						.findViewById(R.id.totalMobile);
				textView.getLayoutParams().width = (int)(0.30*width);
				// The total is the sum of received and sent mobile bytes, rounded into a value
				// with its unit.
				CalculatedEntity totalMobile = MathUtils
						.roundedCalculatedEntity(application
								.getMobileReceivedTransfer()
								+ application
										.getMobileSentTransfer());
				textView.setText( totalMobile.getValue() + " " + totalMobile.getUnit().getName());

				textView = (TextView) convertView
						.findViewById(R.id.totalWireless);
				textView.getLayoutParams().width = (int)(0.30*width);
				CalculatedEntity totalWireless = MathUtils
						.roundedCalculatedEntity(application
								.getWirelessReceivedTransfer()
								+ application
										.getWirelessSentTransfer());
				
				textView.setText( totalWireless.getValue() + " "
						+ totalWireless.getUnit().getName());

				
				textView = (TextView) convertView
						.findViewById(R.id.appReceiveMobile);
				textView.getLayoutParams().width = (int)(0.20*width);
				CalculatedEntity mobileReceived = MathUtils
						.roundedCalculatedEntity(application
								.getMobileReceivedTransfer());
				textView.setText( mobileReceived.getValue() + " "
						+ mobileReceived.getUnit().getName());

				textView = (TextView) convertView
						.findViewById(R.id.appSentMobile);
				textView.getLayoutParams().width = (int)(0.20*width);
				CalculatedEntity mobileSent = MathUtils
						.roundedCalculatedEntity(application
								.getMobileSentTransfer());
				textView.setText(mobileSent.getValue() + " "
						+ mobileSent.getUnit().getName());

				textView = (TextView) convertView
						.findViewById(R.id.appReceiveWireless);
				textView.getLayoutParams().width = (int)(0.20*width);
				CalculatedEntity wirelessReceived = MathUtils
						.roundedCalculatedEntity(application
								.getWirelessReceivedTransfer());
				textView.setText( wirelessReceived.getValue() + " "
						+ wirelessReceived.getUnit().getName());

				textView = (TextView) convertView
						.findViewById(R.id.appSentWireless);
				textView.getLayoutParams().width = (int)(0.20*width);
				CalculatedEntity wirelessSent = MathUtils
						.roundedCalculatedEntity(application
								.getWirelessSentTransfer());
				textView.setText( wirelessSent.getValue() + " "
						+ wirelessSent.getUnit().getName());

				// Rounded total over all traffic, shown in the apptotal label below.
				CalculatedEntity total = MathUtils
						.roundedCalculatedEntity(application
								.getTotal());
				
				textView = (TextView) convertView
						.findViewById(R.id.appPercent);
				// progress starts as the item's percent, and only the below-1% branch changes it.
				// For example, percent 0 with total 500 shows "<1%" and draws 2 of 100, while
				// percent 0 with total 0 shows "0%".
				int progress = application.getProgressPercent();
				if(application.getProgressPercent()>0)
					textView.setText( application.getProgressPercent() +"%");
				else if(application.getTotal()>0)
				{
					// show a small visible progress for apps with traffic below 1%
					textView.setText( "<1%");
					// Only the progress bar below draws at 2; the item keeps its percent.
					progress = 2;
				}
				else
					textView.setText( application.getProgressPercent() +"%");
				
				textView = (TextView) convertView
						.findViewById(R.id.apptotal);
				textView.setText( getContext().getString(R.string.notification_total) +": " + total.getValue() + " "
						+ total.getUnit().getName());
				
				ProgressBar progressBarApps = (ProgressBar) convertView
						.findViewById(R.id.progressBarApps);
				// Max is 100, so the progress value reads directly as a percent.
				progressBarApps.setMax(100);
				progressBarApps.getLayoutParams().width = (int)(0.4*width);
				progressBarApps.setProgress(progress);
		}

		return convertView;

	}

}
