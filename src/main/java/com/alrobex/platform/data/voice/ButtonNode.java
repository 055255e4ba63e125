/*
 * One answer button. Its action, caption, params and text are fixed at construction; the speech
 * flag starts true and is the only field with a setter.
 */
package com.alrobex.platform.data.voice;

/**
 * 应答中的一个按钮
 */
public class ButtonNode {

	private String action;

	private String caption;

	private String params;

	private String text;

	private boolean tts = true;

	public ButtonNode(String action, String caption, String params, String text) {
		this.action = action;
		this.caption = caption;
		this.params = params;
		this.text = text;
	}

	public String getAction() {
		return action;
	}

	public String getCaption() {
		return caption;
	}

	public String getParams() {
		return params;
	}

	public String getText() {
		return text;
	}

	public boolean isTts() {
		return tts;
	}

	public void setTts(boolean tts) {
		this.tts = tts;
	}
}
