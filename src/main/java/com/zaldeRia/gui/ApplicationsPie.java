package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;

import com.zaldeRia.R;
import com.zaldeRia.base.Application;
import com.zaldeRia.charts.AbstractChart;
import com.zaldeRia.charts.CategorySeries;
import com.zaldeRia.charts.DefaultRenderer;
import com.zaldeRia.charts.PieChart;
import com.zaldeRia.service.ServiceStub;

import java.util.ArrayList;

/**
 * Pie of the top applications' shares of the traffic: the five that used the most and the rest
 * as one, from requestTop5Applications. Its chart fetches the data itself when asked to load, and
 * draw builds the pie again from what it fetched.
 */
public class ApplicationsPie extends BaseChart {
	/**
	 * The slices' colours, in turn, when none are given.
	 */
	private static final int[] COLORS = { Color.rgb(102, 153, 0), Color.rgb(0, 153, 204), Color.rgb(204, 0, 0),
			Color.rgb(255, 136, 0), Color.rgb(153, 51, 204), Color.GRAY };
	private int[] colors;
	private ArrayList<Application> applications = new ArrayList<Application>();
	private AbstractChart chart;

	/**
	 * colors: the slices' colours, in turn; an empty array takes the default ones.
	 */
	public ApplicationsPie(boolean isPreview, Context ctx, int[] colors) {
		super(isPreview, ctx);
		this.colors = colors.length > 0 ? colors : COLORS;
		initialize();
	}

	public AbstractChart getChart() {
		return chart;
	}

	public void draw() {
		initialize();
	}

	/**
	 * The applications of the period chosen in the settings.
	 */
	@Override
	void requestData() {
		applications = ServiceStub.requestTop5Applications(context, false).getUserApplications();
	}

	/**
	 * An application without traffic gets no slice. The pie does not animate.
	 */
	@Override
	public void initialize(int... animationStep) {
		CategorySeries series = new CategorySeries(context.getString(R.string.statistics_top_apps));
		for (Application application : applications) {
			if (application.getTotal() > 0)
				series.add(application.getName(), application.getTotal());
		}
		DefaultRenderer renderer = addSeriesRenderers(new DefaultRenderer(), colors);
		renderer.setChartTitle(context.getString(R.string.statistics_top_apps));
		renderer.setLabelsColor(Color.BLACK);
		renderer.setApplyBackgroundColor(true);
		chart = new PieChart(series, renderer) {
			@Override
			public void loadData() {
				requestData();
			}
		};
	}
}
