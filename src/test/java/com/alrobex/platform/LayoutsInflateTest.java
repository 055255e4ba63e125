/*
 * Inflates each layout listed in public.xml inside a plain Activity and fails once, naming every
 * layout that threw.
 */
package com.alrobex.platform;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
	@Test
	public void everyLayoutInflates() throws Exception {
		TestSupport.pointAppAtServer();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The path is relative to the working directory, and the pattern needs the attributes in
		// type, name, id order.
		Matcher m = Pattern.compile("type=\"layout\" name=\"(\\w+)\" id=\"(0x[0-9a-f]+)\"").matcher(Files.readString(Path.of("src/main/res/values/public.xml")));
		StringBuilder failed = new StringBuilder();
		while (m.find()) {
			try {
				// Integer.decode reads the hex id, e.g. "0x7f030001" gives 2130903041; with
				// attachToRoot false the LinearLayout only supplies layout params.
				LayoutInflater.from(a).inflate(Integer.decode(m.group(2)), new LinearLayout(a), false);
			} catch (Throwable t) {
				failed.append(m.group(1)).append(": ").append(t).append('\n');
			}
		}
		if (failed.length() > 0) throw new AssertionError(failed.toString());
	}
}
