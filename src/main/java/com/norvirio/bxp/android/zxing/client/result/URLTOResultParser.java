/*
 * Parses text of the form urlto:title:uri, with the prefix in all lower or all upper case, into a
 * URI result.
 */
package com.norvirio.bxp.android.zxing.client.result;

import com.norvirio.bxp.android.zxing.Result;

final class URLTOResultParser {

	private URLTOResultParser() {
		
	}
	public static URIParsedResult parse(Result result) {
		String rawText = result.getText();
		if(rawText == null || (!rawText.startsWith("urlto:") && !rawText.startsWith("URLTO:")))
		{
		return null;
		}
		int titleEnd = rawText.indexOf(':', 6);
		if(titleEnd < 0)
		{
			return null;
		}
		String title = titleEnd <= 6 ? null : rawText.substring(6, titleEnd);
		String uri = rawText.substring(titleEnd + 1);
		return new URIParsedResult(uri, title);
	}
}
