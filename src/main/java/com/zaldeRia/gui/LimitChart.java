package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.charts.BarChart;
import com.zaldeRia.charts.XYChart;

/**
 * Bar chart of the mobile data plan: what is used of it beside what is left. ChartsView never
 * loads it, so initialize reads the figures itself, from DataContext.
 */
public class LimitChart extends BaseChart {
	private long used;
	private long left;
	private XYChart chart;

	public LimitChart(Context ctx) {
		super(true, ctx);
	}

	public XYChart getChart() {
		return chart;
	}

	/**
	 * What is left is the plan's remaining counter; what is used, the rest of the plan's original
	 * amount.
	 */
	@Override
	void requestData() {
		left = DataContext.getInstance(context).getMobileEntity().getElapsedTransfer();
		used = Math.max(0, DataContext.getInstance(context).getMobileOriginalElapsedTransfer() - left);
	}

	@Override
	public void initialize(int... animationStep) {
		if (animationStep != null && animationStep.length > 0)
			this.animationStep = animationStep[0];
		requestData();
		chart = buildBarChart("GSM - " + context.getString(R.string.notification_text_data_progress),
				new String[] { context.getString(R.string.used), context.getString(R.string.elapsed) },
				new double[][] { { used }, { left } },
				new int[] { Color.rgb(204, 0, 0), Color.rgb(102, 153, 0) }, new String[] { "" },
				BarChart.Type.PREVIEW_DOUBLE, BarChart.Type.DOUBLE_CHART);
	}
}
