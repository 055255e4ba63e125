/*
 * Stand-in for the iFlytek cloud speech SDK, which can't be had here: only the members the app
 * calls, doing their plain local part (no cloud recognition or synthesis).
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
