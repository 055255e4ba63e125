/*
 * Checks every type, name and id entry pinned in public.xml twice: the compiled R class must hold
 * that id, and the R.java that aapt generated under target/android/gen must assign it the same
 * value.
 */
package com.alrobex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** aapt must give every pinned resource the id that the given R.java compiles in. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsEqualTheGivenR() throws Exception {
		String pub = Files.readString(Path.of("src/main/res/values/public.xml"));
		String aapt = Files.readString(Path.of("target/android/gen/R.java"));
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"(0x[0-9a-f]+)\"").matcher(pub);
		int n = 0;
		while (m.find()) {
			int given = Class.forName("com.alrobex.platform.R$" + m.group(1)).getField(m.group(2)).getInt(null);
			assertEquals(m.group(2), Integer.decode(m.group(3)).intValue(), given);
			// The lazy run of non-brace characters keeps the match inside that type's nested class
			// body.
			Matcher a = Pattern.compile("class " + m.group(1) + " \\{(?:[^}]*?)int " + m.group(2) + "=(0x[0-9a-f]+);")
					.matcher(aapt);
			assertTrue("aapt has no " + m.group(1) + "/" + m.group(2), a.find());
			assertEquals(m.group(2), given, Integer.decode(a.group(1)).intValue());
			n++;
		}
		// Fails if the pattern found no entries at all.
		assertTrue(n > 0);
	}
}
