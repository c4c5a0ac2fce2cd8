package com.zaldeRia.gui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldeRia.R;
import com.zaldeRia.base.DataContext;
import com.zaldeRia.base.PlanMobileConfigurationImpl;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.DateUtils;
import com.zaldeRia.util.MathUtils;
import com.zaldeRia.util.Preference;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * One page of the settings screen, for SettingsFragmentNewApi and SettingsFragment alike: a
 * control for each preference key of the page, showing the stored value and writing back what its
 * reader reads. A page holding a value it refuses writes nothing and leaves a message for
 * showMessage. Choices that the code uses only when activated are disabled without activation.
 */
class SettingsPage {

	static final int PAGE_PLAN = 0, PAGE_GUI = 1, PAGE_WIFI = 2, PAGE_ADVANCED = 3;

	private static final int FLAG = 0, NUMBER = 1, TEXT = 2, DATE = 3, CHOICE = 4;
	private static final long MB = 1024 * 1024;
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Static, as SettingsPanel asks only the last created page while every page saves.
	 */
	private static String message;

	private final int page;
	private Context context;
	private Preference preference;
	private LinearLayout layout;
	private final ArrayList<Field> fields = new ArrayList<Field>();

	/**
	 * A control and its key. type is how the key is stored: 'S' string, 'I' int, 'L' long. A number
	 * is shown divided by scale and kept within min and max.
	 */
	private static class Field {
		String key;
		int kind;
		char type;
		int label;
		View view;
		long scale = 1, min, max;
		String[] values;
	}

	SettingsPage(int page) {
		this.page = page;
	}

	View build(LayoutInflater inflater) {
		context = inflater.getContext();
		preference = new Preference(context);
		boolean activated = ServiceStub.aktywowano(context);

		ScrollView scrollView = new ScrollView(context);
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		scrollView.addView(layout);
		fields.clear();

		switch (page) {
		case PAGE_PLAN:
			number("KMCOD", 'L', R.string.settings_plan_size, MB, 0, Long.MAX_VALUE, true);
			text("SD", DATE, R.string.settings_plan_start);
			choice("KSTT", 'I', R.string.settings_accounting, R.array.settings_accountings, R.array.settings_accounting_values, Integer.MAX_VALUE);
			number("KLRP", 'I', R.string.settings_plan_period, 1, 1, Integer.MAX_VALUE, true);
			choice("KLRPU", 'I', R.string.settings_plan_period_unit, R.array.settings_period_units, 0, Integer.MAX_VALUE);
			flag("ASP", R.string.settings_plan_auto, true);
			number("MRD", 'S', R.string.settings_round, 1, 1, Integer.MAX_VALUE, true);
			header(R.string.settings_alarms);
			flag("AWN", R.string.settings_alarm_no_data, activated);
			flag("KAWI", R.string.settings_alarm_daily, activated);
			number("KIST", 'I', R.string.settings_alarm_daily_limit, MB, 0, Integer.MAX_VALUE, activated);
			flag("AAST", R.string.settings_alarm_left, activated);
			number("MNSTD", 'I', R.string.settings_alarm_left_value, MB, 0, Integer.MAX_VALUE, activated);
			flag("KADC", R.string.settings_alarm_end, activated);
			number("MNSTP", 'I', R.string.settings_alarm_end_days, 1, 0, Integer.MAX_VALUE, activated);
			flag("KEV", R.string.settings_alarm_vibrate, true);
			break;
		case PAGE_GUI:
			choice("KLA", 'S', R.string.settings_language, R.array.settings_languages, R.array.settings_language_values, Integer.MAX_VALUE);
			choice("KFFD", 'I', R.string.settings_date_format, R.array.settings_date_formats, R.array.settings_date_format_values, Integer.MAX_VALUE);
			choice("KFS", 'I', R.string.settings_font, R.array.settings_fonts, 0, Integer.MAX_VALUE);
			choice("KFDI", 'I', R.string.settings_first_day, R.array.settings_first_days, 0, Integer.MAX_VALUE);
			// without activation any mode above 0 shows the bar, so only "always" and "hidden" are offered
			choice("KIiN", 'I', R.string.settings_bar_mode, R.array.settings_bar_modes, R.array.settings_bar_mode_values, activated ? Integer.MAX_VALUE : 2);
			flag("KHIN", R.string.settings_bar_connected, activated);
			choice("KNBL", 'I', R.string.settings_bar_style, R.array.settings_bar_styles, 0, Integer.MAX_VALUE);
			choice("KASO", 'I', R.string.settings_apps_sort, R.array.settings_apps_sorts, 0, Integer.MAX_VALUE);
			number("KAPSD", 'I', R.string.settings_apps_days, 1, 0, Integer.MAX_VALUE, true);
			flag("KCSD", R.string.settings_apps_received, true);
			flag("TWTO", R.string.settings_widget_tap, true);
			break;
		case PAGE_WIFI:
			flag("KHE", R.string.settings_hotspot, true);
			text("KHN", TEXT, R.string.settings_hotspot_name);
			break;
		case PAGE_ADVANCED:
			flag("KSTC", R.string.settings_counting_window, true);
			number("KSTCT", 'I', R.string.settings_counting_start, 1, 0, 23, true);
			number("KSTCTS", 'I', R.string.settings_counting_stop, 1, 0, 23, true);
			flag("ISKE", R.string.settings_wifi_skip, true);
			flag("KETE", R.string.settings_tethering, true);
			flag("KERO", R.string.settings_roaming, true);
			flag("SRD", R.string.settings_round_separately, true);
			break;
		}
		return scrollView;
	}

