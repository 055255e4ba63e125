/*
 * Mode numbers passed to init by the native codec wrappers that extend this class.
 */
package com.ralvidex.robotspeech.codec.speex;

public class SpeexConstants {
	public static final int MODE_NB = 0;
	public static final int MODE_WB = 1;
	public static final int MODE_UWB = 2;
}
