package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.util.MathUtils;

import java.util.Calendar;

/**
 * Bar layout showing the account-period start, the carrier, and period and today traffic in MB.
 */
public class NotificationBarAccountFactory extends ZaldeRiaNotification {

	public NotificationBarAccountFactory(Context context) {
		super(context);
	}

	/**
	 * Sets contentView and icon, which showInNotification() reads right after this returns.
	 */
	@Override
	void buildNotificationBar() {
		String fromPeriod = context.getApplicationContext().getString(R.string.m_date_period_since) + " ";
		String day, month = "", year;
		String p = DataContext.getInstance(context).getMobileDateAccountPeriod();
		String aDate = "";
		// p is split at its first and last '-' into year, month and day. It needs at least two
		// dashes, or substring throws.
		if (p.length() > 0) {
			day = p.substring(p.lastIndexOf("-") + 1, p.length());
			month = p.substring(p.indexOf("-") + 1, p.lastIndexOf("-"));
			year = p.substring(0, p.indexOf("-"));
		} else {
			// An empty period falls back to the first day of the current month.
			Calendar c = Calendar.getInstance();
			day = "01";
			// Calendar.MONTH is zero-based, the switch below expects 1..12
			month = String.valueOf(c.get(Calendar.MONTH) + 1);
			year = String.valueOf(c.get(Calendar.YEAR));
		}

		// parseInt accepts a zero-padded month such as "03"; non-numeric text throws.
		switch (Integer.parseInt(month)) {
		case 1:
			month = context.getApplicationContext().getString(R.string.month_01);
			break;
		case 2:
			month = context.getApplicationContext().getString(R.string.month_02);
			break;
		case 3:
			month = context.getApplicationContext().getString(R.string.month_03);
			break;
		case 4:
			month = context.getApplicationContext().getString(R.string.month_04);
			break;
		case 5:
			month = context.getApplicationContext().getString(R.string.month_05);
			break;
		case 6:
			month = context.getApplicationContext().getString(R.string.month_06);
			break;
		case 7:
			month = context.getApplicationContext().getString(R.string.month_07);
			break;
		case 8:
			month = context.getApplicationContext().getString(R.string.month_08);
			break;
		case 9:
			month = context.getApplicationContext().getString(R.string.month_09);
			break;
		case 10:
			month = context.getApplicationContext().getString(R.string.month_10);
			break;
		case 11:
			month = context.getApplicationContext().getString(R.string.month_11);
			break;
		case 12:
			month = context.getApplicationContext().getString(R.string.month_12);
			break;
		// Out-of-range numbers keep the numeric month text.
		default:

			break;
		}

		aDate = day + " " + month;

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = tm.getNetworkOperatorName();
		String operator = "";
		if (networkOperator != null) {
			
			// The carrier is shown only for names of up to 10 characters on non-CDMA phones.
			if(networkOperator.length() <= 10 && tm.getPhoneType()!=TelephonyManager.PHONE_TYPE_CDMA) {
			 operator =  " (" + networkOperator.toUpperCase() + ")";
			}
			else {
				operator = "";
			}
		}else {
			operator = "";
		}
		
		
		
		double totalValue = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getAccountPeriodMonth());
		double todayValue = MathUtils.roundToMB(DataContext.getInstance(context).getMobileEntity().getDayTraffic());

		icon = R.drawable.appicon_small;
		contentView = new RemoteViews(context.getPackageName(), R.layout.notification_account);
        // Below API 11 the colors are set explicitly for a light background.
        if(Build.VERSION.SDK_INT  < 11) {
        	this.contentView.setInt(R.id.notifaccount, "setBackgroundColor", Color.rgb(215, 215, 215));
        	this.contentView.setInt(R.id.textdatamain, "setTextColor", Color.rgb(0, 0, 0));
            this.contentView.setInt(R.id.carrier, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.valuepercent, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.days, "setTextColor", Color.rgb(60, 60, 60));
        }
       
        contentView.setTextViewText(R.id.fromperiod, context.getApplicationContext().getString(R.string.m_date_period_since));
		contentView.setTextViewText(R.id.textdatamain, aDate + ", " + year);
		contentView.setTextViewText(R.id.carrier, operator);
		contentView.setTextViewText(R.id.textdata, context.getApplicationContext().getString(R.string.notification_total) + ": ");
		contentView.setTextViewText(R.id.valuedata,  String.valueOf(totalValue) + " MB, ");
		contentView.setTextViewText(R.id.valuepercent, context.getApplicationContext().getString(R.string.today) +": " );
		contentView.setTextViewText(R.id.days, String.valueOf(todayValue) + " MB");
	}
}
