/*
 * Backs a list of alarms with one row per AlarmEntity, showing its date and text plus a checkbox
 * whose tick is kept in the entity's state field (1 unticked, 2 ticked). Tapping a row opens a
 * dialog that edits the alarm's text, writes it to the database reached through the owning
 * RemindActivity and refreshes the list. Callers fill the list through addItem, then use
 * selectAll, deleteAll and getAllChecked to change or read the ticks across all rows.
 */
package com.alrobex.platform.data.alarm;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;
import com.alrobex.platform.view.RemindActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 闹钟 数据
 * 
 */
public class AlarmAdapter extends BaseAdapter {

    /**
     * Held in insertion order; the position passed to getView and getItem indexes straight into
     * this list.
     */
    private List<AlarmEntity> alarms = new ArrayList<AlarmEntity>();

    /**
     * Owning activity, used both as the Context for views and dialogs and for its database
     * connection.
     */
    private RemindActivity context;

    public AlarmAdapter(RemindActivity context) {
        this.context = context;
    }

    public int getCount() {
        return alarms.size();
    }

    public Object getItem(int position) {
        return alarms.get(position);
    }

    /**
     * The row id is the alarm's database id, not its position.
     */
    public long getItemId(int position) {
        return alarms.get(position).getAlarmId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AlarmEntity alarm = alarms.get(position);
        // A new row is built on every call rather than reusing convertView, so each row's
        // listeners close over its current position.
        LinearLayout layout = new LinearLayout(context);

        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.list_alarm_item, layout, true);

        TextView tv_date = (TextView) layout.findViewById(R.id.alarm_row_date);
        TextView tv_text = (TextView) layout.findViewById(R.id.alarm_row_text);
        CheckBox cb_slect_alarm = (CheckBox) layout
                .findViewById(R.id.cb_slect_alarm);

        // 状态 1 为未选中, 2 为选中
        if (alarm.getState() == 1)
            cb_slect_alarm.setChecked(false);
        else if (alarm.getState() == 2)
            cb_slect_alarm.setChecked(true);

        // The listener is attached after the initial setChecked, so filling the box from the
        // entity does not write back into it; a state other than 1 or 2 leaves the box as the
        // layout defines it.
        cb_slect_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton cb, boolean flag) {
                AlarmEntity ae = alarms.get(position);
                ae.setState(cb.isChecked() ? 2 : 1);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entity is fetched again by position when the row is tapped, and its alarm
                // type seeds the edit box.
                final AlarmEntity entity = (AlarmEntity) getItem(position);
                final EditText editText = new EditText(context);
                editText.setText(entity.getAlarmType());
                new AlertDialog.Builder(context)
                        .setTitle("提醒内容")
                        .setView(editText)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        String text = editText.getText()
                                                .toString();
                                        // The typed text goes into the entity in memory and into
                                        // the alarmType column of the alerm row whose alermId
                                        // matches; notifyDataSetChanged then redraws the rows from
                                        // the list.
                                        entity.setText(text);
                                        SQLiteDatabase sd = context
                                                .getSqlConnection()
                                                .getWritableDatabase();
                                        ContentValues cv = new ContentValues();
                                        cv.put("alarmType", text);
                                        sd.update("alerm",
                                                cv,
                                                "alermId="
                                                        + entity.getAlarmId(),
                                                null);
                                        notifyDataSetChanged();
                                    }
                                }).setNegativeButton("取消", null).show();
            }
        });
        tv_date.setText(alarm.getDate());
        tv_text.setText(alarm.getText());
        return layout;
    }

    public void addItem(AlarmEntity entity) {
        alarms.add(entity);
    }

    /**
     * 获取选中的
     */
    public Integer[] getAllChecked() {
        // Collects the ids of alarms in state 2 in list order, giving an empty array rather than
        // null when none are ticked; e.g. ids 7, 8, 9 with states 2, 1, 2 give [7, 9].
        List<Integer> list = new ArrayList<Integer>();
        for (AlarmEntity entity : alarms) {
            if (entity.getState() == 2)
                list.add(entity.getAlarmId());
        }
        Integer[] selects = new Integer[list.size()];
        selects = list.toArray(selects);
        return selects;
    }

    /**
     * Ticks every alarm by setting state 2; rows show it only when the list is next redrawn, which
     * this method does not request.
     */
    public void selectAll() {
        for (AlarmEntity entity : alarms) {
            entity.setState(2);
        }
    }

    /**
     * Unticks every alarm by setting state 1; like selectAll it changes memory only and leaves
     * both the database and the drawn rows alone.
     */
    public void deleteAll() {
        for (AlarmEntity entity : alarms) {
            entity.setState(1);
        }
    }

}
