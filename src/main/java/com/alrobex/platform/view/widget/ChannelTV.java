/*
 * Immutable record of a channel name with date and weekday strings, all set once in the
 * constructor.
 */
package com.alrobex.platform.view.widget;

/**
 * 电视频道：名称、日期、星期
 */
public class ChannelTV {

	private String name;

	private String date;

	private String weekday;

	public ChannelTV(String name, String date, String weekday) {
		this.name = name;
		this.date = date;
		this.weekday = weekday;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getWeekday() {
		return weekday;
	}
}
