/*
 * Wraps a native encoder through the handle in __ptr. init must come first, and destroy hands the
 * handle back. encode passes only an offset, so the native side determines how many bytes form a
 * frame. Settings go through numbered control requests.
 */
package com.ralvidex.robotspeech.codec.speex;

public class SpeexEncoder extends SpeexConstants {
	private long __ptr;

	public void init(int mode) {
		__ptr = __init(mode);
	}

	public void destroy() {
		__destroy(__ptr);
	}

	public byte[] encode(byte[] data, int offset) {
		return __encode(__ptr, data, offset);
	}

	public byte[] encode(byte[] data) {
		return encode(data, 0);
	}

	public int getFrameSize() {
		return __getctl(__ptr, 3);
	}

	public int getSamplingRate() {
		return __getctl(__ptr, 25);
	}

	public void setQuality(int quality) {
		// Quality and complexity accept 0 to 10 inclusive, so 11 throws IllegalArgumentException
		// before any native call is made.
		if (quality < 0 || quality > 10)
			throw new IllegalArgumentException();
		__setctl(__ptr, 4, quality);
	}

	public void setComplexity(int complexity) {
		if (complexity < 0 || complexity > 10)
			throw new IllegalArgumentException();
		__setctl(__ptr, 16, complexity);
	}

	public int  getComplexity() {
		return  __getctl(__ptr, 17);
	}

	private native long __init(int mode);

	private native void __destroy(long ptr);

	private native byte[] __encode(long ptr, byte[] data, int offset);

	private native int __getctl(long ptr, int request);

	private native void __setctl(long ptr, int request, int value);

}
