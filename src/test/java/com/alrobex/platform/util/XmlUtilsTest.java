/*
 * Checks XmlUtils.replaceContent's template syntax. $(key) takes the value stored in the
 * preference file named key, and $(key:default) falls back to the default when nothing is stored.
 * A <<...>> segment is dropped whole while a placeholder inside has no value and kept without its
 * markers once it has one.
 */
package com.alrobex.platform.util;

import static org.junit.Assert.assertEquals;

import com.alrobex.platform.SystemManagerStatic;
import com.alrobex.platform.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlUtilsTest {

	@Test
	public void replaceContentFillsStoredValuesDefaultsAndOptionalSegments() throws Exception {
		TestSupport.pointAppAtServer();
		SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("username").edit().putString("username", "小明").commit();
		assertEquals("你好小明", XmlUtils.replaceContent("你好$(username)"));
		assertEquals("城市:北京", XmlUtils.replaceContent("城市:$(usercity:北京)"));
		assertEquals("你好!", XmlUtils.replaceContent("你好<<，$(usercity)人>>!"));
		SystemManagerStatic.getInstance().getSharedPreferencesByKeyData("usercity").edit().putString("usercity", "上海").commit();
		assertEquals("你好，上海人!", XmlUtils.replaceContent("你好<<，$(usercity)人>>!"));
		// A closing ">>" with no opening marker is removed while a lone ")" is kept as text.
		assertEquals("a)b", XmlUtils.replaceContent("a)b>>"));
	}
}
