/*
 * Checked exception for encoding failures, with or without a message.
 */
package com.norvirio.bxp.android.zxing;

public final class WriterException extends Exception {
	public WriterException() {
		
		}
	
	public WriterException(String s) {
		super(s);
	}
}