	/**
	 * Writes the page, or, when it holds a value it refuses, nothing. Disabled controls are left
	 * as stored.
	 */
	void save() {
		// a page whose view was never built has nothing to save
		if (layout == null)
			return;
		String[] entered = new String[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (!field.view.isEnabled())
				continue;
			entered[i] = entered(field);
			if (entered[i] == null) {
				message = context.getString(R.string.settings_refused, context.getString(field.label));
				return;
			}
		}
		for (int i = 0; i < fields.size(); i++) {
			if (entered[i] != null)
				write(fields.get(i), entered[i]);
		}
		if (page == PAGE_PLAN)
			applyPlan();
	}

	/**
	 * Shows the message of a refused value, once. Returns whether there was one.
	 */
	static boolean showMessage(Context context) {
		if (message == null)
			return false;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		message = null;
		return true;
	}

	/**
	 * Sets the plan that runs from the billing start for the reset period: its start, its end date
	 * and the data left in it, where the rest of the app reads them. With the automatic plan the
	 * periods follow one another, so the one running today is set.
	 */
	private void applyPlan() {
		DataContext.getInstance(context.getApplicationContext()).setRoundValue(preference.readString("MRD"));

		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		PlanMobileConfigurationImpl plan = new PlanMobileConfigurationImpl(context.getApplicationContext());
		Calendar start = Calendar.getInstance();
		try {
			start.setTime(format.parse(preference.readString("SD")));
		} catch (ParseException e) {
			// like the storage handlers, a missing start date counts from today
			start.setTimeInMillis(DateUtils.createMidnightDateInMilisec(start.getTime()));
		}
		Calendar end = periodEnd(start);
		// a plan has expired a day after its end date, as PlanMobileConfigurationImpl counts it
		while (plan.checkAutoPlanEnabled() && end.getTimeInMillis() + DAY < System.currentTimeMillis() && !end.before(start)) {
			start = (Calendar) end.clone();
			start.add(Calendar.DAY_OF_YEAR, 1);
			end = periodEnd(start);
		}
		plan.setNewPlan(start.getTimeInMillis());
		DataContext.getInstance(context.getApplicationContext()).setMobileDateElapsedTransfer(format.format(end.getTime()));
		preference.writeLong("MENDA", end.getTimeInMillis() + DAY);
		plan.saveElapsedPlanNewApiTransfer(plan.calculateLeftTransfer());
	}

