/*
 * Shows a fired reminder: it plays a repeating notification sound, shows the reminder's type and
 * time from the launching intent, and animates a bell. The close button dismisses it, while the
 * delay button schedules a new reminder ten minutes after the original time. Scheduling stores a
 * row in the local alerm table and registers an AlarmManager broadcast to ReminderReceiver
 * carrying the same datetime and alermType extras this activity reads, so a delayed reminder comes
 * back through the same path. The sound stops when the user closes, delays or presses a key, or
 * after one minute.
 */
package com.alrobex.platform.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrobex.platform.R;
import com.alrobex.platform.db.SqliteDBConnect;
import com.alrobex.platform.service.ReminderReceiver;
import com.alrobex.platform.util.StringTool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * <strong>描述</strong>：显示闹铃内容<br>
 * </p>
 */
public class AlarmActivity extends Activity implements View.OnClickListener {

	/**
	 * Default preferences, read here only for the chosen reminder ringtone.
	 */
	private SharedPreferences mSharedPreferences = null;
	/**
	 * @Fields TAG : 日志标记
	 */
	private final static String TAG = "AlarmActivity";

	/**
	 * 桌面提示
	 */
	public final static int NOTIFICATION_ID = 1;

	/**
	 * @Fields alarmContent : 闹铃内容
	 */
	public TextView alarmContent = null;

	/**
	 * @Fields alarmTime : 闹铃时间
	 */
	public TextView alarmTime = null;

	/**
	 * @Fields alarmDelayButton : 闹铃稍后提醒
	 */
	public Button alarmDelayButton = null;

	/**
	 * @Fields alarmCloseButton : 闹铃关闭提醒
	 */
	public Button alarmCloseButton = null;

	public ImageView img_alarm = null;

	/**
	 * @Fields nm : 桌面提示
	 */
	private NotificationManager nm = null;

	/**
	 * @Fields alarmHandler : 声明Handler对象
	 */
	private Handler alarmHandler = new Handler();

	/**
	 * Alarm time in epoch milliseconds from the intent; it is the base for the ten-minute delay.
	 */
	long ds = 0;
	/**
	 * Reminder type text from the intent; shown on screen and passed unchanged to any delayed
	 * reminder.
	 */
	String alermType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_layout);

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// The notification carries only a sound and is used as the alarm ringer.
		Notification n = new Notification();
		String remindRingroneUri = mSharedPreferences.getString("REMIND_RING_URI", "");

		// With no saved ringtone URI, a fixed entry of the internal audio media store is used
		// instead.
		if (("").equals(remindRingroneUri)) {
			n.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "20");
		}else{
			n.sound = Uri.parse(remindRingroneUri);
		}

		// FLAG_INSISTENT repeats the sound until the notification is cancelled, which is why every
		// exit path and the timer below cancel it.
		n.flags = Notification.FLAG_INSISTENT;

		nm.notify(NOTIFICATION_ID, n);

		// Caps ringing at one minute: 1 * 60 * 1000 = 60000 ms.
		alarmHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				nm.cancel(NOTIFICATION_ID);
			}

		}, 1 * 60 * 1000);

		alarmContent = (TextView) findViewById(R.id.alarm_remind_content);
		// The type is shown only when the extra is present and non-empty; otherwise the layout's
		// own text stays.
		if (this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().containsKey("alermType")) {
				alermType = this.getIntent().getExtras().getString("alermType");
				if (alermType != null && alermType.length() > 0) {
					alarmContent.setText(alermType);
				}
			}
		}
		if (this.getIntent().getExtras() != null) {
			// Without a datetime extra getLong returns 0, so the screen shows the epoch start and
			// a delay would schedule ten minutes after it.
			ds = this.getIntent().getExtras().getLong("datetime");
			alarmTime = (TextView) findViewById(R.id.alarm_remind_time);
			Date date = new Date(ds);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm");
			String strTime = dateFormat.format(date);
			alarmTime.setText(strTime);
		}

		img_alarm = (ImageView) findViewById(R.id.alarm_bell_show);

		// The bell's frame animation is started from a short delayed post rather than directly,
		// after onCreate has returned.
		alarmHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) img_alarm
						.getBackground();
				frameAnimation.start();
			}
		}, 50);

		alarmCloseButton = (Button) findViewById(R.id.alarm_colse_btn);

		alarmDelayButton = (Button) findViewById(R.id.alarm_delay_btn);

		alarmCloseButton.setOnClickListener(this);
		alarmDelayButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_delay_btn:// 稍后提醒
			// The new time is the original alarm time plus 10 * 60 * 1000 = 600000 ms, not ten
			// minutes from now.
			try {
				setReminder(
						StringTool.sdf2.format(new Date(ds
								+ (10 * 60 * 1000))),
						alermType);
				this.finish();
				nm.cancel(NOTIFICATION_ID);
			} catch (Exception e) {
				Toast.makeText(this, "设置新提醒失败", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.alarm_colse_btn:// 关闭提醒
			finish();
			nm.cancel(NOTIFICATION_ID);
			break;
		}
	}

	/**
	 * Parses the given time, stores a reminder row and registers a wake-up alarm for it; any
	 * failure is caught here and reported with a toast, so callers do not see it.
	 */
	public void setReminder(String ds, String alermType) {

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent(this, ReminderReceiver.class);

		try {
			// The string is normalised by StringTool and parsed back with sdf2, the same format
			// used to build it in onClick.
			Date date = StringTool.sdf2
					.parse(StringTool.getFormatDateString(ds));
			Toast.makeText(AlarmActivity.this,
					"设置新提醒,触发提醒的时间:" + StringTool.sdf.format(date),
					Toast.LENGTH_SHORT).show();
			intent.putExtra("datetime", date.getTime());
			intent.putExtra("alermType", alermType);
			// The inserted row's id is reused below as the alarm's request code.
			SqliteDBConnect dbConnecton = new SqliteDBConnect(this);
			SQLiteDatabase sd = dbConnecton.getReadableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("alermName", "提醒");// 任务名称
			cv.put("alermTime", date.getTime());// 任务时间
			cv.put("alarmState", 1);// 任务状态
			cv.put("alarmType", alermType);// 任务类型
			cv.put("alermContent", "提醒会在:"
					+ StringTool.sdf.format(date) + "响起");
			long alarmId = sd.insert("alerm", null, cv);
			dbConnecton.close();

			// A distinct request code per row keeps alarms apart; FLAG_CANCEL_CURRENT replaces any
			// earlier pending intent with the same code.
			PendingIntent pi = PendingIntent.getBroadcast(this, (int) alarmId,
					intent, PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, date.getTime(), pi);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "设置新提醒失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key silences the ringer, but only back or home closes the screen; the key is then
		// passed on to the default handling.
		nm.cancel(NOTIFICATION_ID);
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
