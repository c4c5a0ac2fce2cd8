package com.zaldeRia.util;

import android.content.Context;

import com.zaldeRia.base.WidgetUnit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The widget configuration store: a file in the app's own storage holding one WidgetUnit a line,
 * in the '#'-separated form of WidgetUnit.toString(). A widget id is stored once.
 */
public class FileUtil {

	static final String WIDGET_FILE = "widgets.cfg";

	/**
	 * The stored widgets, or null when no configuration was ever written.
	 */
	public static synchronized ArrayList<WidgetUnit> readWidgetConfiguration(Context context) {
		File file = new File(context.getFilesDir(), WIDGET_FILE);
		if (!file.exists()) {
			return null;
		}
		ArrayList<WidgetUnit> widgets = new ArrayList<WidgetUnit>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// name#id#mainAccentuateColor#accentuateColor#standardColor#backgroundColor#transparency#fontSize#
				String[] field = line.split("#");
				if (field.length >= 8) {
					widgets.add(new WidgetUnit(field[0], Integer.parseInt(field[1]),
							Integer.parseInt(field[2]), Integer.parseInt(field[3]),
							Integer.parseInt(field[4]), Integer.parseInt(field[5]),
							Integer.parseInt(field[6]), Float.parseFloat(field[7])));
				}
			}
		} catch (IOException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
		}
		return widgets;
	}

	/**
	 * Adds the widgets to the store; each replaces a stored one with its id.
	 */
	public static synchronized void migrateWidgetConfiguration(List<WidgetUnit> widgets, Context context) {
		ArrayList<WidgetUnit> configuration = readWidgetConfiguration(context);
		if (configuration == null) {
			configuration = new ArrayList<WidgetUnit>();
		}
		for (WidgetUnit widget : widgets) {
			removeWidget(configuration, widget.getWidgetId());
			configuration.add(widget);
		}
		writeWidgetConfiguration(configuration, context);
	}

	/**
	 * Stores the settings of one widget, in place of what its id had.
	 */
	public static void saveWidget(WidgetUnit widget, Context context) {
		migrateWidgetConfiguration(Collections.singletonList(widget), context);
	}

	public static synchronized void removeWidget(int widgetId, Context context) {
		ArrayList<WidgetUnit> configuration = readWidgetConfiguration(context);
		if (configuration != null) {
			removeWidget(configuration, widgetId);
			writeWidgetConfiguration(configuration, context);
		}
	}

	private static void removeWidget(List<WidgetUnit> configuration, int widgetId) {
		for (int i = configuration.size() - 1; i >= 0; i--) {
			if (configuration.get(i).getWidgetId() == widgetId) {
				configuration.remove(i);
			}
		}
	}

	private static void writeWidgetConfiguration(List<WidgetUnit> configuration, Context context) {
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), WIDGET_FILE))) {
			for (WidgetUnit widget : configuration) {
				writer.write(widget.toString() + "\n");
			}
		} catch (IOException e) {
			Logs.getLogs(context).saveExceptionToFile(e);
		}
	}
}
