package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;

import com.zaldeRia.R;
import com.zaldeRia.charts.BarChart;
import com.zaldeRia.charts.XYChart;
import com.zaldeRia.service.ServiceStub;

import java.util.ArrayList;

/**
 * Bar chart of all the traffic counted, mobile beside Wi-Fi. loadData fetches the totals in the
 * background, then initialize builds the chart on the UI thread.
 */
public class TotalCharts extends BaseChart {
	/**
	 * Index 0 holds the mobile total and index 1 the Wi-Fi total, each a list of one Double.
	 */
	private ArrayList<ArrayList> collection = new ArrayList<ArrayList>();
	private XYChart chart;

	public TotalCharts(boolean isPreview, Context ctx) {
		super(isPreview, ctx);
	}

	public XYChart getChart() {
		return chart;
	}

	@Override
	void requestData() {
		collection = ServiceStub.requestTotal(context);
	}

	/**
	 * Nothing is built, and the previous chart is kept, while the totals are missing.
	 */
	@Override
	public void initialize(int... animationStep) {
		if (animationStep != null && animationStep.length > 0)
			this.animationStep = animationStep[0];
		if (collection == null || collection.size() < 2 || collection.get(0).isEmpty() || collection.get(1).isEmpty())
			return;
		chart = buildBarChart(context.getString(R.string.notification_total),
				new String[] { context.getString(R.string.mobile_network), context.getString(R.string.wifi_network) },
				new double[][] { { (Double) collection.get(0).get(0) }, { (Double) collection.get(1).get(0) } },
				new int[] { Color.rgb(102, 153, 0), Color.rgb(0, 153, 204) }, new String[] { "" },
				BarChart.Type.PREVIEW_DOUBLE, BarChart.Type.DOUBLE_CHART);
	}
}
