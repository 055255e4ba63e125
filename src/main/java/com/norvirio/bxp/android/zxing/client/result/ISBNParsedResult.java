/*
 * Holds one ISBN string; only code in this package can construct it.
 */
package com.norvirio.bxp.android.zxing.client.result;

/**
 * 解析出的 ISBN
 */
public final class ISBNParsedResult {

	private final String isbn;

	ISBNParsedResult(String isbn) {
		this.isbn = isbn;
	}

	public String getISBN() {
		return isbn;
	}
}
