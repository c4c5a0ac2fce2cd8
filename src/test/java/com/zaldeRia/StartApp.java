/*
 * Runs the app once under Robolectric's native graphics and changes the traffic counters only
 * between connectivity broadcasts, so each network's growth is known. The counters are set, the
 * activity is started, and each broadcast is followed by a wait for the app's background work.
 * DataContext's mobile and Wi-Fi entities are then printed as aligned columns. The decor view is
 * drawn into a bitmap the size of its layout and written out as a PNG.
 */
package com.zaldeRia;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;

import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.MathUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: starts the app under Robolectric as Android would, records a Wi-Fi and a mobile
 * session from the readings it gives, prints the main screen's figures and saves the screen as
 * target/main-screen.png. Run with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// These counters are in place before the activity starts. The totals Readings builds, up
		// to 400 MB (419,430,400 bytes), fit in the int it casts to.
		Readings.counters(10 * Readings.MB, 2 * Readings.MB, 50 * Readings.MB, 5 * Readings.MB);
		ZaldeRia activity = Robolectric.buildActivity(ZaldeRia.class).setup().get();
		idle();

		network(ConnectivityManager.TYPE_WIFI, true);
		// Only Wi-Fi grows while Wi-Fi is up: 300 MB received and 35 MB sent, 335 MB in all.
		Readings.counters(10 * Readings.MB, 2 * Readings.MB, 350 * Readings.MB, 40 * Readings.MB);
		network(ConnectivityManager.TYPE_WIFI, false);
		network(ConnectivityManager.TYPE_MOBILE, true);
		// Mobile grows by 40 MB received and 20 MB sent, 60 MB in all, while Wi-Fi stays at 350
		// and 40.
		Readings.counters(50 * Readings.MB, 22 * Readings.MB, 350 * Readings.MB, 40 * Readings.MB);
		network(ConnectivityManager.TYPE_MOBILE, false);

		// idle waits out the AsyncTask pool and the main thread's messages from the reload before
		// DataContext is read.
		RootControler.getInstance().loadData();
		idle();

		IEntity mobile = DataContext.getInstance(activity).getMobileEntity();
		IEntity wireless = DataContext.getInstance(activity).getWirelessEntity();
		System.out.println("                 mobile        Wi-Fi");
		print("today", mobile.getDayTraffic(), wireless.getDayTraffic());
		print("last 7 days", mobile.getLastWeekTransfer(), wireless.getLastWeekTransfer());
		print("billing period", mobile.getAccountPeriodMonth(), wireless.getAccountPeriodMonth());
		print("month", mobile.getCalendarMonthTransfer(), wireless.getCalendarMonthTransfer());
		print("total", mobile.getTotalTransfer(), wireless.getTotalTransfer());
		System.out.println("plan left        " + format(mobile.getElapsedTransfer()) + " until "
				+ DataContext.getInstance(activity).getMobileParsedDateElapsedTransfer());

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/main-screen.png");
	}

	private static void print(String name, long mobile, long wireless) {
		// The widths 16 and 13 keep the figures under the header's "mobile" and "Wi-Fi".
		System.out.printf("%-16s %-13s %s%n", name, format(mobile), format(wireless));
	}

	private static String format(long value) {
		CalculatedEntity entity = MathUtils.roundedCalculatedEntity(value);
		return entity.getValue() + " " + entity.getUnit().getName();
	}
}
