/*
 * Plain holder for one reminder's fields, set and read through setters and getters; no value is
 * checked.
 */
package com.alrobex.platform.data.alarm;

/**
 * 一条提醒：编号、类型、时间文字、内容、状态（1 未选，2 选中）
 */
public class AlarmEntity {

	private int alarmId;

	private String alarmType;

	private String date;

	private String text;

	/**
	 * setState accepts any int, and the value is 0 until it is set.
	 */
	private int state;

	public int getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(int alarmId) {
		this.alarmId = alarmId;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
