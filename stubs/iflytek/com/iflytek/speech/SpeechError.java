/*
 * Stand-in for the iFlytek cloud speech SDK, which can't be had here: only the members the app
 * calls, doing their plain local part (no cloud recognition or synthesis).
 */
package com.iflytek.speech;

/** An error of a recognition session. */
public class SpeechError {
}
