/*
 * Stand-in for the iFlytek cloud speech SDK, which can't be had here: only the members the app
 * calls, doing their plain local part (no cloud recognition or synthesis).
 */
package com.iflytek.speech;

/** One piece of recognised text. */
public class RecognizerResult {
	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
