/*
 * Stand-in for the iFlytek cloud speech SDK, which can't be had here: only the members the app
 * calls, doing their plain local part (no cloud recognition or synthesis).
 */
package com.iflytek.speech;

import android.content.Context;

/** The synthesizer: keeps the voice and the last text it was asked to speak. */
public class SynthesizerPlayer {
	private String voiceName;
	private String lastText;

	private SynthesizerPlayer() {
	}

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String initParams) {
		return new SynthesizerPlayer();
	}

	public void setVoiceName(String voiceName) {
		this.voiceName = voiceName;
	}

	public void playText(String text, String params, Object listener) {
		lastText = text;
	}

	public String getLastText() {
		return lastText;
	}

	public void cancel() {
	}
}
