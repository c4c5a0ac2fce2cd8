/*
 * Turns billing series fetched through ServiceStub into a horizontal bar chart whose categories at
 * positions 1 and 2 carry the this-period and last-period labels. loadData starts a task whose
 * background step calls requestData to replace the shared collection, and whose UI-thread step
 * calls initialize, which reads that collection once. initialize converts the raw values into the
 * KB, MB or GB unit chosen from their maximum, may shrink them for an animation frame, and orders
 * series, titles and colours in matching lists. It then builds the renderer, dataset and chart.
 * Nothing is built unless the mobile account-period date from DataContext is non-empty and the
 * collection holds entries.
 */
package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zaldeRia.ZaldeRia;
import com.zaldeRia.R;
import com.zaldeRia.base.CalculatedEntity;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.charts.BarChart;
import com.zaldeRia.charts.CategorySeries;
import com.zaldeRia.charts.ChartFactory;
import com.zaldeRia.charts.SimpleSeriesRenderer;
import com.zaldeRia.charts.XYChart;
import com.zaldeRia.charts.XYMultipleSeriesDataset;
import com.zaldeRia.charts.XYMultipleSeriesRenderer;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Preference;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the billing bar chart from three parallel series: mobile, Wi-Fi and an optional plan.
 * loadData fetches the series off the UI thread, and initialize turns them into chart. getChart
 * stays null until initialize has completed once with data.
 */
public class PeriodBillingChart {

    /**
     * When true, the chart title gets a "GSM - " prefix instead of the unit suffix, the Y axis
     * gets 5 labels instead of 8, and a preview bar type is used.
     */
    boolean preview = false;
    /**
     * Animation frame, where -1 means no scaling. It changes only when initialize is given an
     * argument, so a later call without one, such as the call after loading, reuses the last step.
     */
    int animationStep = -1;
    /**
     * Expected layout: index 0 holds mobile values and index 1 Wi-Fi values. Index 2 holds plan
     * values only when the list has exactly three entries. Every element must be a Double.
     * Replaced by the load task on a pool thread while the UI thread draws: volatile, and read
     * once per initialize.
     */
    private volatile ArrayList collection = new ArrayList();
    private XYChart chart;
    Context context;
    /**
     * The title and the labels of the current and the previous period.
     */
    private int title, thisPeriod, lastPeriod;

    /**
     * Uses the billing title and the this-period and last-period labels.
     */
    public PeriodBillingChart(boolean isPreview, Context context) {
        this(isPreview, context, R.string.statistics_billing_title, R.string.statistics_billing_this_period, R.string.statistics_billing_last_period);
    }

    /**
     * For a chart of the same data over other periods (requestData), with their title and labels.
     */
    PeriodBillingChart(boolean isPreview, Context context, int title, int thisPeriod, int lastPeriod) {
        preview = isPreview;
        this.context = context;
        this.title = title;
        this.thisPeriod = thisPeriod;
        this.lastPeriod = lastPeriod;
    }

    public ArrayList getCollection() {
        return collection;
    }

    public void setCollection(ArrayList collection) {
        this.collection = collection;
    }

    public XYChart getChart() {
        return chart;
    }

    /**
     * Each call creates a fresh task, so its status is PENDING and execute takes the thread-pool
     * branch. Overlapping calls each overwrite collection, and each finishing task rebuilds the
     * chart from whatever list is current at that moment.
     */
    public void loadData() {
        AsyncLoad task = new AsyncLoad();
        task.execute();
    }

    class AsyncLoad extends AsyncTask<String, Void, String> {

        /**
         * Running on THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
         * queueing on the serial default executor. The else branch is reached only by a task
         * instance that has already started, which loadData never produces.
         */
        public void execute() {
            if (this.getStatus() != Status.FINISHED && this.getStatus() != Status.RUNNING) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                super.execute();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a pool thread; the returned string carries no data and onPostExecute ignores
            // it.
            requestData();
            return "";
        }

        @Override
        protected void onPostExecute(final String success) {
            // Runs on the UI thread after requestData has stored the new collection. No arguments
            // are passed, so animationStep keeps its current value; if it is still -1 the bars are
            // drawn at full size without value labels.
            initialize();
        }
    }

