/*
 * Test mode settings plus three timings. The constructor fixes the flag and the type, every field
 * has a setter, and the timings stay -1 until set.
 */
package com.alrobex.platform.data.initialize;

/**
 * 测试模式：是否测试、模式类型，以及测得的识别、合成、问答时间（毫秒，未测时为 -1）
 */
public class ModeInfo {

	private boolean test;

	private String type;

	/**
	 * -1 marks a timing that was not measured, so it can be told apart from a real 0 ms.
	 */
	private long asrTime = -1;

	private long ttsTime = -1;

	private long askTime = -1;

	public ModeInfo(boolean test, String type) {
		this.test = test;
		this.type = type;
	}

	public boolean isTest() {
		return test;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getAsrTime() {
		return asrTime;
	}

	public void setAsrTime(long asrTime) {
		this.asrTime = asrTime;
	}

	public long getTtsTime() {
		return ttsTime;
	}

	public void setTtsTime(long ttsTime) {
		this.ttsTime = ttsTime;
	}

	public long getAskTime() {
		return askTime;
	}

	public void setAskTime(long askTime) {
		this.askTime = askTime;
	}
}
