package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zaldeRia.R;
import com.zaldeRia.RootControler;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.database.ChartsView;
import com.zaldeRia.interfaces.IEntity;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.ResolutionUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Main screen view with two pages: 0 the mobile and Wi-Fi counters, 1 the preview charts. A
 * horizontal swipe moves between them.
 */
public class BaseView extends View {

	/**
	 * False asks for the chart data to be loaded (again) on the next draw; the load sets it back
	 * to true.
	 */
	public boolean loadDataPreview = false;
	/**
	 * True while the worker thread may load the chart data.
	 */
	public volatile boolean isRun = false;

	private int actualView = 0;
	private Thread worker;
	private ChartsView chartsView;
	private IEntity mobileEntity;
	private IEntity wirelessEntity;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;

	public BaseView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		chartsView = new ChartsView(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only a swipe that is more horizontal than vertical turns the page.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				setActualView(velocityX < 0 ? 1 : 0);
				return true;
			}
		});
	}

	/**
	 * Shows page 0 (counters) or 1 (charts).
	 */
	public void setActualView(int actualView) {
		this.actualView = actualView;
		invalidate();
	}

	/**
	 * Reads the mobile and Wi-Fi entities from DataContext again and redraws.
	 */
	public void refreshMainStats() {
		readMainStats();
		invalidate();
	}

	private void readMainStats() {
		mobileEntity = DataContext.getInstance(getContext()).getMobileEntity();
		wirelessEntity = DataContext.getInstance(getContext()).getWirelessEntity();
	}

	/**
	 * Stops the worker thread that loads the chart data.
	 */
	public void clearThread() {
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	private void loadCharts() {
		clearThread();
		isRun = true;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				if (isRun) {
					chartsView.loadData();
				}
				isRun = false;
			}
		});
		worker.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.WHITE);

		if (!loadDataPreview) {
			loadDataPreview = true;
			loadCharts();
		}

		int padding = ResolutionUtils.convertDipToPixels(5, getContext());
		if (actualView == 1) {
			chartsView.draw(canvas, getHeight(), padding * 2, padding, ResolutionUtils.getScaledHeight(getContext()), padding, getWidth());
		} else {
			drawMainStats(canvas, padding);
		}
	}

	/**
	 * One row per period: its name, then the mobile and the Wi-Fi figure; below them what is left
	 * of the plan and its end date.
	 */
	private void drawMainStats(Canvas canvas, int padding) {
		// The entities are read on each draw, because the service replaces them when it refreshes.
		readMainStats();

		RootControler.reloadFont(getContext(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(ResolutionUtils.getCalculatedFontSize(18, getContext()));

		float rowHeight = paint.getTextSize() + padding * 2;
		int mobileX = getWidth() * 2 / 5 + padding * 2;
		int wirelessX = getWidth() * 7 / 10 + padding;
		float y = rowHeight;

		canvas.drawText(getContext().getString(R.string.mobile_network), mobileX, y, paint);
		canvas.drawText(getContext().getString(R.string.wifi_network), wirelessX, y, paint);

		String[] names = {
				getContext().getString(R.string.today),
				getContext().getString(R.string.last7days),
				getContext().getString(R.string.statistics_billing_title),
				getContext().getString(R.string.month),
				getContext().getString(R.string.notification_total)
		};
		long[] mobile = {mobileEntity.getDayTraffic(), mobileEntity.getLastWeekTransfer(), mobileEntity.getAccountPeriodMonth(),
				mobileEntity.getCalendarMonthTransfer(), mobileEntity.getTotalTransfer()};
		long[] wireless = {wirelessEntity.getDayTraffic(), wirelessEntity.getLastWeekTransfer(), wirelessEntity.getAccountPeriodMonth(),
				wirelessEntity.getCalendarMonthTransfer(), wirelessEntity.getTotalTransfer()};

		for (int i = 0; i < names.length; i++) {
			y += rowHeight;
			canvas.drawText(names[i], padding, y, paint);
			canvas.drawText(format(mobile[i]), mobileX, y, paint);
			canvas.drawText(format(wireless[i]), wirelessX, y, paint);
		}

		Date endDate = DataContext.getInstance(getContext()).getMobileParsedDateElapsedTransfer();
		String until = new SimpleDateFormat(RootControler.reloadFormatDate(getContext())).format(endDate);
		y += rowHeight * 2;
		canvas.drawText(getContext().getString(R.string.elapsed_data) + " " + format(mobileEntity.getElapsedTransfer()), padding, y, paint);
		y += rowHeight;
		canvas.drawText(getContext().getString(R.string.main_plan_until) + " " + until, padding, y, paint);
	}

	private String format(long value) {
		CalculatedEntity calculated = MathUtils.roundedCalculatedEntity(value);
		return calculated.getValue() + " " + calculated.getUnit().getName();
	}
}
