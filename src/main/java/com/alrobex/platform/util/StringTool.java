/*
 * Date helpers: two shared formats and a normalizer that pulls the numbers out of free-form date
 * text.
 */
package com.alrobex.platform.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期文字工具
 */
public class StringTool {

	/** 显示用的时间格式 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);

	/** 存取用的时间格式 */
	public static SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 把 "2013-5-1 8:00"、"2013/05/01 08:00:30"、"2013年5月1日8点" 等写法整理成 sdf2 的格式，缺少的时、分、秒记为 0
	 */
	public static String getFormatDateString(String date) {
		List<Integer> parts = new ArrayList<Integer>();
		Matcher m = Pattern.compile("\\d+").matcher(date);
		// Takes at most the first six digit runs, in order, and pads the rest with 0. For example,
		// "2013年5月1日8点" gives 2013,5,1,8,0,0, which formats as "2013-05-01 08:00:00". Text with no
		// digits yields all zeros, and a run beyond int range throws NumberFormatException.
		while (m.find() && parts.size() < 6) {
			parts.add(Integer.valueOf(m.group()));
		}
		while (parts.size() < 6) {
			parts.add(0);
		}
		return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d:%02d", parts.get(0), parts.get(1), parts.get(2),
				parts.get(3), parts.get(4), parts.get(5));
	}
}
