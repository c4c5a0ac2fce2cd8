package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.charts.BarChart;
import com.zaldeRia.charts.XYChart;
import com.zaldeRia.charts.XYMultipleSeriesRenderer;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Seven-day bar chart of Wi-Fi traffic. loadData fetches the values in the background, then
 * initialize builds the chart on the UI thread.
 */
public class WeekWirelessChart extends BaseChart {
	private ArrayList<Double> wirelessValue = new ArrayList<Double>();
	private XYChart chart;

	BaseView baseView;

	public WeekWirelessChart(boolean isPreview, Context ctx) {
		super(isPreview, ctx);
	}

	public ArrayList<Double> getWirelessValue() {
		return wirelessValue;
	}

	public void setWirelessValue(ArrayList<Double> wirelessValue) {
		this.wirelessValue = wirelessValue;
	}

	public XYChart getChart() {
		return chart;
	}

	/**
	 * An animation step, once passed, is kept for later calls made without one, such as the call
	 * from onPostExecute. A null value list returns early and leaves the previous chart in place.
	 */
	public void initialize(int... animationStep){

		if(animationStep!=null && animationStep.length > 0){
			this.animationStep = animationStep[0];
		}

		if(wirelessValue == null) return;
		double[] wirelessValues = new double[wirelessValue.size()];

		for (int i = 0; i < wirelessValue.size(); i++) {
			wirelessValues[i] = wirelessValue.get(i);
		}

		// The unit comes from the largest value, so all bars share one unit. If the result is none
		// of KB, MB or GB, the values are left unconverted.
		CalculatedEntity data = MathUtils.roundedCalculatedEntity((float) MathUtils.maxValue(wirelessValues));

		if(data.getUnit().isKB()){
			for(int i =0; i< wirelessValue.size(); i++){
				wirelessValues[i] = MathUtils.roundToKB(wirelessValues[i]);
			}
		}else if(data.getUnit().isMB()){
			for(int i =0; i< wirelessValue.size(); i++){
				wirelessValues[i] = MathUtils.roundToMB(wirelessValues[i]);
			}
		}else if(data.getUnit().isGB()){
			for(int i =0; i< wirelessValue.size(); i++){
				wirelessValues[i] = MathUtils.roundToGB(wirelessValues[i]);
			}
		}

		// Step -1 means no animation. Step 0 draws empty bars and step 1 draws half height, e.g.
		// 200 becomes 100. Step 2 and above draw full values and also turn on value labels.
		if(this.animationStep != -1 && this.animationStep < 2){
			// during animation each step shows another half of the value
			for(int i = 0; i< wirelessValues.length; i++){
				double t = wirelessValues[i];
				t = (t/2)*this.animationStep;
				wirelessValues[i] = t;
			}
		}

		String[] titles = new String[] { context.getApplicationContext().getString(R.string.wifi_network) };

		List<double[]> values = new ArrayList<double[]>();
		values.add(wirelessValues);

		double yMinAxis = 0;
		// The Y axis goes to 1.5 times the rounded maximum, rounded up. For example, 7.3 gives
		// ceil(10.95) = 11.
		double yMaxAxis = Math.ceil(data.getFloatValue()+data.getFloatValue()/2);
		// All-zero traffic gives a zero maximum, which would collapse the axis.
		if(yMaxAxis == 0){
			yMaxAxis = 10; //default scale when there is no traffic
		}
		int[] colors = new int[] { Color.rgb(0, 153, 204) };
		XYMultipleSeriesRenderer renderer = buildBarRenderer(colors);

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// The X range 0..8 leaves a margin on both sides of the seven bars labelled at positions
		// 1..7.
		if (preview)
			setChartSettings(renderer, "WIFI - " + ZaldeRia.getInstance().getApplicationContext().getString(R.string.last7days),
					context.getApplicationContext().getString(R.string.stats_day), data.getUnit().getName(), 0, 8, yMinAxis, yMaxAxis,
					Color.BLACK, Color.BLACK);
		else
			setChartSettings(renderer, ZaldeRia.getInstance().getApplicationContext().getString(R.string.last7days) + " ("+ data.getUnit().getName() + ")",
					ZaldeRia.getInstance().getString(R.string.stats_day), data.getUnit().getName(), 0, 8, yMinAxis, yMaxAxis,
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

		// One title and one color give one series and one series renderer, so their counts match
		// when buildBarChart checks them.
		if (preview)
			chart = buildBarChart(renderer, titles, values, BarChart.Type.PREVIEW);
		else
			chart = buildBarChart(renderer, titles, values, BarChart.Type.STACKED);

	}


	@Override
	void requestData() {
		// A null result makes the following initialize return without building a chart.
		wirelessValue = ServiceStub.requestWeekWireless(context);
	}
}
