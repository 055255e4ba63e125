/*
 * Wraps a native decoder whose handle lives in __ptr. init must run before any other call, because
 * every method passes that handle to a native function, and destroy hands it back. Settings are
 * read and written through numbered requests to __getctl and __setctl.
 */
package com.ralvidex.robotspeech.codec.speex;

public class SpeexDecoder extends SpeexConstants {
	private long __ptr;

	public void init(int mode) {
		__ptr = __init(mode);
	}

	public void destroy() {
		__destroy(__ptr);
	}

	public byte[] decode(byte[] data, int offset, int len) {
		return __decode(__ptr, data, offset, len);
	}

	public byte[] decode(byte[] data) {
		return decode(data, 0, data.length);
	}

	public int getFrameSize() {
		return __getctl(__ptr, 3);
	}

	public int getSamplingRate() {
		return __getctl(__ptr, 25);
	}

	public void setEnhancement(boolean enhancement) {
		__setctl(__ptr, 0, enhancement ? 1 : 0);
	}

	public boolean isEnhancement() {
		return __getctl(__ptr, 1) != 0;
	}

	private native long __init(int mode);

	private native byte[] __decode(long ptr, byte[] data, int offset, int len);

	private native void __destroy(long ptr);

	private native int __getctl(long ptr, int request);

	private native void __setctl(long ptr, int request, int value);

}
