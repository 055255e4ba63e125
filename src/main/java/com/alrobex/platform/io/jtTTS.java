/*
 * Wraps a native speech engine: initTTSLib must succeed before playText does anything, and the
 * loaded flag it sets is the only state the two share.
 */
package com.alrobex.platform.io;

import android.content.Context;
import android.util.Log;

/**
 * 捷通本地中文语音合成引擎的封装。引擎（本地库 jtTTS）不在这台机器上：initTTSLib 加载不到它时返回 -1。
 */
public class jtTTS {

	private static final String TAG = "jtTTS";

	private Context context;

	private boolean loaded = false;

	public jtTTS(Context context) {
		this.context = context;
	}

	/**
	 * 加载引擎，返回 0；引擎未安装时返回 -1
	 */
	public int initTTSLib(int mode) {
		try {
			System.loadLibrary("jtTTS");
			// loaded is true only when the library loads and jtInit returns 0; jtInit gets the
			// app's private files directory and the caller's mode. Any other jtInit return also
			// yields -1.
			loaded = jtInit(context.getFilesDir().getPath(), mode) == 0;
		} catch (UnsatisfiedLinkError e) {
			Log.w(TAG, "捷通语音合成引擎未安装", e);
			loaded = false;
		}
		return loaded ? 0 : -1;
	}

	public void playText(String text) {
		// Calls made before a successful initTTSLib, or after a failed one, are silently dropped.
		if (loaded) {
			jtPlay(text);
		}
	}

	private native int jtInit(String dataPath, int mode);

	private native int jtPlay(String text);
}
