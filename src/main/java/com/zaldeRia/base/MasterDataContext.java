package com.zaldeRia.base;

import android.content.Context;

import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Preference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The traffic state of the process: the mobile and Wi-Fi entities, the device counter readings a
 * session starts from, the session readings, and the plan's end date and counters. Built with a
 * context, the counters, the Wi-Fi session start time and the plan values are also written to
 * Preference and read back by initizalize(), so a new process goes on from them; without a
 * context they live in memory only.
 */
public class MasterDataContext {

	private static final String KEY_MOBILE_START = "DCMS";
	private static final String KEY_MOBILE_START_TX = "DCMST";
	private static final String KEY_MOBILE_START_RX = "DCMSR";
	private static final String KEY_WIRELESS_START = "DCWS";
	private static final String KEY_MOBILE_SESSION = "DCMD";
	private static final String KEY_MOBILE_SESSION_TX = "DCMDT";
	private static final String KEY_MOBILE_SESSION_RX = "DCMDR";
	private static final String KEY_WIRELESS_SESSION = "DCWD";
	private static final String KEY_WIRELESS_START_TIME = "DCWT";
	private static final String KEY_DATE_ELAPSED = "DCPE";
	private static final String KEY_ORIGINAL_ELAPSED = "DCPO";
	private static final String KEY_ELAPSED_SAVED = "DCPS";
	/**
	 * The rounding setting, which the storage handlers also read.
	 */
	private static final String KEY_ROUND_VALUE = "MRD";

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	private Context context;
	private Preference preference;

	private IEntity mobileEntity = new Entity(Type.TYPE_MOBILE);
	private IEntity wirelessEntity = new Entity(Type.TYPE_WIFI);

	private long mobileStartTransfer;
	private long mobileStartTxTransfer;
	private long mobileStartRxTransfer;
	private long wirelessStartTransfer;

	private long mobileSessionData;
	private long mobileSessionTxData;
	private long mobileSessionRxData;
	private long wirelessSessionData;

	private long mobileNetworksStartTime;
	private long wirelessNetworkStartTime;

	/**
	 * End date of the plan period, yyyy-MM-dd; "" when none is set.
	 */
	private String mobileDateElapsedTransfer = "";
	private long mobileOriginalElapsedTransfer;
	private long elapsedSavedTransfer;

	private int roundValue = 1;

	public MasterDataContext() {
	}

	public MasterDataContext(Context context) {
		this.context = context.getApplicationContext();
		preference = new Preference(this.context);
		initizalize();
	}

	/**
	 * Reads the stored values back, the round value from "MRD", and gives the mobile entity the
	 * saved remaining plan transfer. Does nothing without a context.
	 */
	public void initizalize() {
		if (preference == null)
			return;
		mobileStartTransfer = preference.readLong(KEY_MOBILE_START);
		mobileStartTxTransfer = preference.readLong(KEY_MOBILE_START_TX);
		mobileStartRxTransfer = preference.readLong(KEY_MOBILE_START_RX);
		wirelessStartTransfer = preference.readLong(KEY_WIRELESS_START);
		mobileSessionData = preference.readLong(KEY_MOBILE_SESSION);
		mobileSessionTxData = preference.readLong(KEY_MOBILE_SESSION_TX);
		mobileSessionRxData = preference.readLong(KEY_MOBILE_SESSION_RX);
		wirelessSessionData = preference.readLong(KEY_WIRELESS_SESSION);
		wirelessNetworkStartTime = preference.readLong(KEY_WIRELESS_START_TIME);
		mobileDateElapsedTransfer = preference.readString(KEY_DATE_ELAPSED);
		mobileOriginalElapsedTransfer = preference.readLong(KEY_ORIGINAL_ELAPSED);
		elapsedSavedTransfer = preference.readLong(KEY_ELAPSED_SAVED);
		setRoundValue(preference.readString(KEY_ROUND_VALUE));
		mobileEntity.setElapsedTransfer(elapsedSavedTransfer);
	}

	private void save(String key, long value) {
		if (preference != null)
			preference.writeLong(key, value);
	}

	public IEntity getMobileEntity() {
		return mobileEntity;
	}

	public void setMobileEntity(IEntity mobileEntity) {
		this.mobileEntity = mobileEntity;
	}

	public IEntity getWirelessEntity() {
		return wirelessEntity;
	}

	public void setWirelessEntity(IEntity wirelessEntity) {
		this.wirelessEntity = wirelessEntity;
	}

	/**
	 * The mobile entity, a new "M" one if none is set, for a handler to fill.
	 */
	public IEntity initMobileEntity() {
		if (mobileEntity == null)
			mobileEntity = new Entity(Type.TYPE_MOBILE);
		return mobileEntity;
	}

	/**
	 * The Wi-Fi entity, a new "W" one if none is set, for a handler to fill.
	 */
	public IEntity initWirelessEntity() {
		if (wirelessEntity == null)
			wirelessEntity = new Entity(Type.TYPE_WIFI);
		return wirelessEntity;
	}

	public long getMobileStartTransfer() {
		return mobileStartTransfer;
	}

