/*
 * Builds a month calendar in code: a title, a bar with previous and next buttons around the month
 * label, and a seven-column grid. mMonth is the only state. Each button moves it by one month and
 * calls showMonth, which clears and refills the grid with weekday headers, leading blanks and
 * numbered days, marking today in red.
 */
package com.alrobex.platform.view.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrobex.platform.R;

import java.util.Calendar;

/**
 * 日历：显示当前月份，可翻到上一月、下一月
 */
public class DateWidget extends Activity {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Held on the first day of the shown month from onCreate on; showMonth relies on that.
	 */
	private Calendar mMonth = Calendar.getInstance();

	private TextView mMonthTitle;

	private GridLayout mDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText(R.string.app_calendar_name);
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		root.addView(title);

		LinearLayout bar = new LinearLayout(this);
		Button prev = new Button(this);
		prev.setText("上一月");
		Button next = new Button(this);
		next.setText("下一月");
		mMonthTitle = new TextView(this);
		mMonthTitle.setGravity(Gravity.CENTER);
		mMonthTitle.setTextColor(Color.BLACK);
		bar.addView(prev);
		bar.addView(mMonthTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		bar.addView(next);
		root.addView(bar);

		mDays = new GridLayout(this);
		mDays.setColumnCount(7);
		root.addView(mDays);
		setContentView(root);

		// Day 1 makes DAY_OF_WEEK give the weekday of the month's first day, which sets the number
		// of leading blanks. It also keeps month arithmetic from clamping, as it would for Jan 31
		// plus one month.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		showMonth();
	}

	private void showMonth() {
		mMonthTitle.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
		mDays.removeAllViews();
		for (String w : WEEK) {
			addCell(w, Color.GRAY);
		}
		// DAY_OF_WEEK counts Sunday as 1, matching a header row that starts with Sunday. A month
		// that begins on a Wednesday (4) gets three blank cells.
		for (int i = 1; i < mMonth.get(Calendar.DAY_OF_WEEK); i++) {
			addCell("", Color.BLACK);
		}
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == mMonth.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
		// getActualMaximum gives the real month length, for example 29 for February of a leap
		// year.
		for (int day = 1; day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			addCell(String.valueOf(day), thisMonth && day == today.get(Calendar.DAY_OF_MONTH) ? Color.RED : Color.BLACK);
		}
	}

	private void addCell(String text, int color) {
		TextView cell = new TextView(this);
		cell.setText(text);
		cell.setTextColor(color);
		cell.setGravity(Gravity.CENTER);
		// Each cell takes one seventh of the screen width, so seven cells fill one row; the
		// padding is in raw pixels.
		cell.setWidth(getResources().getDisplayMetrics().widthPixels / 7);
		cell.setPadding(8, 8, 8, 8);
		mDays.addView(cell);
	}
}
