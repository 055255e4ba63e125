/*
 * Static date helpers built on shared SimpleDateFormat instances for the patterns kept as
 * constants. They shift a Date by days or minutes, convert between compact and dashed day strings,
 * format the current time, and test whether a moment lies outside a given calendar day. The day
 * tests cut the day down to local midnight by formatting and reparsing it, then compare against a
 * boundary placed five seconds from that day's edge.
 */
package com.valnovia.android.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil
{
	public final static String dfyyyyMMdd_Str = "yyyyMMdd";
	public final static String dfyyyy_MM_dd_Str = "yyyy-MM-dd";
	public final static String dfyyyy_MM_dd_HH_mm_Str = "yyyy-MM-dd HH:mm";
	public final static String dfyyyyMMddHHmmss_Str = "yyyyMMddHHmmss";
	public final static String dfMM_dd_EEE_Str = "MM.dd EEE";
	public static SimpleDateFormat dfyyyyMMdd = new SimpleDateFormat(dfyyyyMMdd_Str);
	public static SimpleDateFormat dfyyyy_MM_dd = new SimpleDateFormat(dfyyyy_MM_dd_Str);
	public static SimpleDateFormat dfyyyy_MM_dd_HH_mm = new SimpleDateFormat(dfyyyy_MM_dd_HH_mm_Str);
	public static SimpleDateFormat dfyyyyMMddHHmmss = new SimpleDateFormat(dfyyyyMMddHHmmss_Str);

	/**
	 * 在指定日期上增加天数
	 * @param priDate：指定的日期
	 * @param dateOffset：要增加的偏移量
	 */
	public static Date addDay(Date priDate, int dateOffset)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(priDate);
		// Calendar.add rolls over month and year boundaries, so negative offsets move backwards
		// across them.
		day.add(Calendar.DATE, dateOffset);
		return day.getTime();	
	}

	/**
	 * 在指定日期上增加分钟数
	 * @param priDate：指定的日期
	 * @param minOffset：要增加的分钟偏移量
	 */
	public static Date addMin(Date priDate, int minOffset)
	{
		Calendar day = Calendar.getInstance();
		day.setTime(priDate);
		day.add(Calendar.MINUTE, minOffset);
		return day.getTime();	
	}

	/**
	 * 将yyyy-mm-dd格式的日期字符串转成日期
	 * @param dateStr：yyyy-mm-dd格式的日期字符串
	 */
	public static Calendar getCalendar4yyyy_MM_dd(String dateStr)
	{
		Calendar day = Calendar.getInstance();
		try {
			// On a ParseException the trace is printed and the Calendar keeps the current time, so
			// callers cannot tell a bad string from today.
			day.setTime(dfyyyy_MM_dd.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	
	/**
	 * 判断dayBeTest是否早于day当天零点（留5秒余量）
	 */
	public static boolean isDayBefore(Date dayBeTest, Date day)
	{
		Calendar dayCalendar = Calendar.getInstance();
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day, leaving local
			// midnight at the start of day.
			dayCalendar.setTime(dfyyyy_MM_dd.parse(dfyyyy_MM_dd.format(day)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Back one day, then forward 23h 59m 55s: for a day given at 14:30 the cutoff becomes
		// 23:59:55 of the previous day, five seconds before day starts.
		dayCalendar.add(Calendar.DATE, -1);
		dayCalendar.add(Calendar.HOUR, 23);
		dayCalendar.add(Calendar.MINUTE, 59);
		dayCalendar.add(Calendar.SECOND, 55);
		Log.d("mytag", "isDayBefore dayBeTest="+dayBeTest+" day="+day+" dayCalendar="+dayCalendar);
		return dayBeTest.before(dayCalendar.getTime());
	}
	/**
	 * 判断dayBeTest是否晚于day当天结束（留5秒余量）
	 */
	public static boolean isDayAfter(Date dayBeTest, Date day)
	{
		Calendar dayCalendar = Calendar.getInstance();
		try {
			dayCalendar.setTime(dfyyyy_MM_dd.parse(dfyyyy_MM_dd.format(day)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Next midnight minus five seconds gives 23:59:55 of the same day, so anything later than
		// that counts as after the day.
		dayCalendar.add(Calendar.DATE, 1);
		dayCalendar.add(Calendar.SECOND, -5);
		Log.d("mytag", "isDayAfter dayBeTest="+dayBeTest+" day="+day+" dayCalendar="+dayCalendar);
		return dayBeTest.after(dayCalendar.getTime());
	}
	/**
	 * 将yyyyMMdd格式的日期字符串转成yyyy-mm-dd格式的日期字符串，无法解析时原样返回
	 * @param str yyyyMMdd格式的日期字符串
	 */
	public static String correctyyyy_MM_ddDate(String str)
	{
		try
		{
			// The parser is lenient by default, so some out-of-range fields may roll over instead
			// of failing.
			Date date = dfyyyyMMdd.parse(str);
			Calendar day = Calendar.getInstance();
			day.setTime(date);
			return dfyyyy_MM_dd.format(day.getTime());
		}
		catch (Exception e)
		{
			// Any exception from parsing makes the input come back unchanged instead of
			// propagating.
			return str;
		}
	}
	/**
	 * 获取系统当前的yyyyMMdd格式的日期字符串
	 */
	public static String getTodayStr() {
		// Uses the default time zone and locale that the shared formatter was built with.
		return dfyyyyMMdd.format(new Date());
	}
	/**
	 * 获取系统当前的yyyyMMddHHmmss格式的日期字符串
	 */
	public static String getTodayyyyyMMddHHmmssStr() {
		return dfyyyyMMddHHmmss.format(new Date());
	}
}