    void requestData() {
        // Whatever ServiceStub returns replaces collection, including null or an empty list, in
        // which case initialize builds nothing and the previous chart stays.
        setCollection(ServiceStub.requestPeriodBilling(context));
    }

    /**
     * params[0], when given, becomes the animation step: 0 draws every bar at zero height, 1 at
     * half height, and 2 or more at full height with value labels shown.
     */
    public void initialize(int... params) {

        ArrayList wifi;
        ArrayList mobile;
        ArrayList plan = new ArrayList();

        // The date must be present for anything to happen. params are read only after this check,
        // so a step passed while the date is missing is dropped.
        String dateNextPeriod = DataContext.getInstance(ZaldeRia.getInstance()).getMobileDateAccountPeriod();

        if (dateNextPeriod != null && !dateNextPeriod.isEmpty()) {

            if (params != null && params.length > 0) {
                animationStep = params[0];
            }

            Preference preference = new Preference(ZaldeRia.getInstance());
            // The "KHE" preference equal to "Y" turns on the third, plan series: it adds planName
            // as its title, adds a third colour and selects a three-series bar type.
            boolean khe = preference.readString("KHE").equals("Y");

            ArrayList collection = this.collection;
            if (collection != null && collection.size() != 0) {

                ArrayList<Double> dates = new ArrayList<>();
                ArrayList<Double> values = new ArrayList<>();

                wifi = (ArrayList) collection.get(0);
                mobile = (ArrayList) collection.get(1);
                // With only two entries plan stays empty, so axisZ remains all zeros; if the plan
                // series is enabled anyway it is drawn as zero-height bars.
                if (collection.size() == 3) {
                    plan = (ArrayList) collection.get(2);
                }
                double[] axisX = new double[wifi.size()];
                double[] axisY = new double[mobile.size()];
                // axisZ takes the Wi-Fi series length. Plan values fill it from index 0.
                double[] axisZ = new double[mobile.size()];

                for (int i = 0; i < wifi.size(); i++) {
                    axisX[i] = (double) wifi.get(i);
                }

                for (int i = 0; i < mobile.size(); i++) {
                    axisY[i] = (double) mobile.get(i);
                }

                for (int i = 0; i < plan.size(); i++) {
                    axisZ[i] = (double) plan.get(i);
                }

                // Only the first two series feed the maximum, so plan values affect neither the
                // unit nor the Y range. The maximum is taken from raw values, before unit
                // rounding.
                double max = Math.max(
                        MathUtils.maxValue(axisY),
                        MathUtils.maxValue(axisX)
                );


                // The unit chosen from the maximum is applied to all three series so every bar
                // shares one scale. If the unit is none of KB, MB or GB, the values are left raw.
                CalculatedEntity data = MathUtils.roundedCalculatedEntity((float) max);
                if (data.getUnit().isKB()) {
                    for (int j = 0; j < wifi.size(); j++) {
                        axisX[j] = MathUtils.roundToKB(axisX[j]);
                    }
                    for (int j = 0; j < mobile.size(); j++) {
                        axisY[j] = MathUtils.roundToKB(axisY[j]);
                    }
                    for (int j = 0; j < plan.size(); j++) {
                        axisZ[j] = MathUtils.roundToKB(axisZ[j]);
                    }
                } else if (data.getUnit().isMB()) {
                    for (int j = 0; j < wifi.size(); j++) {
                        axisX[j] = MathUtils.roundToMB(axisX[j]);
                    }
                    for (int j = 0; j < mobile.size(); j++) {
                        axisY[j] = MathUtils.roundToMB(axisY[j]);
                    }
                    for (int j = 0; j < plan.size(); j++) {
                        axisZ[j] = MathUtils.roundToMB(axisZ[j]);
                    }
                } else if (data.getUnit().isGB()) {
                    for (int j = 0; j < wifi.size(); j++) {
                        axisX[j] = MathUtils.roundToGB(axisX[j]);
                    }
                    for (int j = 0; j < mobile.size(); j++) {
                        axisY[j] = MathUtils.roundToGB(axisY[j]);
                    }
                    for (int j = 0; j < plan.size(); j++) {
                        axisZ[j] = MathUtils.roundToGB(axisZ[j]);
                    }
                }


                // Worked example: a converted value of 8 becomes 0 at step 0 and 4 at step 1. It
                // stays 8 at step 2 or more, since those steps skip the scaling.
                if (animationStep != -1) {
                    if (animationStep < 2) {
                        for (int i = 0; i < axisY.length; i++) {
                            axisY[i] = (axisY[i] / 2) * animationStep;
                        }
                        for (int i = 0; i < axisX.length; i++) {
                            axisX[i] = (axisX[i] / 2) * animationStep;
                        }
                        for (int i = 0; i < axisZ.length; i++) {
                            axisZ[i] = (axisZ[i] / 2) * animationStep;
                        }
                    }
                }

                String planName = preference.readString("KHN");

                int[] colors;
                List<double[]> yAxisList = new ArrayList<>();
                String[] titles;

                // Exact double comparison: this branch runs only when the first mobile value (index
                // 0, held in the local wifi) is the overall maximum. It sets series order axisX,
                // axisY, axisZ. Titles and colours are paired with series purely by index, so the
                // mobile title comes first.
                if (!wifi.isEmpty() && max == (double) wifi.get(0)) {

                    // On a CDMA phone the mobile title becomes the literal "CDMA"; the Wi-Fi and
                    // plan titles do not change.
                    TelephonyManager tm = (TelephonyManager) ZaldeRia.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

                    if (khe) {

                        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                            titles = new String[]{
                                    "CDMA",
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network),
                                    planName
                            };
                        } else {
                            titles = new String[]{
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.mobile_network),
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network),
                                    planName
                            };
                        }

                        yAxisList.add(axisX);
                        yAxisList.add(axisY);
                        // Colours are paired with series by list position. The plan series, when
                        // present, is third and gets rgb(204,0,0).
                        colors = new int[]{
                                Color.rgb(0, 153, 204),
                                Color.rgb(102, 153, 0),
                                Color.rgb(204, 0, 0)
                        };
                        // Adding axisZ after the colours makes no difference, since only the final
                        // order of yAxisList matters and it stays axisX, axisY, axisZ.
                        yAxisList.add(axisZ);
                    } else {
                        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                            titles = new String[]{
                                    "CDMA",
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network)
                            };
                        } else {
                            titles = new String[]{
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.mobile_network),
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network)
                            };
                        }
                        yAxisList.add(axisX);
                        yAxisList.add(axisY);
                        colors = new int[]{
                                Color.rgb(0, 153, 204),
                                Color.rgb(102, 153, 0)
                        };
                    }
                } else {

                    // Same title rules as the branch above, with the Wi-Fi title placed first to
                    // match the series order below.
                    TelephonyManager tm = (TelephonyManager) ZaldeRia.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

                    if (khe) {

                        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                            titles = new String[]{
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network),
                                    "CDMA",
                                    planName
                            };
                        } else {
                            titles = new String[]{
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network),
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.mobile_network),
                                    planName
                            };
                        }
                    } else {
                        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                            titles = new String[]{ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network), "CDMA"};
                        else {
                            titles = new String[]{ZaldeRia.getInstance().getApplicationContext().getString(R.string.wifi_network),
                                    ZaldeRia.getInstance().getApplicationContext().getString(R.string.mobile_network)};
                        }
                    }

                    // In this branch the series order is axisY (Wi-Fi), axisX (mobile), then axisZ
                    // when the plan series is enabled, as the titles are.
                    yAxisList.add(axisY);
                    yAxisList.add(axisX);

                    // The colour count must equal the series count, three with the plan series and
                    // two without, because buildBarRenderer makes one series renderer per colour.
                    if (khe) {
                        colors = new int[]{
                                Color.rgb(0, 153, 204),
                                Color.rgb(102, 153, 0),
                                Color.rgb(204, 0, 0)
                        };
                        yAxisList.add(axisZ);
                    } else {
                        colors = new int[]{
                                Color.rgb(0, 153, 204),
                                Color.rgb(102, 153, 0),
                        };
                    }


                }

                // Headroom of half the rounded maximum, then rounded up: a value of 2.3 gives 2.3
                // + 1.15 = 3.45, so the Y axis ends at 4.
                double withHeadroom = data.getFloatValue() + (data.getFloatValue() / 2);
                double yMaxAxis = Math.ceil(withHeadroom);

                // A zero maximum, as when every value is zero, would leave an empty Y range, so 10
                // is used instead.
                if (yMaxAxis == 0) {
                    yMaxAxis = 10;
                }

                XYMultipleSeriesRenderer renderer =
                        buildBarRenderer(colors);
                renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
                String day = dateNextPeriod.substring(dateNextPeriod.lastIndexOf("-") + 1, dateNextPeriod.length());
                String month = dateNextPeriod.substring(dateNextPeriod.indexOf("-") + 1, dateNextPeriod.lastIndexOf("-"));

                String mgb = ZaldeRia.getInstance().getApplicationContext().getString(R.string.m_date_period_since) + " " + day + "." + month;

                if (preview) {
                    // The X range 0..3 leaves the two categories at positions 1 and 2 away from
                    // the edges. The Y range is 0..yMaxAxis in the chosen unit.
                    setChartSettings(
                            renderer, "GSM - " + ZaldeRia.getInstance().getApplicationContext().getString(title), "",
                            data.getUnit().getName(), 0, 3, 0, yMaxAxis, Color.BLACK, Color.BLACK
                    );
                } else {
                    setChartSettings(
                            renderer, ZaldeRia.getInstance().getApplicationContext().getString(title) + " (" + data.getUnit().getName() + ")", "",
                            data.getUnit().getName(), 0, 3, 0, yMaxAxis, Color.BLACK, Color.BLACK
                    );
                }

                renderer.setXLabels(3);

                if (preview) {
                    renderer.setYLabels(5);
                } else {
                    renderer.setYLabels(8);
                }

                renderer.addTextLabel(1, ZaldeRia.getInstance().getApplicationContext().getString(thisPeriod));
                renderer.addTextLabel(2, ZaldeRia.getInstance().getApplicationContext().getString(lastPeriod));

                // Value labels appear only at full size. The value -1 (no animation) is below 2,
                // so a chart without animation shows none.
                if (animationStep >= 2) {
                    renderer.setDisplayChartValues(true);
                }

                renderer.setApplyBackgroundColor(true);

                renderer.setShowGrid(true);
                renderer.setShowLabels(true);

                renderer.setShowAxes(true);


                // titles sets the series count, and each branch above fills yAxisList with the
                // same number of arrays, so titles, series and colours stay aligned.
                XYMultipleSeriesDataset dataset = buildBarDataset(titles, yAxisList);

                ChartFactory.checkParameters(dataset, renderer);

                // Only here is chart assigned. The plan flag picks the three-series or two-series
                // type, and preview picks the preview variants.
                if (preview) {
                    chart = new BarChart(dataset, renderer, khe ? BarChart.Type.PREVIEW_THRD : BarChart.Type.PREVIEW_DOUBLE);
                } else {
                    chart = new BarChart(dataset, renderer, khe ? BarChart.Type.THREE_CHART : BarChart.Type.DOUBLE_CHART);
                }

            }

        }
    }

    /**
     * Builds one series per title, filled from the array at the same index in yValues, which must
     * hold at least as many arrays as there are titles. The series keep the input order.
     */
    private XYMultipleSeriesDataset buildBarDataset(String[] titles, List<double[]> yValues) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;

        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] yV = yValues.get(i);
            for (double v : yV) {
                series.add(v);
            }
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    /**
     * Makes one series renderer per colour in array order, so the i-th colour draws the i-th
     * series of the dataset.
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
     * Copies the titles, the X and Y axis ranges and the axis and label colours onto the renderer
     * without checking any value.
     */
    private void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle,
                                  String yTitle, double xMin, double xMax, double yMin, double yMax, int axesColor,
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
}
