/*
 * Checks that a plan's end date and sizes, the mobile start transfer, the Wi-Fi session counters
 * and the rounding preference outlive a process restart. The test seeds the database, writes the
 * counters through the first MasterDataContext and the rounding value as a preference, calls
 * newProcess(), and then reads each value back from the instance built afterwards.
 */
package com.zaldeRia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.zaldeRia.AppTest;
import com.zaldeRia.Readings;
import com.zaldeRia.database.Database;
import com.zaldeRia.util.Preference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MasterDataContextTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void thePlanAndTheCountersOutliveTheProcess() throws Exception {
		// the first run seeds a plan of 100 MB that ends tomorrow
		Database.getSingletonInstance(context).getSession();
		// The expected end as text, 86,400,000 ms from now; parsing it back drops the time of day,
		// so it can match the stored date.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000));
		MasterDataContext first = DataContext.getInstance(context);
		first.setMobileStartTransfer(7 * Readings.MB);
		first.setWirelessSessionData(3 * Readings.MB);
		first.setWirelessNetworkStartTime(12345);
		new Preference(context).writeString("MRD", "1024");

		// After this, getInstance must hand out a new object, as assertNotSame checks, so every
		// value below has to come from storage.
		newProcess();
		MasterDataContext next = DataContext.getInstance(context);
		assertNotSame(first, next);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse(tomorrow), next.getMobileParsedDateElapsedTransfer());
		assertEquals(100 * Readings.MB, next.getMobileOriginalElapsedTransfer());
		assertEquals(100 * Readings.MB, next.getElapsedSavedTransfer());
		assertEquals(100 * Readings.MB, next.getMobileEntity().getElapsedTransfer());
		assertEquals(7 * Readings.MB, next.getMobileStartTransfer());
		assertEquals(3 * Readings.MB, next.getWirelessSessionData());
		assertEquals(12345, next.getWirelessNetworkStartTime());
		// The "MRD" preference was written as the string "1024" and is read back as the int round
		// value.
		assertEquals(1024, next.getRoundValue());
	}
}
