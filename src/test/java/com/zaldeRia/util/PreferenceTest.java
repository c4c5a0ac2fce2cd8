/*
 * Checks Preference's values for unset keys and that a named file is kept apart from the default
 * one. It also stores objects and reads them back through a type token or a plain class, keeping
 * the concrete collection class.
 */
package com.zaldeRia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zaldeRia.AppTest;
import com.zaldeRia.base.WidgetUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreferenceTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void unsetValuesReadAsTheCallersExpect() {
		Preference preference = new Preference(context);
		assertEquals("", preference.readString("SD"));
		assertEquals(-1, preference.readInt("KSTT"));
		assertEquals(0, preference.readLong("KMCOD"));
		// readObject of an unset key gives null rather than failing.
		assertNull(preference.readObject("APPL", int[].class));

		// a named file keeps its own values
		preference.writeInt("KSTT", 2);
		preference.writeString("SD", "2024-05-01");
		// KSTT was written to the default file, so the widgets file still reads -1.
		assertEquals(-1, new Preference(context, "widgets").readInt("KSTT"));
		assertEquals(2, new Preference(context).readInt("KSTT"));
		assertEquals("2024-05-01", new Preference(context).readString("SD"));
	}

	@Test
	public void objectsAreStoredThroughGson() {
		Preference widgets = new Preference(context, "widgets");
		List<WidgetUnit> stored = new CopyOnWriteArrayList<WidgetUnit>();
		stored.add(new WidgetUnit("Style 1", 7, 1, 2, 3, 4, 50, 1.5f));
		widgets.writeObject("WGID", stored);
		// read back as ZaldeRiaWidgetBase reads the widgets it migrates
		@SuppressWarnings("unchecked")
		List<WidgetUnit> read = (List<WidgetUnit>) new Preference(context, "widgets").readObject("WGID",
				new TypeToken<CopyOnWriteArrayList<WidgetUnit>>() {
				}.getType());
		// The type token keeps the concrete CopyOnWriteArrayList, not just any List.
		assertEquals(CopyOnWriteArrayList.class, read.getClass());
		// The units are compared through toString, since the one read back is a new object.
		assertEquals(stored.get(0).toString(), read.get(0).toString());

		// as AndroidApplications keeps its uid lists
		Preference appIds = new Preference(context, "appids");
		appIds.writeObject("APPL", new int[] { 10010, 1013 }, int[].class);
		// The array is written and read with int[].class and comes back in the same order.
		assertArrayEquals(new int[] { 10010, 1013 }, (int[]) appIds.readObject("APPL", int[].class));
	}
}