	/**
	 * The last day of the period starting on start, the day before the next start, as
	 * resetPlanWithNewDate moves from one end date to the next.
	 */
	private Calendar periodEnd(Calendar start) {
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.DAY_OF_YEAR, -1);
		MathUtils.getResetDate(end, preference.readInt("KLRP"), preference.readInt("KLRPU"));
		return end;
	}

	private String stored(Field field) {
		long value;
		if (field.type == 'S')
			return preference.readString(field.key);
		else if (field.type == 'I')
			value = preference.readInt(field.key);
		else
			value = preference.readLong(field.key);
		// Preference gives -1 for an int that is not set
		return value < 0 ? "" : String.valueOf(value);
	}

	/**
	 * What the control holds in the form its key is stored in, "" to leave a number or date as
	 * stored, or null for a value refused.
	 */
	private String entered(Field field) {
		if (field.kind == FLAG)
			return ((CheckBox) field.view).isChecked() ? "Y" : "N";
		if (field.kind == CHOICE)
			return field.values[((Spinner) field.view).getSelectedItemPosition()];
		String text = ((EditText) field.view).getText().toString().trim();
		if (text.length() == 0 || field.kind == TEXT)
			return text;
		try {
			if (field.kind == DATE) {
				SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
				format.setLenient(false);
				return format.format(format.parse(text));
			}
			long value = new BigDecimal(text).multiply(BigDecimal.valueOf(field.scale))
					.setScale(0, RoundingMode.HALF_UP).longValueExact();
			if (value >= field.min && value <= field.max)
				return String.valueOf(value);
		} catch (ParseException | ArithmeticException | NumberFormatException e) {
			// refused below
		}
		return null;
	}

	private void write(Field field, String value) {
		if (value.length() == 0 && field.kind != TEXT)
			return;
		if (field.type == 'S')
			preference.writeString(field.key, value);
		else if (field.type == 'I')
			preference.writeInt(field.key, Integer.parseInt(value));
		else
			// the plan size, the only long, is kept by the plan in DataContext too
			new PlanMobileConfigurationImpl(context.getApplicationContext()).saveOriginalPlanNewApiTransfer(Long.parseLong(value));
	}

	private Field add(String key, int kind, char type, int label, View view) {
		Field field = new Field();
		field.key = key;
		field.kind = kind;
		field.type = type;
		field.label = label;
		field.view = view;
		fields.add(field);
		layout.addView(view);
		return field;
	}

	private void header(int label) {
		TextView textView = new TextView(context);
		textView.setText(label);
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setPadding(0, layout.getPaddingTop(), 0, 0);
		layout.addView(textView);
	}

	private void label(int label) {
		TextView textView = new TextView(context);
		textView.setText(label);
		layout.addView(textView);
	}

	private void flag(String key, int label, boolean enabled) {
		CheckBox checkBox = new CheckBox(context);
		checkBox.setText(label);
		checkBox.setChecked(preference.readString(key).equals("Y"));
		checkBox.setEnabled(enabled);
		add(key, FLAG, 'S', label, checkBox);
	}

	private void text(String key, int kind, int label) {
		label(label);
		EditText editText = new EditText(context);
		editText.setSingleLine();
		editText.setText(preference.readString(key));
		add(key, kind, 'S', label, editText);
	}

	private void number(String key, char type, int label, long scale, long min, long max, boolean enabled) {
		label(label);
		EditText editText = new EditText(context);
		editText.setInputType(scale > 1 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER);
		editText.setEnabled(enabled);
		Field field = add(key, NUMBER, type, label, editText);
		field.scale = scale;
		field.min = min;
		field.max = max;
		String stored = stored(field);
		if (stored.length() > 0 && scale > 1)
			stored = new BigDecimal(stored).divide(BigDecimal.valueOf(scale)).stripTrailingZeros().toPlainString();
		editText.setText(stored);
	}

	/**
	 * A spinner of the first shown entries; without a values array an entry stores its position.
	 * A stored value that none of them holds shows the first.
	 */
	private void choice(String key, char type, int label, int entries, int values, int shown) {
		label(label);
		String[] names = context.getResources().getStringArray(entries);
		names = Arrays.copyOf(names, Math.min(shown, names.length));
		Spinner spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		Field field = add(key, CHOICE, type, label, spinner);
		field.values = new String[names.length];
		for (int i = 0; i < names.length; i++)
			field.values[i] = values == 0 ? String.valueOf(i) : context.getResources().getStringArray(values)[i];
		spinner.setSelection(Math.max(0, Arrays.asList(field.values).indexOf(stored(field))));
	}
}
