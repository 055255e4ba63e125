/*
 * Mutable holder for a name and a list of city names; the setter stores the given list reference
 * without copying it.
 */
package com.alrobex.platform.util;

import java.util.List;

/**
 * 省份及其城市
 */
public class Country {

	private String name;

	private List<String> city;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getCity() {
		return city;
	}

	public void setCity(List<String> city) {
		this.city = city;
	}
}