	public void setMobileStartTransfer(long mobileStartTransfer) {
		this.mobileStartTransfer = mobileStartTransfer;
		save(KEY_MOBILE_START, mobileStartTransfer);
	}

	public long getMobileStartTxTransfer() {
		return mobileStartTxTransfer;
	}

	public void setMobileStartTxTransfer(long mobileStartTxTransfer) {
		this.mobileStartTxTransfer = mobileStartTxTransfer;
		save(KEY_MOBILE_START_TX, mobileStartTxTransfer);
	}

	public long getMobileStartRxTransfer() {
		return mobileStartRxTransfer;
	}

	public void setMobileStartRxTransfer(long mobileStartRxTransfer) {
		this.mobileStartRxTransfer = mobileStartRxTransfer;
		save(KEY_MOBILE_START_RX, mobileStartRxTransfer);
	}

	public long getWirelessStartTransfer() {
		return wirelessStartTransfer;
	}

	public void setWirelessStartTransfer(long wirelessStartTransfer) {
		this.wirelessStartTransfer = wirelessStartTransfer;
		save(KEY_WIRELESS_START, wirelessStartTransfer);
	}

	public long getMobileSessionData() {
		return mobileSessionData;
	}

	public void setMobileSessionData(long mobileSessionData) {
		this.mobileSessionData = mobileSessionData;
		save(KEY_MOBILE_SESSION, mobileSessionData);
	}

	public long getMobileSessionTxData() {
		return mobileSessionTxData;
	}

	public void setMobileSessionTxData(long mobileSessionTxData) {
		this.mobileSessionTxData = mobileSessionTxData;
		save(KEY_MOBILE_SESSION_TX, mobileSessionTxData);
	}

	public long getMobileSessionRxData() {
		return mobileSessionRxData;
	}

	public void setMobileSessionRxData(long mobileSessionRxData) {
		this.mobileSessionRxData = mobileSessionRxData;
		save(KEY_MOBILE_SESSION_RX, mobileSessionRxData);
	}

	public long getWirelessSessionData() {
		return wirelessSessionData;
	}

	public void setWirelessSessionData(long wirelessSessionData) {
		this.wirelessSessionData = wirelessSessionData;
		save(KEY_WIRELESS_SESSION, wirelessSessionData);
	}

	/**
	 * Time in milliseconds the mobile session began, 0 when none is open.
	 */
	public void setMobileNetworksStartTime(long mobileNetworksStartTime) {
		this.mobileNetworksStartTime = mobileNetworksStartTime;
	}

	/**
	 * Time in milliseconds the Wi-Fi session began, 0 when none is open.
	 */
	public long getWirelessNetworkStartTime() {
		return wirelessNetworkStartTime;
	}

	public void setWirelessNetworkStartTime(long wirelessNetworkStartTime) {
		this.wirelessNetworkStartTime = wirelessNetworkStartTime;
		save(KEY_WIRELESS_START_TIME, wirelessNetworkStartTime);
	}

	/**
	 * @param date the plan's end date, yyyy-MM-dd
	 */
	public void setMobileDateElapsedTransfer(String date) {
		mobileDateElapsedTransfer = date;
		if (preference != null)
			preference.writeString(KEY_DATE_ELAPSED, date);
	}

	/**
	 * The plan's end date at midnight; the epoch (1970-01-01) when none is set or it cannot be
	 * read.
	 */
	public Date getMobileParsedDateElapsedTransfer() {
		try {
			return new SimpleDateFormat(DATE_FORMAT).parse(mobileDateElapsedTransfer);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	public long getMobileOriginalElapsedTransfer() {
		return mobileOriginalElapsedTransfer;
	}

	public void setMobileOriginalElapsedTransfer(long mobileOriginalElapsedTransfer) {
		this.mobileOriginalElapsedTransfer = mobileOriginalElapsedTransfer;
		save(KEY_ORIGINAL_ELAPSED, mobileOriginalElapsedTransfer);
	}

	/**
	 * The remaining plan transfer as last saved.
	 */
	public long getElapsedSavedTransfer() {
		return elapsedSavedTransfer;
	}

	public void setElapsedSavedTransfer(long elapsedSavedTransfer) {
		this.elapsedSavedTransfer = elapsedSavedTransfer;
		save(KEY_ELAPSED_SAVED, elapsedSavedTransfer);
	}

	/**
	 * Start of the current billing period, yyyy-MM-dd, as MathUtils.getFirstBillingDate gives it;
	 * "" without a context, whose settings it needs.
	 */
	public String getMobileDateAccountPeriod() {
		if (context == null)
			return "";
		return new SimpleDateFormat(DATE_FORMAT).format(MathUtils.getFirstBillingDate(context));
	}

	/**
	 * Bytes that saved traffic is rounded up to; 1 means no rounding.
	 */
	public int getRoundValue() {
		return roundValue;
	}

	/**
	 * @param roundValue a whole number of bytes; anything else, "" included, sets 1
	 */
	public void setRoundValue(String roundValue) {
		try {
			this.roundValue = Integer.parseInt(roundValue.trim());
		} catch (NumberFormatException e) {
			this.roundValue = 1;
		}
	}
}
