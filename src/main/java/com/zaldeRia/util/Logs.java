package com.zaldeRia.util;

import android.content.Context;

import com.zaldeRia.database.LogsHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logs. Faults and service messages are appended, each with its time, to a file in the
 * app's own storage; save() adds a traffic message to the Logs table of the database.
 */
public class Logs {

	static final String LOG_FILE = "zaldeRia.log";

	private final Context context;

	private Logs(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Logs getLogs(Context context) {
		return new Logs(context);
	}

	public void saveExceptionToFile(Throwable exception) {
		StringWriter trace = new StringWriter();
		exception.printStackTrace(new PrintWriter(trace));
		saveLogToFile(trace.toString());
	}

	public synchronized void saveLogToFile(String text) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), LOG_FILE), true)) {
			writer.write("[" + time + "] " + text + "\n");
		} catch (IOException e) {
			// Nowhere left to report it.
		}
	}

	public void save(String text) {
		new LogsHandler(context).insertLogs(text);
	}
}
