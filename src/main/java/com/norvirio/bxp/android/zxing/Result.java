/*
 * An immutable pair of the decoded text and the barcode format it came from.
 */
package com.norvirio.bxp.android.zxing;

/**
 * 识别结果：文字与条码格式
 */
public final class Result {

	private final String text;

	private final BarcodeFormat format;

	public Result(String text, BarcodeFormat format) {
		this.text = text;
		this.format = format;
	}

	public String getText() {
		return text;
	}

	public BarcodeFormat getBarcodeFormat() {
		return format;
	}
}
