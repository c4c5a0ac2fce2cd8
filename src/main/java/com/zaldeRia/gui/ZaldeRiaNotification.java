/*
 * Base for the app's notifications and an observer. update() decides whether to post or cancel the
 * ongoing usage bar, and it runs the one-shot alarms for a data threshold, an end date, no data
 * left, the daily limit and an expired trial. The constructor keeps the application context in a
 * static field, gets the NotificationManager, opens Preference, creates the channel on API 26 and
 * above, then calls update() at once. Posting the bar calls the subclass's buildNotificationBar(),
 * which must fill contentView through buildBar() before showInNotification() adds the icon and
 * posts it. The alarms keep "Y"/"N" flags and timestamps in Preference so they fire once rather
 * than on every update.
 */
package com.zaldeRia.gui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.interfaces.IObserver;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.NetworkStatus;
import com.zaldeRia.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class ZaldeRiaNotification implements IObserver {

	/**
	 * Shared by every instance. Each constructor overwrites it, and always with the application
	 * context rather than the caller's.
	 */
	protected static Context context;

	public ZaldeRiaNotification(Context context) {
		this.context = context.getApplicationContext();
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.preference = new Preference(context);
		// The channel has to exist before update() below, since the API 26+ builders post to
		// NOTIFICATION_CHANNEL_ID.
		initNotificationChannel();
		// update() runs inside the constructor, so a subclass's buildNotificationBar() can run
		// before the subclass's own constructor body and field initializers.
		update();
	}

	/**
	 * Set by buildBar(). icon is read only by the pre-API-16 path, while contentView is read by
	 * every path of showInNotification().
	 */
	protected int icon;
	protected RemoteViews contentView;
	/**
	 * Static, so they outlive a single instance. The bar is cancelled whether or not this process
	 * built it, as an earlier process may have shown it.
	 */
	private static Notification applicationNotification, dataExceedNotification, dataExceedNotifInterval;

	/**
	 * Notification ids. The special-time and no-data alarms both post under
	 * NOTIFICATION_DATA_EXCEED, so whichever fires later replaces the other. Each id is also
	 * copied into the notification's number field.
	 */
	private static final int NOTIFICATION_APPLICATION = 1, NOTIFICATION_DATA_EXCEED = 2, NOTIFICATION_DATA_EXCEED_INTERVAL = 3, NOTIFICATION_TRIAL_VERSION=4;
	private NotificationManager notificationManager;
	protected Preference preference;
    /**
     * Channel id created in initNotificationChannel() and passed to every API 26+ builder, so all
     * of them share that channel's settings.
     */
    String NOTIFICATION_CHANNEL_ID = "mc_ch_id_02";

	/**
	 * Posts the bar under NOTIFICATION_APPLICATION, replacing any earlier bar with that id. Every
	 * path sets FLAG_NO_CLEAR and FLAG_ONGOING_EVENT after building, so the bar cannot be swiped
	 * away, and a tap opens the ZaldeRia activity.
	 */
	private void showInNotification() {

		// Must run first: the subclass builds contentView here, and the lines below read it.
		this.buildNotificationBar();

		// Set after buildNotificationBar() because buildBar() replaces contentView with a fresh
		// RemoteViews each time.
		contentView.setImageViewResource(R.id.image, R.drawable.appicon);
		if (Build.VERSION.SDK_INT < 16) {
			// Before API 16 the notification comes from the old constructor, and contentView is
			// assigned to it directly.
			applicationNotification = new Notification(icon, "", System.currentTimeMillis());
			Intent notificationIntent = new Intent(context, ZaldeRia.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			applicationNotification.contentIntent = contentIntent;
			applicationNotification.flags |= Notification.FLAG_NO_CLEAR;
			applicationNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			applicationNotification.tickerText = null;
			applicationNotification.contentView = contentView;
			if (notificationManager != null)
				notificationManager.notify(NOTIFICATION_APPLICATION, applicationNotification);
		} else {
            // API 26+ needs the channel id and adds setOnlyAlertOnce, so reposting the bar on each
            // update does not alert again.
            if ( Build.VERSION.SDK_INT > 25) {
                Intent notificationIntent = new Intent(context, ZaldeRia.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                applicationNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID).setContent(contentView).setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.appicon).setContentIntent(contentIntent).build();
                applicationNotification.flags |= Notification.FLAG_NO_CLEAR;
                applicationNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                applicationNotification.tickerText = null;
                if (notificationManager != null)
                    notificationManager.notify(NOTIFICATION_APPLICATION, applicationNotification);
            }
            else {
                // API 16 to 25 use the builder without a channel.
                Intent notificationIntent = new Intent(context, ZaldeRia.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                applicationNotification = new Notification.Builder(context).setContent(contentView)
                        .setSmallIcon(R.drawable.appicon).setContentIntent(contentIntent).build();
                applicationNotification.flags |= Notification.FLAG_NO_CLEAR;
                applicationNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                applicationNotification.tickerText = null;
                if (notificationManager != null)
                    notificationManager.notify(NOTIFICATION_APPLICATION, applicationNotification);
            }
		}
	}

	abstract void buildNotificationBar();

	/**
	 * Every bar uses the notification_account layout: a title row (fromperiod, textdatamain,
	 * carrier) and a figures row (textdata, valuedata, valuepercent, days). Sets contentView and
	 * icon for showInNotification().
	 */
	void buildBar(String fromPeriod, String dataMain, String carrier, String data, String value, String percent, String days) {
		icon = R.drawable.appicon_small;
		// A new RemoteViews per call means nothing from a previous build, such as a visible
		// progress bar, carries over.
		contentView = new RemoteViews(context.getPackageName(), R.layout.notification_account);
        // Below API 11 the background and text colours are set explicitly instead of being left to
        // the layout.
        if(Build.VERSION.SDK_INT  < 11) {
        	this.contentView.setInt(R.id.notifaccount, "setBackgroundColor", Color.rgb(215, 215, 215));
        	this.contentView.setInt(R.id.textdatamain, "setTextColor", Color.rgb(0, 0, 0));
            this.contentView.setInt(R.id.carrier, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.textdata, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.valuedata, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.valuepercent, "setTextColor", Color.rgb(60, 60, 60));
            this.contentView.setInt(R.id.days, "setTextColor", Color.rgb(60, 60, 60));
        }
       
        // Each argument goes to one view in order; callers may put any text in any slot.
        contentView.setTextViewText(R.id.fromperiod, fromPeriod);
		contentView.setTextViewText(R.id.textdatamain, dataMain);
		contentView.setTextViewText(R.id.carrier, carrier);
		contentView.setTextViewText(R.id.textdata, data);
		contentView.setTextViewText(R.id.valuedata, value);
		contentView.setTextViewText(R.id.valuepercent, percent);
		contentView.setTextViewText(R.id.days, days);
	}

	/**
	 * Shows the bar's progress with the remaining plan as a share of the original plan amount.
	 */
	void showRemainingProgress() {
		long original = DataContext.getInstance(context).getMobileOriginalElapsedTransfer();
		long left = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
		// Must follow buildBar(), as it writes into the current contentView.
		contentView.setViewVisibility(R.id.progressdata, View.VISIBLE);
		// Example: an original of 2000 with 500 left gives 500*100/2000 = 25. Multiplying before
		// dividing keeps the percent from truncating to 0, and an original of 0 or less shows 0
		// instead of dividing by zero.
		contentView.setProgressBar(R.id.progressdata, 100, original > 0 ? (int) (left * 100 / original) : 0, false);
	}

	/**
	 * Rounded value and unit, as the main screen shows them.
	 */
	String format(long value) {
		// Joins the rounded value and its unit name with one space.
		CalculatedEntity calculated = MathUtils.roundedCalculatedEntity(value);
		return calculated.getValue() + " " + calculated.getUnit().getName();
	}

	/**
	 * Days until the plan ends, counted as the alarms count them.
	 */
	int daysLeft() {
		// Needs DataContext to return a non-null end date, as getTime() is called on it.
		Date expDate = DataContext.getInstance(this.context).getMobileParsedDateElapsedTransfer();
		Date today = new Date();
		int days = 0;
		// The long division drops any part day before Math.round, and +1 counts the current day.
		// For example, 36 hours left gives 1 + 1 = 2, and one millisecond gives 0 + 1 = 1. An end
		// now or in the past gives 0.
		if (expDate.getTime() - today.getTime() > 0)
			days = Math.round((expDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24)) + 1;
		return days;
	}

	/**
	 * Cancels only the bar; alarm notifications stay.
	 */
	private void hideInNotification() {
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_APPLICATION);
		}
	}

	@Override
	public void update(Context... contexts) {

        // KIiN picks the bar mode. 0 hides it; 1 shows it always, 2 when mobile or wireless is
        // enabled, 3 only with mobile and 4 only with wireless. Any other positive value hides it.
        int typeKeyInNotifAccBar = preference.readInt("KIiN");

        // When aktywowano is true, the special-time alarm is checked first and the mode follows
        // network state. Otherwise any positive mode shows the bar unconditionally and 0 cancels
        // it.
        if (ServiceStub.aktywowano(this.context)) {
            displayNotificationAlarmAtSpecialTime();
            String networkTypeKeyInNotif = preference.readString("KHIN");
            boolean wirelessEnabled = NetworkStatus.isWirelessEnabled(this.context);
            boolean mobileEnabled = NetworkStatus.isMobileEnabled(this.context);
              if (typeKeyInNotifAccBar > 0) {
                    if (
                    (typeKeyInNotifAccBar == 1)
                            || (typeKeyInNotifAccBar == 2 && (mobileEnabled || wirelessEnabled ))
                            || (typeKeyInNotifAccBar == 3 && mobileEnabled)
                            || (typeKeyInNotifAccBar == 4 && wirelessEnabled)
                       ) {
                       showInNotification();
                   } else if (typeKeyInNotifAccBar == -1
                         && ((networkTypeKeyInNotif.compareTo("Y")==0) && (wirelessEnabled || mobileEnabled )
                         || networkTypeKeyInNotif.compareTo("Y")!=0)
                         ) {
                       showInNotification();
                   } else {
                      hideInNotification();
                   }
                }
                else if (typeKeyInNotifAccBar == 0) {
                    hideInNotification();
                }

            } else {
                if (typeKeyInNotifAccBar > 0) {
                    showInNotification();
                }
                else if( typeKeyInNotifAccBar == 0) {
                    if (notificationManager != null) {
                        notificationManager.cancel(NOTIFICATION_APPLICATION);
                    }
                }
        }

        String aspDate = preference.readString("ASP");
        String aspNoDataRuleOnOFF = preference.readString("AWN");
        // When aktywowano is true, the no-data alarm runs only if AWN is "Y"; when it is false,
        // the alarm runs unless ASP is "Y".
        if (ServiceStub.aktywowano(this.context) && aspNoDataRuleOnOFF.equals("Y")) {
            displayNotificationAlarmWhenNoData();
        }
        else if (!ServiceStub.aktywowano(this.context) && aspDate.compareTo("Y")!=0) {
            displayNotificationAlarmWhenNoData();
        }

        // The daily-limit alarm runs only when aktywowano is true and KAWI is "Y".
        String isAlarmDatainIntervalOnOFF = preference.readString("KAWI");
        if (ServiceStub.aktywowano(this.context) && isAlarmDatainIntervalOnOFF.equals("Y")) {
                displayIntervalDataExceedNotification();
        }

        // Only in the trial package. KETN is written before posting, so the expiry notice appears
        // once and later updates skip it.
        if (this.context.getApplicationContext().getPackageName().equals("com.zaldeRiaTrial")) {
            String trialExpired = preference.readString("KETN");
            if (!ServiceStub.aktywowano(this.context) && trialExpired.equals("")) {
                preference.writeString("KETN", "Y");
                trialVersionExpiredNotification();
            }
        }
    }

	/**
	 * Posts a fixed-text notice under NOTIFICATION_TRIAL_VERSION, carrying both FLAG_AUTO_CANCEL
	 * and FLAG_ONGOING_EVENT. The API 26+ path also tints it with setColor and alerts only once.
	 */
	public void trialVersionExpiredNotification() {
        if (Build.VERSION.SDK_INT > 25) {
            Intent notificationIntent = new Intent(context, ZaldeRia.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            Notification trialNotification  = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("Trial version expired !!!")
                    .setContentText("You can buy Pro version on Google Play").setOnlyAlertOnce(true)
                    .setSmallIcon(R.drawable.appicon).setContentIntent(contentIntent)
                    .setColor(Color.parseColor("#08131A")).build();
            trialNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            trialNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            trialNotification.number = NOTIFICATION_TRIAL_VERSION;
            trialNotification.tickerText = context.getString(R.string.notification_title);
            notificationManager.notify(NOTIFICATION_TRIAL_VERSION, trialNotification);
        }
        else {
            Intent notificationIntent = new Intent(context, ZaldeRia.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            Notification trialNotification = new Notification.Builder(context).setContentTitle("Trial version expired !!!").setContentText("You can buy Pro version on Google Play")
                    .setSmallIcon(R.drawable.appicon).setContentIntent(contentIntent).build();
            trialNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            trialNotification.flags |= Notification.FLAG_ONGOING_EVENT;
            trialNotification.number = NOTIFICATION_TRIAL_VERSION;
            trialNotification.tickerText = context.getString(R.string.notification_title);
            notificationManager.notify(NOTIFICATION_TRIAL_VERSION, trialNotification);
        }
    }

	/**
	 * Warns at most once per calendar day when today's mobile traffic reaches the KIST limit. KIN
	 * acts as a two-step switch and KILD as a cutoff time. A KIST of 0 or less disables the alarm.
	 */
	public void displayIntervalDataExceedNotification() {

		int dataDailyLimit = preference.readInt("KIST");

		if (dataDailyLimit <= 0)
			return;
		long elapsedData = DataContext.getInstance(this.context).getMobileEntity().getElapsedTransfer();
		long lastInteWarnDateTime = preference.readLong("KILD");
		Date lastInteWarnDate = new Date(lastInteWarnDateTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date lastWarnDday = null;

		try {
			// Formatting then parsing with yyyy-MM-dd truncates KILD to midnight of its day in the
			// default time zone, so the checks below compare against the start of that day. If
			// parsing fails, the cutoff is this time yesterday.
			String lastINteWarnDate = formatter.format(lastInteWarnDate);
			lastWarnDday = formatter.parse(lastINteWarnDate);
		} catch (ParseException e) {
			Calendar cIntDate = Calendar.getInstance();
			cIntDate.setTime(new Date());
			cIntDate.add(Calendar.DATE, -1);
			lastWarnDday = cIntDate.getTime();
		}

		String isAlarmEnable = preference.readString("KIN");

		// Arming step: with KIN "Y" or empty and the cutoff passed, KIN turns to "N", KILD to now
		// and KILT to the remaining transfer; nothing is posted.
		if (elapsedData > 0 && (isAlarmEnable.equals("Y") || isAlarmEnable.equals("")) && Calendar.getInstance().getTimeInMillis() > lastWarnDday.getTime()) {
			preference.writeString("KIN", "N");
			preference.writeLong("KILD", Calendar.getInstance().getTimeInMillis());
			preference.writeLong("KILT", DataContext.getInstance(this.context).getMobileEntity().getElapsedTransfer());
		} else

		if (elapsedData > 0 && isAlarmEnable.equals("N") && Calendar.getInstance().getTimeInMillis() > lastWarnDday.getTime() && dataDailyLimit <= DataContext.getInstance(this.context).getMobileEntity().getDayTraffic()) {

			// Firing step: KIN is "N", the cutoff has passed and today's traffic is at or over the
			// limit. Arming on one day sets the cutoff to that day's midnight, so a later update
			// the same day can fire. Firing pushes KILD to tomorrow, so the next arming and firing
			// wait for tomorrow's midnight.
			CalculatedEntity elapsedTransferDataCalc = MathUtils.roundedCalculatedEntity(elapsedData);
			MathUtils.roundedCalculatedEntity(dataDailyLimit);

			// The title shows today's traffic. The text shows the remaining transfer and the days
			// left, counted as in daysLeft().
			CalculatedEntity intervalPreferenceCALC = MathUtils.roundedCalculatedEntity(DataContext.getInstance(this.context).getMobileEntity().getDayTraffic());

			Date today = new Date();
			Date expDate = DataContext.getInstance(this.context).getMobileParsedDateElapsedTransfer();

			String dayTag = context.getString(R.string.notification_days);
			int days = 0;
			if (expDate.getTime() - today.getTime() > 0)
				days = Math.round((expDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24)) + 1;

			String title = context.getString(R.string.used) + " (" + context.getString(R.string.today) + "): " + intervalPreferenceCALC.getValue() + " " + intervalPreferenceCALC.getUnit().getName();

			String text = context.getString(R.string.elapsed_data) + " " + elapsedTransferDataCalc.getValue() + " " + elapsedTransferDataCalc.getUnit().getName() + ", " + days + " " + dayTag;
            if ( Build.VERSION.SDK_INT > 25) {
                Intent dailyIntentNFC = new Intent(context, ZaldeRia.class);
                PendingIntent dailyContentIntentNFC = PendingIntent.getActivity(context, 0, dailyIntentNFC, 0);
                dataExceedNotifInterval = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(title).setContentText(text).setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.appicon).setContentIntent(dailyContentIntentNFC).build();
                dataExceedNotifInterval.flags |= Notification.FLAG_AUTO_CANCEL;
                dataExceedNotifInterval.number = NOTIFICATION_DATA_EXCEED_INTERVAL;
                dataExceedNotifInterval.tickerText = context.getString(R.string.notification_title);
                notificationManager.notify(NOTIFICATION_DATA_EXCEED_INTERVAL, dataExceedNotifInterval);
            }
            else {
                Intent dailyIntent = new Intent(context, ZaldeRia.class);
                PendingIntent dailyContentIntent = PendingIntent.getActivity(context, 0, dailyIntent, 0);
                dataExceedNotifInterval = new Notification.Builder(context).setContentTitle(title).setContentText(text).setSmallIcon(R.drawable.appicon).setContentIntent(dailyContentIntent).build();
                dataExceedNotifInterval.flags |= Notification.FLAG_AUTO_CANCEL;
                dataExceedNotifInterval.number = NOTIFICATION_DATA_EXCEED_INTERVAL;
                dataExceedNotifInterval.tickerText = context.getString(R.string.notification_title);
                notificationManager.notify(NOTIFICATION_DATA_EXCEED_INTERVAL, dataExceedNotifInterval);
            }

			Calendar cIntDate = Calendar.getInstance();
			// A day ahead of now, so after truncation the cutoff becomes tomorrow's midnight.
			cIntDate.add(Calendar.DAY_OF_YEAR, 1);

			preference.writeLong("KILD", cIntDate.getTimeInMillis());
			// Setting KIN back to "Y" lets the next update past that cutoff re-arm the alarm.
			preference.writeString("KIN", "Y");

			// Vibrates for one second when KEV is "Y"; this is separate from the channel, whose
			// vibration is off.
			if (preference.readString("KEV").equals("Y")) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(1000);
			}
		}
	}

	/**
	 * Warns once when no data is left, or when the period ended over a day ago. MN "Y" means
	 * already shown; unset or "N" means armed. It re-arms to "N" only when data is positive and the
	 * period has not ended.
	 */
	public void displayNotificationAlarmWhenNoData() {

		Date expDate = DataContext.getInstance(this.context).getMobileParsedDateElapsedTransfer();

		String displayNotification = preference.readString("MN");
		Long elapsedData = DataContext.getInstance(this.context).getMobileEntity().getElapsedTransfer();

		// Example: with no data left and MN "N", the else branch posts and sets MN to "Y", and the
		// next update takes this branch and posts nothing. With data left and the end 12 hours
		// past, the day of grace keeps this branch, but MN is not re-armed since the end is no
		// longer ahead.
		if ((elapsedData > 0 && (expDate.getTime() + 1000 * 60 * 60 * 24) >= (new Date()).getTime()) || displayNotification.compareTo("Y") == 0) {
			if (elapsedData > 0 && (expDate.getTime() > (new Date()).getTime()))
				if (displayNotification.compareTo("Y") == 0) {
					preference.writeString("MN", "N");
				}
		}

		else {

			// Written before posting, so the warning counts as shown even if a later step throws.
			preference.writeString("MN", "Y");

			String title = context.getString(R.string.notification_title);
			String msg = context.getString(R.string.notification_text_expired2);

            if ( Build.VERSION.SDK_INT > 25) {
                Intent dailyIntentNFC = new Intent(context, ZaldeRia.class);
                PendingIntent dailyContentIntentNFC = PendingIntent.getActivity(context, 0, dailyIntentNFC, 0);
                // This path sets no content title; the title appears only as ticker text.
                dataExceedNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID).setContentText(msg).setOnlyAlertOnce(true)
                        .setSmallIcon(R.drawable.appicon).setContentIntent(dailyContentIntentNFC).build();
                dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
                dataExceedNotification.tickerText = title;
                notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);
            }
            else {
                Intent dailyIntent = new Intent(context, ZaldeRia.class);
                PendingIntent dailyContentIntent = PendingIntent.getActivity(context, 0, dailyIntent, 0);
                dataExceedNotification = new Notification.Builder(context).setContentTitle(title).setContentText(msg).setSmallIcon(R.drawable.appicon).setContentIntent(dailyContentIntent).build();
                dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
                dataExceedNotification.tickerText = title;
                notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);
            }

			if (preference.readString("KEV").equals("Y")) {
				Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(1000);
			}
		}
	}

	/**
	 * Two one-shot triggers share one warning. The data trigger needs AAST "Y" and the remaining
	 * transfer at or below MNSTD, and is tracked by MNST. The date trigger needs KADC "Y" and the
	 * MENDA time within MNSTP days, and is tracked by MNSTDD.
	 */
	public void displayNotificationAlarmAtSpecialTime() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date expDate = DataContext.getInstance(this.context).getMobileParsedDateElapsedTransfer();
		Date today = new Date();

		int dataSpecialForDisplayNotif = preference.readInt("MNSTD");
		String isAlarmActual = preference.readString("AAST");
		int dayBeforeSpecialDate = preference.readInt("MNSTP");
		String isAlarmAtSpecialDate = preference.readString("KADC");
		String isAlarmFltTypeST = preference.readString("MNST");
        boolean displaySpecialAlarm = false;
		Long elapsedData = DataContext.getInstance(this.context).getMobileEntity().getElapsedTransfer();

		if (isAlarmActual.equals("Y") && elapsedData <= dataSpecialForDisplayNotif && !isAlarmFltTypeST.equals("Y")) {
			preference.writeString("MNST", "Y");
			displaySpecialAlarm = true;
		} else {
			// The data trigger re-arms once the remaining transfer rises above MNSTD again.
			if (isAlarmActual.equals("Y") && elapsedData > dataSpecialForDisplayNotif && isAlarmFltTypeST.equals("Y"))
				preference.writeString("MNST", "N");
		}

		Long endData = preference.readLong("MENDA");
		Calendar cEndDate = Calendar.getInstance();
		cEndDate.setTimeInMillis(endData);

		String isAlarmAtDateType = preference.readString("MNSTDD");

		// 1000L keeps the product in long arithmetic; in int, 25 days of milliseconds would
		// already overflow. Example: an MNSTP of 3 fires once now is within three days before
		// MENDA, or at any time after it.
		if (isAlarmAtSpecialDate.equals("Y") && (today.getTime() + dayBeforeSpecialDate * (1000L * 60 * 60 * 24)) >= cEndDate.getTimeInMillis()) {
			// This method only ever sets MNSTDD to "Y", so the date trigger fires once.
			if (!isAlarmAtDateType.equals("Y")) {
				preference.writeString("MNSTDD", "Y");
				displaySpecialAlarm = true;

			}
		}

		// Posted under NOTIFICATION_DATA_EXCEED, replacing any no-data warning; days are counted
		// as in daysLeft().
		if (displaySpecialAlarm) {
                CalculatedEntity elapsedTransferDataCalc = MathUtils.roundedCalculatedEntity(elapsedData);

                String title = context.getString(R.string.notification_text_expired3);
                String msg = context.getString(R.string.elapsed);
                String dayTag = context.getString(R.string.notification_days);
                int days = 0;

                if (expDate.getTime() - today.getTime() > 0)
                    days = Math.round((expDate.getTime() - today.getTime()) / (1000 * 60 * 60 * 24)) + 1;
                if (Build.VERSION.SDK_INT > 25) {
                    Intent dailyIntentNFC = new Intent(context, ZaldeRia.class);
                    PendingIntent dailyContentIntentNFC = PendingIntent.getActivity(context, 0, dailyIntentNFC, 0);
                    dataExceedNotification = new Notification.Builder(context, NOTIFICATION_CHANNEL_ID)
                            .setContentText(msg + " " + elapsedTransferDataCalc.getValue() + " " + elapsedTransferDataCalc.getUnit().getName() + "\n " + days + " " + dayTag)
                            .setSmallIcon(R.drawable.appicon).setContentIntent(dailyContentIntentNFC).setOnlyAlertOnce(true).build();
                    dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
                    dataExceedNotification.tickerText = title;
                    notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);
                } else {
                    Intent dailyIntent = new Intent(context, ZaldeRia.class);
                    PendingIntent dailyContentIntent = PendingIntent.getActivity(context, 0, dailyIntent, 0);
                    dataExceedNotification = new Notification.Builder(context).setContentTitle(title)
                            .setContentText(msg + " " + elapsedTransferDataCalc.getValue() + " " + elapsedTransferDataCalc.getUnit().getName() + "\n " + days + " " + dayTag)
                            .setSmallIcon(R.drawable.appicon).setContentIntent(dailyContentIntent).build();
                    dataExceedNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                    dataExceedNotification.number = NOTIFICATION_DATA_EXCEED;
                    dataExceedNotification.tickerText = title;
                    notificationManager.notify(NOTIFICATION_DATA_EXCEED, dataExceedNotification);
                }
                if (preference.readString("KEV").equals("Y")) {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(1000);
                }
            }
	}
	
	@Override
	public void shutdownObserver() {
		// Cancels every notification this app has shown, the bar and the alarms alike.
		notificationManager.cancelAll();
	}

    /**
     * Creates the channel on API 26+ with high importance but no sound, lights or vibration, and
     * makes it visible on the lock screen.
     */
    private void initNotificationChannel()
    {
        if (Build.VERSION.SDK_INT > 25) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Mobile Counter",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            this.notificationManager.createNotificationChannel(channel);
        }
    }

}
