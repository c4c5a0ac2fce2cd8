package com.zaldeRia.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zaldeRia.R;
import com.zaldeRia.base.WidgetUnit;
import com.zaldeRia.interfaces.IWidgetLayout;
import com.zaldeRia.util.FileUtil;

/**
 * The configure activity of both widget providers. The user picks a style and its colours,
 * transparency and font size, sees them in WidgetPreviewPanel, and saves them: the WidgetUnit
 * goes to FileUtil's store, the provider draws the widget, and the host gets RESULT_OK.
 */
public class WidgetConfigurationBase extends Activity implements
		AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * Key of the subclass's name in the Bundle it hands to onCreate.
	 */
	public static final String WIDGET_NAME = "WIDGET_NAME";

	/**
	 * The styles offered; the subclass sets it before onCreate.
	 */
	protected ArrayAdapter<CharSequence> widgetStyle;

	private int widgetId;
	private ZaldeRiaWidgetBase provider;
	private Spinner style;
	/**
	 * Main accent, accent, standard and background colour, in the order of WidgetUnit's fields.
	 */
	private Spinner[] colors;
	private TypedArray colorValues;
	private SeekBar transparency;
	private SeekBar fontSize;
	private WidgetPreviewPanel preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Leaving without saving leaves the widget unplaced.
		setResult(RESULT_CANCELED);
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		if ("WidgetConfigurationSmall".equals(savedInstanceState.getString(WIDGET_NAME))) {
			provider = new ZaldeRiaWidgetSmall();
		} else {
			provider = new ZaldeRiaWidget();
		}

		setContentView(R.layout.widget_configuration);
		preview = (WidgetPreviewPanel) findViewById(R.id.widget_preview);
		style = (Spinner) findViewById(R.id.widget_style);
		widgetStyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		style.setAdapter(widgetStyle);
		style.setOnItemSelectedListener(this);

		ArrayAdapter<CharSequence> colorNames = ArrayAdapter.createFromResource(this,
				R.array.widget_color_names, android.R.layout.simple_spinner_item);
		colorNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		colorValues = getResources().obtainTypedArray(R.array.widget_color_values);
		int[] ids = { R.id.widget_main_accent_color, R.id.widget_accent_color,
				R.id.widget_standard_color, R.id.widget_background_color };
		// White figures, light grey labels and text on black.
		int[] defaults = { 0, 1, 1, 2 };
		colors = new Spinner[ids.length];
		for (int i = 0; i < ids.length; i++) {
			colors[i] = (Spinner) findViewById(ids[i]);
			colors[i].setAdapter(colorNames);
			colors[i].setSelection(defaults[i]);
			colors[i].setOnItemSelectedListener(this);
		}

		transparency = (SeekBar) findViewById(R.id.widget_transparency);
		transparency.setOnSeekBarChangeListener(this);
		fontSize = (SeekBar) findViewById(R.id.widget_font_size);
		fontSize.setOnSeekBarChangeListener(this);
		findViewById(R.id.widget_save).setOnClickListener(this);
		refreshPreview();
	}

	/**
	 * The settings as they stand: transparency in percent, font size from 0.5 to 1.5 times.
	 */
	private WidgetUnit createWidgetUnit() {
		int[] color = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			color[i] = colorValues.getColor(colors[i].getSelectedItemPosition(), Color.WHITE);
		}
		return new WidgetUnit(String.valueOf(style.getSelectedItem()), widgetId, color[0],
				color[1], color[2], color[3], transparency.getProgress(),
				0.5f + fontSize.getProgress() / 100f);
	}

	private void refreshPreview() {
		WidgetUnit widgetUnit = createWidgetUnit();
		Object widgetLayout = provider.createWidget(widgetUnit.getWidgetName(),
				getApplicationContext(), widgetUnit);
		preview.refreshWidget(widgetLayout == null ? null
				: ((IWidgetLayout) widgetLayout).getWidgetLayout());
	}

	@Override
	public void onClick(View view) {
		FileUtil.saveWidget(createWidgetUnit(), this);
		provider.onUpdate(this, AppWidgetManager.getInstance(this), new int[] { widgetId });
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		refreshPreview();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		refreshPreview();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
