/*
 * Plain pair of a contact's name and a phone number string, both null until set.
 */
package com.alrobex.platform.data.contacts;

/**
 * 联系人姓名与号码
 */
public class PhoneInfoEntity {

	private String name;

	private String phoneNum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
}
