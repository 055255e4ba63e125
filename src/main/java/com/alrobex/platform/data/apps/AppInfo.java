/*
 * Plain holder for one installed app's display name, package name and icon, set through setters
 * with no checks.
 */
package com.alrobex.platform.data.apps;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用的信息
 */
public class AppInfo {

	private String appName;

	private String packageName;

	private Drawable appIoc;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getAppIoc() {
		return appIoc;
	}

	public void setAppIoc(Drawable appIoc) {
		this.appIoc = appIoc;
	}
}
