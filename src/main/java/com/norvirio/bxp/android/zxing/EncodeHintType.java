/*
 * Two encoding hint keys, each a unique instance compared by identity; the private constructor
 * stops any more being made.
 */
package com.norvirio.bxp.android.zxing;

public final class EncodeHintType {
	public static final EncodeHintType ERROR_CORRECTION = new EncodeHintType();

	public static final EncodeHintType CHARACTER_SET = new EncodeHintType();

	private EncodeHintType() {

	}
}
