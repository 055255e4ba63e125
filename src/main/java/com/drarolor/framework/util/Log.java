/*
 * Forwards debug messages to android.util.Log under the given tag.
 */
package com.drarolor.framework.util;

/**
 * 日志
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
