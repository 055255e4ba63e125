/*
 * Checked exception that only carries a message.
 */
package com.norvirio.bxp.android.zxing.common.reedsolomon;

public final class ReedSolomonException extends Exception {
	public ReedSolomonException(String message) {
		super(message);
	}
}
