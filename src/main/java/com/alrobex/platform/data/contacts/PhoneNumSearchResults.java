/*
 * Outcome of one contact search. phones starts as an empty list, and getPhones returns that same
 * list, so callers may add to it.
 */
package com.alrobex.platform.data.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索结果：号码列表，以及是否精确匹配
 */
public class PhoneNumSearchResults {

	private List<PhoneInfoEntity> phones = new ArrayList<PhoneInfoEntity>();

	/**
	 * False until set.
	 */
	private boolean accurate;

	public List<PhoneInfoEntity> getPhones() {
		return phones;
	}

	public void setPhones(List<PhoneInfoEntity> phones) {
		this.phones = phones;
	}

	public boolean isAccurate() {
		return accurate;
	}

	public void setAccurate(boolean accurate) {
		this.accurate = accurate;
	}
}
