/*
 * Turns on mobile data through a reflective call, and opens the wireless settings screen for the
 * user when that call fails.
 */
package com.alrobex.platform.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 打开移动数据网络
 */
public class APNUtils {

	private Context context;

	public APNUtils(Context context) {
		this.context = context;
	}

	/**
	 * 通过 ConnectivityManager 打开移动数据；系统不允许应用直接打开时，打开无线设置让用户打开
	 */
	public void setMobileNetEnable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Any failure, whether the method is missing or the call is refused, lands in the
			// catch and opens settings instead.
			Method set = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
			set.invoke(cm, true);
		} catch (Exception e) {
			Log.w("APNUtils", "无法直接打开移动数据", e);
			Intent settings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			// Needed because context may not be an Activity, and starting an activity from a
			// non-Activity context requires a new task.
			settings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(settings);
		}
	}
}
