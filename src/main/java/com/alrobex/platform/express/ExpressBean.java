/*
 * Mutable holder pairing a name with a value string; both stay null until their setters run.
 */
package com.alrobex.platform.express;

/**
 * 快递公司：代码与显示名称
 */
public class ExpressBean {

	private String name;

	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
