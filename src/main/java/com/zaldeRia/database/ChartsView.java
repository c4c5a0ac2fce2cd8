/*
 * Builds one view's set of preview charts, loads their data on a background task and paints them
 * into a three-row, two-column grid. The constructor creates either the billing-period chart or
 * the monthly mobile chart, depending on the KSTT preference, and takes the application chart from
 * the pie only on SDK above 7. loadData runs each chart's loading off the UI thread and then
 * invalidates the base view so it redraws. draw initialises each chart that exists and paints it
 * into its cell.
 */
package com.zaldeRia.database;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.charts.AbstractChart;
import com.zaldeRia.gui.ApplicationsPie;
import com.zaldeRia.gui.BaseView;
import com.zaldeRia.gui.LimitChart;
import com.zaldeRia.gui.MonthMobileChart;
import com.zaldeRia.gui.PeriodBillingChart;
import com.zaldeRia.gui.TotalCharts;
import com.zaldeRia.gui.WeekMobileChart;
import com.zaldeRia.gui.WeekWirelessChart;
import com.zaldeRia.util.Preference;
import com.zaldeRia.util.ResolutionUtils;

public class ChartsView{
	private Context context;
	private WeekMobileChart weekMobileChart;
	private WeekWirelessChart weekWirelessChart;
	private PeriodBillingChart periodBillingChart;
	private MonthMobileChart monthMobileChart;
	private TotalCharts totalChart;
	private LimitChart limitChart;
	private BaseView baseView;
	
	
	/**
	 * @return the weekMobileChart
	 */
	public WeekMobileChart getWeekMobileChart() {
		return weekMobileChart;
	}

	/**
	 * @return the weekWirelessChart
	 */
	public WeekWirelessChart getWeekWirelessChart() {
		return weekWirelessChart;
	}

	/**
	 * @return the periodBillingChart
	 */
	public PeriodBillingChart getPeriodBillingChart() {
		return periodBillingChart;
	}

	/**
	 * @return the monthMobileChart
	 */
	public MonthMobileChart getMonthMobileChart() {
		return monthMobileChart;
	}

	/**
	 * @return the totalChart
	 */
	public TotalCharts getTotalChart() {
		return totalChart;
	}

	/**
	 * @return the limitChart
	 */
	public LimitChart getLimitChart() {
		return limitChart;
	}

	private AbstractChart appChart;
	private ApplicationsPie appPie;
	
	public ChartsView(BaseView baseView){
		
		this.baseView = baseView;
		context = baseView.getContext();
		weekMobileChart = new WeekMobileChart(true, baseView.getContext());
		weekWirelessChart = new WeekWirelessChart(true,baseView.getContext());			
		//wybor typu wyswietlania wygenerowanych wykresów
		boolean accountingByDay = new Preference(ZaldeRia.getInstance()).readInt("KSTT") == 2;
		if (accountingByDay){	
			periodBillingChart = new PeriodBillingChart(true, context);
		}else{
			monthMobileChart = new MonthMobileChart(true, context);			
		}
		totalChart = new TotalCharts(true, context);		
		limitChart = new LimitChart(context);	
		appPie = new ApplicationsPie(false, context, new int[]{});
		// wykres aplikacji tylko dla SDK wyzszego niz 7
		if(Build.VERSION.SDK_INT>7){							
			appChart = appPie.getChart();
		}
	}
	
	public void draw(Canvas canvas, int h,int h1, int padding, float scalledHeight, int l, int w1 ){

		// The usable height loses ten paddings when the scaled height is below 1, otherwise six;
		// with scale 1 or more, h=900, h1=60 and padding=10 give 780, split into three rows of
		// 260.
		int height = ResolutionUtils.getScaledHeight(ZaldeRia.getInstance().getApplicationContext()) < 1 ? h-h1-(padding*10) : h-h1-(padding*6);
		int stepSize = height/3;
		// The left column is offset by ten times scalledHeight plus l.
		int left = (int)Math.round(scalledHeight*10)+l;		
		
		if(weekMobileChart != null){
			// On every draw each chart is initialised first, and it is painted only if getChart
			// then returns a chart.
			weekMobileChart.initialize();
			if(weekMobileChart.getChart() != null){
				weekMobileChart.getChart().drawPreview(canvas,left, h1 , ((w1-l)/2)-l, stepSize);
			}
		}
		
			
			
		if(weekWirelessChart != null){
			weekWirelessChart.initialize();
			if(weekWirelessChart.getChart() != null){				
				weekWirelessChart.getChart().drawPreview(canvas, l+((w1-l)/2), h1, w1-l, stepSize);						
			}
		}
			
			
		// Second row, left cell; only one of periodBillingChart and monthMobileChart exists, so
		// they share this slot.
		if(periodBillingChart != null){			
			periodBillingChart.initialize();
			if(periodBillingChart.getChart() != null){				
				periodBillingChart.getChart().drawPreview(canvas,left, h1+ stepSize+padding*2 , ((w1-l)/2)-l, stepSize);						
			}
		}
			
		if(monthMobileChart != null){
			monthMobileChart.initialize();
			if(monthMobileChart.getChart() != null){
				monthMobileChart.getChart().drawPreview(canvas,left, h1+ stepSize+padding*2 , ((w1-l)/2)-l, stepSize);						
			}				
		}
		
		if(totalChart != null){
			totalChart.initialize();
			if(totalChart.getChart() != null){
				totalChart.getChart().drawPreview(canvas, l+((w1-l)/2), h1+stepSize+padding*2, w1-l, stepSize);
			}
		}
		
		if(limitChart != null){
			limitChart.initialize();
			if(limitChart.getChart() != null){
				// Unlike the upper rows, the third row passes h1+stepSize*3+padding*2 as the last
				// argument instead of stepSize.
				limitChart.getChart().drawPreview(canvas, left, h1+stepSize*2+padding*2, ((w1-l)/2)-l,h1+stepSize*3+padding*2);
			}
		}
		
		// wykres aplikacji tylko dla SDK wyzszego niz 7
		if(Build.VERSION.SDK_INT>7 && appPie != null){	
			// The pie is drawn again and its chart re-read on each frame, replacing the reference
			// taken in the constructor.
			appPie.draw();
			appChart = appPie.getChart();
		}
				
		if(appChart != null){		
			appChart.drawPreview(canvas, l+((w1-l)/2), h1+stepSize*2+padding*2, w1-l, h1+stepSize*3+padding*2);
		}
	}
	
	public void loadData(){
		new LoadBackgroundData().execute();
	}
	
	class LoadBackgroundData extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {			
			// Runs off the UI thread; only weekMobileChart receives the base view.
			if(weekWirelessChart != null){			
				weekWirelessChart.loadData();						
			}			
			if(periodBillingChart != null){
				periodBillingChart.loadData();						
			}				
			if(monthMobileChart != null){
				monthMobileChart.loadData();						
			}				
			if(totalChart != null){
				totalChart.loadData();
			}			
			// appChart is whichever reference the constructor or the latest draw stored.
			if(appChart != null){			
				appChart.loadData();			
			}			
			if(weekMobileChart != null){
				weekMobileChart.loadData(baseView);
			}	
			return "";
		}		
		
		@Override
		protected void onPostExecute(String result) {
			// Runs back on the UI thread, where invalidate asks the base view to redraw with the
			// loaded data.
			baseView.invalidate();
			super.onPostExecute(result);	
		}
	}

}
