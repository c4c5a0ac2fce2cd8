package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.charts.BarChart;
import com.zaldeRia.charts.CategorySeries;
import com.zaldeRia.charts.ChartFactory;
import com.zaldeRia.charts.DefaultRenderer;
import com.zaldeRia.charts.SimpleSeriesRenderer;
import com.zaldeRia.charts.XYChart;
import com.zaldeRia.charts.XYMultipleSeriesDataset;
import com.zaldeRia.charts.XYMultipleSeriesRenderer;
import com.zaldeRia.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What the total, limit and applications charts share: loadData fetches their values in the
 * background (requestData), then initialize builds the chart on the UI thread; and the building of
 * their datasets and renderers.
 */
public abstract class BaseChart {
	boolean preview = false;
	/**
	 * -1 means no animation. Steps 0 and 1 scale every bar by step/2. Step 2 or more shows full
	 * bars with their values printed.
	 */
	int animationStep = -1;
	Context context;

	BaseChart(boolean isPreview, Context ctx) {
		this.preview = isPreview;
		this.context = ctx;
	}

	/**
	 * Each call starts a new task. The chart is rebuilt when that task finishes.
	 */
	public void loadData() {
		new AsyncLoad().execute();
	}

	/**
	 * Fetches the chart's values; runs off the UI thread.
	 */
	abstract void requestData();

	/**
	 * Builds the chart from the values at hand. An animation step, once passed, is kept for later
	 * calls made without one, such as the call from onPostExecute.
	 */
	public abstract void initialize(int... animationStep);

	/**
	 * Builds a bar chart the way the siblings build theirs: the values in the unit of the largest,
	 * the animation step applied, the Y axis half again as high as the largest value, series i
	 * named titles[i] in colors[i], and labels[k] under the (k+1)-th value of every series.
	 */
	XYChart buildBarChart(String title, String[] titles, double[][] series, int[] colors, String[] labels,
			BarChart.Type previewType, BarChart.Type type) {
		double max = 0;
		for (double[] values : series) {
			max = Math.max(max, MathUtils.maxValue(values));
		}
		CalculatedEntity data = MathUtils.roundedCalculatedEntity(max);
		List<double[]> values = new ArrayList<double[]>();
		for (double[] serie : series) {
			double[] converted = new double[serie.length];
			for (int i = 0; i < serie.length; i++) {
				if (data.getUnit().isKB())
					converted[i] = MathUtils.roundToKB(serie[i]);
				else if (data.getUnit().isMB())
					converted[i] = MathUtils.roundToMB(serie[i]);
				else if (data.getUnit().isGB())
					converted[i] = MathUtils.roundToGB(serie[i]);
				else
					converted[i] = serie[i];
				if (animationStep != -1 && animationStep < 2)
					converted[i] = (converted[i] / 2) * animationStep;
			}
			values.add(converted);
		}
		double yMaxAxis = Math.ceil(data.getFloatValue() + data.getFloatValue() / 2);
		if (yMaxAxis == 0) {
			yMaxAxis = 10; //default scale when there is no traffic
		}

		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		setChartSettings(renderer, preview ? title : title + " (" + data.getUnit().getName() + ")", "",
				data.getUnit().getName(), 0, labels.length + 1, 0, yMaxAxis, Color.BLACK, Color.BLACK);
		renderer.setXLabels(labels.length + 1);
		renderer.setYLabels(preview ? 5 : 8);
		for (int k = 0; k < labels.length; k++) {
			renderer.addTextLabel(k + 1, labels[k]);
		}
		return buildBarChart(renderer, titles, values, preview ? previewType : type);
	}

	/**
	 * Value labels appear only on the final animation step.
	 */
	private XYChart buildBarChart(XYMultipleSeriesRenderer renderer, String[] titles, List<double[]> values, BarChart.Type type) {
		if (animationStep >= 2)
			renderer.setDisplayChartValues(true);
		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		renderer.setShowAxes(true);
		XYMultipleSeriesDataset dataset = buildBarDataset(titles, values);
		ChartFactory.checkParameters(dataset, renderer);
		return new BarChart(dataset, renderer, type);
	}

	/**
	 * One series per title, taking the array at the same index. values must hold at least
	 * titles.length arrays.
	 */
	private XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> values) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			CategorySeries series = new CategorySeries(titles[i]);
			double[] v = values.get(i);
			int seriesLength = v.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(v[k]);
			}
			dataset.addSeries(series.toXYSeries());
		}
		return dataset;
	}

	/**
	 * One series renderer per colour, in order. Colour i draws series i.
	 */
	private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		return addSeriesRenderers(new XYMultipleSeriesRenderer(), colors);
	}

	<T extends DefaultRenderer> T addSeriesRenderers(T renderer, int[] colors) {
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * The chart's title, the axes' titles, ranges and colours.
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer,
			String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor,
			int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/**
	 * Loads the chart's values off the UI thread. onPostExecute then rebuilds the chart on the UI
	 * thread.
	 */
	class AsyncLoad extends AsyncTask<String, Void, String> {

		/**
		 * Tasks created by loadData are still pending, so they take the thread-pool branch.
		 */
		public void execute () {
			// run a fresh task on the thread pool so it can work in parallel with others
			if (this.getStatus() != AsyncTask.Status.FINISHED && this.getStatus() != AsyncTask.Status.RUNNING) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				super.execute();
			}
		}

		@Override
		protected String doInBackground(String... pa) {
			requestData();
			return "";
		}

		@Override
		protected void onPostExecute(String res) {
			// No argument is passed, so the animation step from the last initialize call stays in
			// effect.
			initialize();
		}
	}
}
