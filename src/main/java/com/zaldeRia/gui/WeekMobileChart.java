package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.charts.BarChart;
import com.zaldeRia.charts.CategorySeries;
import com.zaldeRia.charts.ChartFactory;
import com.zaldeRia.charts.SimpleSeriesRenderer;
import com.zaldeRia.charts.XYChart;
import com.zaldeRia.charts.XYMultipleSeriesDataset;
import com.zaldeRia.charts.XYMultipleSeriesRenderer;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven-day bar chart of mobile traffic. loadData fetches the values in the background, then
 * initialize builds the chart on the UI thread.
 */
public class WeekMobileChart {
	static int steps;
	/**
	 * Replaced by the load task on a pool thread while the UI thread draws: volatile, and read once
	 * per initialize.
	 */
	private volatile ArrayList<Double> mobileValue = new ArrayList<Double>();
	private XYChart chart;
	boolean preview = false;
	int animationStep = -1;
	Context context;

	public WeekMobileChart(boolean isPreview, Context ctx) {
		this.preview = isPreview;
		this.context = ctx;
	}

	public void setMobileValue(ArrayList<Double> mobileValue) {
		this.mobileValue = mobileValue;
	}

	public ArrayList<Double> getMobileValue() {
		return mobileValue;
	}

	public XYChart getChart() {
		return chart;
	}

	/**
	 * The view argument is passed on only when exactly one is given. No arguments, or more than
	 * one, use the task without a view.
	 */
	public void loadData(BaseView... receiver) {
		if(receiver != null && receiver.length == 1)
			new AsyncLoad(receiver[0]).execute();
		else
			new AsyncLoad().execute();
	}

	/**
	 * An animation step, once passed, is kept for later calls made without one, such as the call
	 * from onPostExecute. A null value list returns early and leaves the previous chart in place.
	 */
	public void initialize(int... animationStep){

		if(animationStep!=null && animationStep.length > 0){
			this.animationStep = animationStep[0];
		}

		ArrayList<Double> mobileValue = this.mobileValue;
		if(mobileValue == null) return;
		double[] mobileValues = new double[mobileValue.size()];

		for (int i = 0; i < mobileValue.size(); i++) {
			mobileValues[i] = mobileValue.get(i);
		}

		// The unit comes from the largest value, so all bars share one unit. If the result is none
		// of KB, MB or GB, the values are left unconverted.
		CalculatedEntity data = MathUtils.roundedCalculatedEntity((float) MathUtils.maxValue(mobileValues));

		if(data.getUnit().isKB()){
			for(int i =0; i< mobileValue.size(); i++){
				mobileValues[i] = MathUtils.roundToKB(mobileValues[i]);
			}
		}else if(data.getUnit().isMB()){
			for(int i =0; i< mobileValue.size(); i++){
				mobileValues[i] = MathUtils.roundToMB(mobileValues[i]);
			}
		}else if(data.getUnit().isGB()){
			for(int i =0; i< mobileValue.size(); i++){
				mobileValues[i] = MathUtils.roundToGB(mobileValues[i]);
			}
		}

		// Step -1 means no animation. Step 0 draws empty bars and step 1 draws half height, e.g.
		// 200 becomes 100. Step 2 and above draw full values and also turn on value labels.
		if(this.animationStep != -1 && this.animationStep < 2){
			// during animation each step shows another half of the value
			for(int i = 0; i< mobileValues.length; i++){
				double t = mobileValues[i];
				t = (t/2)*this.animationStep;
				mobileValues[i] = t;
			}
		}

		TelephonyManager tm = (TelephonyManager)ZaldeRia.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);


		// CDMA phones label the series "CDMA". Every other phone type uses the mobile network
		// string.
		String[] titles = new String[] { 	tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? "CDMA" : ZaldeRia.getInstance().getApplicationContext().getApplicationContext().getString(R.string.mobile_network) };


		List<double[]> values = new ArrayList<double[]>();
		values.add(mobileValues);

