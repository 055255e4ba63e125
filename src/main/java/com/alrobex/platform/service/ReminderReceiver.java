/*
 * Forwards an incoming reminder broadcast, with all its extras, to AlarmActivity in a new task,
 * logging "alermType" and "datetime" first. A separate public method shows a dialog from
 * alarm_layout over a blurred background.
 */
package com.alrobex.platform.service;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.alrobex.platform.R;
import com.alrobex.platform.view.AlarmActivity;

/**
 * 提醒的接收器
 */
public class ReminderReceiver extends BroadcastReceiver{
	public static final String TAG = "ReminderReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String alermType = intent.getStringExtra("alermType");
		// Defaults to 0 when the extra is missing.
		long ds = intent.getLongExtra("datetime", 0);

		// The received intent is reused so its extras reach AlarmActivity. NEW_TASK is required
		// because a receiver's context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(context, AlarmActivity.class);

		Log.d(TAG,"提醒的类型是:" + alermType + ",提醒时间:" + ds);

		context.startActivity(intent);
	}

	/**
	 * 显示电池电量信息对话框
	 *
	 * @param level
	 *            current battery level.
	 * @param scale
	 *            max battery level.
	 */
	public void OnReceiveBroadcase(Context context, int level, int scale) {
		// a dialog showing the battery
		Dialog d = new Dialog(context);
		d.setTitle("show the battery");
		d.setContentView(R.layout.alarm_layout);
		Window window = d.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		d.show();
	}

}
