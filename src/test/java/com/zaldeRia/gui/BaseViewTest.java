package com.zaldeRia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zaldeRia.AppTest;
import com.zaldeRia.R;
import com.zaldeRia.Readings;
import com.zaldeRia.ZaldeRia;
import com.zaldeRia.util.Preference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseViewTest extends AppTest {

	/**
	 * The main screen with its view swiped to the left, once the charts have loaded.
	 */
	private static BaseView chartsPage() {
		BaseView view = Robolectric.buildActivity(ZaldeRia.class).setup().get().findViewById(R.id.networkView);
		idle();
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 300, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 50, 100, 0));
		// the first drawing of the page loads the charts
		drawnTexts(view);
		return view;
	}

	private static void assertAfter(List<String> texts, String title, String... following) {
		int at = texts.indexOf(title);
		assertTrue(title + " in " + texts, at >= 0);
		for (String text : following) {
			assertTrue(text + " after " + title + " in " + texts, texts.subList(at, texts.size()).contains(text));
		}
	}

	@Test
	public void chartsPageDrawsTheChartsOfTheRecordedTraffic() {
		Readings.today(10001, 120 * Readings.MB, 20 * Readings.MB, 300 * Readings.MB, 35 * Readings.MB);
		PackageInfo mail = new PackageInfo();
		mail.packageName = "com.example.mail";
		mail.applicationInfo = new ApplicationInfo();
		mail.applicationInfo.packageName = mail.packageName;
		mail.applicationInfo.uid = 10001;
		mail.applicationInfo.nonLocalizedLabel = "Mail";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
		List<String> charts = drawnTexts(chartsPage());

		// each axis goes to half again the largest value: 140 MB mobile, 335 MB Wi-Fi
		assertAfter(charts, "GSM - Last 7 days", "MB", "210");
		assertAfter(charts, "WIFI - Last 7 days", "MB", "503");
		assertAfter(charts, "GSM - Month", "This month", "Last month");
		assertAfter(charts, "Total", "Mobile", "Wi-Fi", "503");
		assertAfter(charts, "GSM - Data plan", "Used", "Left");
		assertAfter(charts, "Top applications", "Mail 100%");

		// counted by billing period
		new Preference(RuntimeEnvironment.getApplication()).writeInt("KSTT", 2);
		assertAfter(drawnTexts(chartsPage()), "GSM - Billing period", "This period", "Last period");
	}

	@Test
	public void billingChartNamesEachNetworkOverItsOwnBars() {
		Readings.today(10001, 300 * Readings.MB, 0, 100 * Readings.MB, 0);
		Robolectric.buildActivity(ZaldeRia.class).setup();
		idle();
		// each key with the value over the first bar of its series: mobile the larger, then Wi-Fi
		assertEquals(Arrays.asList("Mobile", "300", "Wi-Fi", "100"), billingKeys());
		// 400 MB more Wi-Fi: 500 against 300
		Readings.today(10001, 0, 0, 400 * Readings.MB, 0);
		assertEquals(Arrays.asList("Wi-Fi", "500", "Mobile", "300"), billingKeys());
	}

	/**
	 * The billing chart of this period's traffic, as the storage handler gives it, drawn with its
	 * values: its two keys, each followed by the value over its series' first bar.
	 */
	private static List<String> billingKeys() {
		PeriodBillingChart billing = new PeriodBillingChart(true, RuntimeEnvironment.getApplication());
		billing.requestData();
		billing.initialize(2);
		final List<String> texts = new ArrayList<String>();
		billing.getChart().drawPreview(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		}, 0, 0, 400, 300);
		// the title, the keys, ... and last the values of the series in turn
		return Arrays.asList(texts.get(1), texts.get(texts.size() - 4), texts.get(2), texts.get(texts.size() - 2));
	}
}
