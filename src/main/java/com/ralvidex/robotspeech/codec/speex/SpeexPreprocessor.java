/*
 * Wraps a native audio preprocessor through the handle in __ptr. init must come first and destroy
 * ends its use. preprocess passes the buffer and offset to native code and returns its boolean.
 * Each switch is set with one control request and read with another. True is sent as 1 and false
 * as 2.
 */
package com.ralvidex.robotspeech.codec.speex;

public class SpeexPreprocessor extends SpeexConstants {
	private long __ptr;

	public void init(int mode) {
		__ptr = __init(mode);
	}

	public void destroy() {
		__destroy(__ptr);
	}

	public boolean preprocess(byte[] data, int offset) {
		return __preprocess(__ptr, data, offset);
	}

	public boolean preprocess(byte[] data) {
		return preprocess(data, 0);
	}

	public void setDenoise(boolean denoise) {
		__setctl(__ptr, 0, denoise ? 1 : 2);
	}

	/**
	 * Only a reply of exactly 1 reads as enabled, so 2 or any other value reports false; the other
	 * is-methods behave the same way.
	 */
	public boolean isDenoise() {
		return 1 == __getctl(__ptr, 1);
	}

	public void setNoiseSuppress(int noiseSuppress) {
		// Only negative values are rejected here; no upper bound is checked before the native
		// call.
		if (noiseSuppress < 0)
			throw new IllegalArgumentException();
		__setctl(__ptr, 18, noiseSuppress);
	}

	public int getNoiseSuppress() {
		return __getctl(__ptr, 19);
	}

	public void setAGC(boolean agc) {
		__setctl(__ptr, 2, agc ? 1 : 2);
	}

	public boolean isAGC() {
		return 1 == __getctl(__ptr, 3);
	}

	public void setVAD(boolean vad) {
		__setctl(__ptr, 4, vad ? 1 : 2);
	}

	public boolean isVAD() {
		return 1 == __getctl(__ptr, 5);
	}

	public void setProbStart(int probStart) {
		// The start and continue probabilities must lie in 0 to 100 inclusive, so 101 throws and
		// leaves the native state untouched.
		if (probStart < 0 || probStart > 100)
			throw new IllegalArgumentException();
		__setctl(__ptr, 14, probStart);
	}

	public int getProbStart() {
		return __getctl(__ptr, 15);
	}

	public void setProbContinue(int probContinue) {
		if (probContinue < 0 || probContinue > 100)
			throw new IllegalArgumentException();
		__setctl(__ptr, 16, probContinue);
	}

	public int getProbContinue() {
		return __getctl(__ptr, 17);
	}

	private native long __init(int mode);

	private native void __destroy(long ptr);

	private native boolean __preprocess(long ptr, byte[] data, int offset);

	private native int __getctl(long ptr, int request);

	private native void __setctl(long ptr, int request, int value);

}
