/*
 * A group of answer buttons with an id and a type. Buttons are appended in order to a list that
 * starts empty, and getButtons returns that same list.
 */
package com.alrobex.platform.data.voice;

import java.util.ArrayList;
import java.util.List;

/**
 * 应答中的一组按钮
 */
public class ButtonsGroupsNode {

	private String id;

	private String buttonType;

	private List<ButtonNode> buttons = new ArrayList<ButtonNode>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getButtonType() {
		return buttonType;
	}

	public void setButtonType(String buttonType) {
		this.buttonType = buttonType;
	}

	public void addButton(ButtonNode button) {
		buttons.add(button);
	}

	public List<ButtonNode> getButtons() {
		return buttons;
	}
}
