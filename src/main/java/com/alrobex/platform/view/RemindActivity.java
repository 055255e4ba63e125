/*
 * Lists the stored reminders and lets the user select and delete them. onCreate builds the widgets
 * and the database helper, then loadAlalmDatas reads every row of the alerm table into a new
 * AlarmAdapter shown by the ListView. The select-all button toggles between selecting and clearing
 * all items, and isSelect tracks which one comes next. Deleting joins the checked ids into a list,
 * cancels the AlarmManager alarm for each matching row, deletes the rows and reloads the list.
 */
package com.alrobex.platform.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alrobex.platform.R;
import com.alrobex.platform.data.alarm.AlarmAdapter;
import com.alrobex.platform.data.alarm.AlarmEntity;
import com.alrobex.platform.db.SqliteDBConnect;
import com.alrobex.platform.service.ReminderReceiver;
import com.alrobex.platform.util.StringTool;

import java.util.Date;

public class RemindActivity extends Activity implements View.OnClickListener {
	/* 标识是否全选 */
	boolean isSelect = false;
	private ListView lv_alarms;
	private AlarmAdapter alarmAdapter = null;

	private Button btn_del_remind = null;
	private Button btn_all_select = null;

	/**
	 * Created in initAllWidget, so that must run before loadAlalmDatas or any delete.
	 */
	private SqliteDBConnect sqlConnection = null;

	public SqliteDBConnect getSqlConnection() {
		return sqlConnection;
	}

	public void setSqlConnection(SqliteDBConnect sqlConnection) {
		this.sqlConnection = sqlConnection;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remind_manager_layout);
		initAllWidget();
		loadAlalmDatas();
		// loadAlalmDatas builds a new adapter on every call, so it is attached only after loading,
		// here and again after each delete.
		lv_alarms.setAdapter(alarmAdapter);
		alarmAdapter.notifyDataSetChanged();
	}

	public void initAllWidget() {
		lv_alarms = (ListView) findViewById(R.id.lv_alarms);
		btn_del_remind = (Button) findViewById(R.id.btn_del_remind);
		btn_del_remind.setOnClickListener(this);
		btn_all_select = (Button) findViewById(R.id.btn_all_select);
		btn_all_select.setOnClickListener(this);
		findViewById(R.id.remind_return).setOnClickListener(this);
		// 初始化数据库连接
		sqlConnection = new SqliteDBConnect(RemindActivity.this);
	}

	/**
	 * Reads all reminders, highest id first, into a new AlarmAdapter; the empty selection and
	 * grouping strings leave those clauses out, so no row is filtered.
	 */
	public void loadAlalmDatas() {
		SQLiteDatabase sd = null;
		Cursor c = null;
		try {
			sd = sqlConnection.getReadableDatabase();
			alarmAdapter = new AlarmAdapter(RemindActivity.this);
			c = sd.query("alerm", new String[] { "alermId", "alermName",
					"alermTime", "alarmState", "alarmType", "alermContent" },
					"", null, "", "", "alermId desc");
			while (c.moveToNext()) {
				AlarmEntity entity = new AlarmEntity();
				entity.setAlarmId(c.getInt(c.getColumnIndex("alermId")));
				// alermTime holds epoch milliseconds, which become a Date and are formatted by
				// StringTool.sdf.
				entity.setDate(StringTool.sdf.format(new Date(c.getLong(c
						.getColumnIndex("alermTime")))));
				entity.setText(c.getString(c.getColumnIndex("alermContent")));
				entity.setAlarmType(c.getString(c.getColumnIndex("alarmType")));
				alarmAdapter.addItem(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (sd != null && sd.isOpen()) {
				sd.close();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_return:
			finish();
			overridePendingTransition(R.anim.input_left_anim,
					R.anim.output_right_anim);
			break;
		// The first press selects every item and relabels the button; the next press clears them
		// and restores the label.
		case R.id.btn_all_select:
			if (!isSelect) {
				btn_all_select.setText("全部取消");
				alarmAdapter.selectAll();
				alarmAdapter.notifyDataSetChanged();
			} else {
				btn_all_select.setText("全选");
				alarmAdapter.deleteAll();
				alarmAdapter.notifyDataSetChanged();
			}
			isSelect = !isSelect;
			break;
		case R.id.btn_del_remind:
			Integer[] selects = alarmAdapter.getAllChecked();
			StringBuffer sb = new StringBuffer();
			// Builds a comma list of ids: checked ids 3, 7 and 9 give "3,7,9", which goes inside
			// "in (...)".
			for (int i = 0; i < selects.length; i++) {
				if (i != 0) {
					sb.append("," + selects[i]);
				} else {
					sb.append(selects[i]);
				}
			}
			// 删除选择的数据
			if (sb.toString().trim().length() > 0) {
				SQLiteDatabase sd = null;
				Cursor c = null;
				try {
					sd = sqlConnection.getReadableDatabase();
					c = sd.query("alerm", new String[] { "alermId",
							"alermName", "alermTime", "alarmState",
							"alarmType", "alermContent" },
							"alermId in (" + sb.toString() + ")", null, "", "",
							null);
					// Alarms are cancelled before their rows are deleted, one for each matching
					// row.
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					while (c.moveToNext()) {
						try {
							Intent intent = new Intent(RemindActivity.this,
									ReminderReceiver.class);
							// AlarmManager.cancel removes only an alarm set with an equal
							// PendingIntent, so this matches one aimed at ReminderReceiver with
							// the row's alermId as request code.
							PendingIntent pi = PendingIntent.getBroadcast(
									RemindActivity.this,
									c.getInt(c.getColumnIndex("alermId")),
									intent, Intent.FLAG_ACTIVITY_NEW_TASK);
							am.cancel(pi);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String sql = "delete from alerm where alermId in ("
							+ sb.toString() + ")";
					sd.execSQL(sql);
					toastText("删除提醒成功");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (c != null && !c.isClosed()) {
						c.close();
					}
					if (sd != null && sd.isOpen()) {
						sd.close();
					}
				}
				// Reloading drops the deleted rows, and the new adapter has to be attached again.
				this.loadAlalmDatas();
				lv_alarms.setAdapter(alarmAdapter);
				alarmAdapter.notifyDataSetChanged();
			} else {
				toastText("没有选择任何数据");
			}
			break;
		}
	}

	public void toastText(String text) {
		Toast.makeText(RemindActivity.this, text, Toast.LENGTH_SHORT).show();
	}
}
