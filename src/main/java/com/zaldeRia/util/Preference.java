package com.zaldeRia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings store. Without a name the application's default file is used; a name picks a
 * file of its own ("widgets", "appids", ...). Unset values read as "", -1 (int) and 0 (long).
 */
public class Preference {

	private static final String DEFAULT_FILE = "zaldeRia";
	private static final Gson gson = new Gson();

	private final SharedPreferences preferences;

	public Preference(Context context, String... name) {
		String file = name != null && name.length > 0 ? name[0] : DEFAULT_FILE;
		preferences = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public String readString(String key) {
		return preferences.getString(key, "");
	}

	public void writeString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int readInt(String key) {
		return preferences.getInt(key, -1);
	}

	public void writeInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long readLong(String key) {
		return preferences.getLong(key, 0);
	}

	public void writeLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	/**
	 * The stored JSON as an object of the given type, or null when nothing is stored.
	 */
	public Object readObject(String key, Type type) {
		String json = preferences.getString(key, null);
		return json == null ? null : gson.fromJson(json, type);
	}

	public void writeObject(String key, Object value, Type... type) {
		String json = type != null && type.length > 0 ? gson.toJson(value, type[0]) : gson.toJson(value);
		writeString(key, json);
	}
}
