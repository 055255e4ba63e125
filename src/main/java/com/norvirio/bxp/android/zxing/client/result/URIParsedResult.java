/*
 * An immutable pair of a URI and its title; the constructor checks neither for null.
 */
package com.norvirio.bxp.android.zxing.client.result;

/**
 * 解析出的网址与标题
 */
public final class URIParsedResult {

	private final String uri;

	private final String title;

	public URIParsedResult(String uri, String title) {
		this.uri = uri;
		this.title = title;
	}

	public String getURI() {
		return uri;
	}

	public String getTitle() {
		return title;
	}
}