		double yMinAxis = 0;
		// The Y axis goes to 1.5 times the rounded maximum, rounded up, to leave headroom above
		// the tallest bar. For example, 7.3 gives ceil(10.95) = 11.
		double yMaxAxis = Math.ceil(data.getFloatValue()+data.getFloatValue()/2);
		// All-zero traffic gives a zero maximum, which would collapse the axis.
		if(yMaxAxis == 0){
			yMaxAxis = 10; //default scale when there is no traffic
		}
		int[] colors = new int[] { Color.rgb(102, 153, 0) };
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// The X range 0..8 leaves a margin on both sides of the seven bars labelled at positions
		// 1..7.
		if (preview)
			setChartSettings(renderer, "GSM - "+ ZaldeRia.getInstance().getApplicationContext().getString(R.string.last7days),
					ZaldeRia.getInstance().getApplicationContext().getApplicationContext().getString(R.string.stats_day), data.getUnit().getName(), 0, 8, yMinAxis, yMaxAxis, Color.BLACK, Color.BLACK);
		else
			setChartSettings(renderer, ZaldeRia.getInstance().getApplicationContext().getString(R.string.last7days) + " (" + data.getUnit().getName() + ")",
					ZaldeRia.getInstance().getApplicationContext().getApplicationContext().getString(R.string.stats_day), data.getUnit().getName(), 0, 8, yMinAxis, yMaxAxis,
					Color.BLACK, Color.BLACK);

		renderer.setXLabels(8);
		if (preview)
			renderer.setYLabels(5);
		else
			renderer.setYLabels(8);

		// Position 1 reads "today" in the full view and "1" in the preview.
		if (preview)
			renderer.addTextLabel(1, "1");
		else
			renderer.addTextLabel(1, ZaldeRia.getInstance().getApplicationContext().getString(R.string.today));
		renderer.addTextLabel(2, "2");
		renderer.addTextLabel(3, "3");
		renderer.addTextLabel(4, "4");
		renderer.addTextLabel(5, "5");
		renderer.addTextLabel(6, "6");
		renderer.addTextLabel(7, "7");

		if(this.animationStep >= 2)
			renderer.setDisplayChartValues(true);


		renderer.setApplyBackgroundColor(true);
		renderer.setShowGrid(true);
		renderer.setShowLabels(true);
		renderer.setShowAxes(true);


		// One title and one color give one series and one series renderer, so their counts match
		// when checked below.
		XYMultipleSeriesDataset dataset = buildBarDataset(titles, values);

		ChartFactory.checkParameters(dataset, renderer);

		if (preview)
			chart = new BarChart(dataset, renderer, BarChart.Type.PREVIEW);
		else
			chart = new BarChart(dataset, renderer, BarChart.Type.STACKED);

	}


	/**
	 * Builds a bar multiple series dataset using the provided values.
	 *
	 * @param titles
	 *            the series titles
	 * @param values
	 *            the values
	 * @return the XY multiple bar dataset
	 */
	private XYMultipleSeriesDataset buildBarDataset(String[] titles,
			List<double[]> values) {
		// values needs at least titles.length arrays. The i-th array becomes the series named by
		// titles[i].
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
	 * Builds a bar multiple series renderer to use the provided colors.
	 *
	 * @param colors
	 *            the series renderers colors
	 * @return the bar multiple series renderer
	 */
	private XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}



	/**
	 * Sets a few of the series renderer settings.
	 *
	 * @param renderer
	 *            the renderer to set the properties to
	 * @param title
	 *            the chart title
	 * @param xTitle
	 *            the title for the X axis
	 * @param yTitle
	 *            the title for the Y axis
	 * @param xMin
	 *            the minimum value on the X axis
	 * @param xMax
	 *            the maximum value on the X axis
	 * @param yMin
	 *            the minimum value on the Y axis
	 * @param yMax
	 *            the maximum value on the Y axis
	 * @param axesColor
	 *            the axes color
	 * @param labelsColor
	 *            the labels color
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
	 * Loads the week's mobile values off the UI thread. onPostExecute then rebuilds the chart on
	 * the UI thread.
	 */
	class AsyncLoad extends AsyncTask<String, Void, String> {

		BaseView baseView;

		AsyncLoad(BaseView v) {
			baseView = v;
		}

		AsyncLoad(){
			super();
		}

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
			// A null result makes the following initialize return without building a chart.
			mobileValue = ServiceStub.requestWeekMobile(context);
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
