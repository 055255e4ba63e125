/*
 * Loads, at class initialization, a table from each character to its distinct readings out of the
 * GBK-encoded asset pinyin.txt, then answers lookups for one character or a whole string. The
 * string form keeps ASCII runs as one-element lists placed between the reading lists of other
 * characters. createYunmuOnlyPinyin strips leading initials from a list of readings.
 */
package com.ralvidex.addrbk.util;

import com.alrobex.platform.SystemManagerStatic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PinyinDict {
	/**
	 * Keyed by the first character of a line's first field; each list holds that character's
	 * distinct readings in file order.
	 */
	private static  HashMap<Character, List<String>> dict = new HashMap<Character, List<String>>();
	private static void loadDict() {
		try {
			InputStream in = SystemManagerStatic.mainContext.getResources().getAssets().open("pinyin.txt");
			if (in == null) {
				throw new RuntimeException("no pinyin.txt found");
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "gbk"));
			String line = null;
			while ((line = r.readLine()) != null) {
				// Each line must split into exactly two space-separated fields, such as a
				// character then "zhang"; any other line aborts the whole load.
				String[] split = line.split(" ");
				if (split.length != 2) {
					throw new RuntimeException("not a valid pinyin line :" + line);
				} else {
					List<String> tongyins = dict.get(split[0].charAt(0));
					if (tongyins == null) {
						tongyins = new ArrayList<String>(5);
						dict.put(split[0].charAt(0), tongyins);
					}
					if (!tongyins.contains(split[1])) {
						tongyins.add(split[1]);
					}
				}
			}
			r.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	static {
		// A failure in loadDict is thrown from class initialization, so the first use of this
		// class fails.
		loadDict();
	}
	
	public static List<String> getPinyin(char cnChar) {
		if (cnChar < 127) {
			return Arrays.asList(String.valueOf(cnChar));
		}
		// Characters from 127 up that are missing from the table give null, not an empty list.
		return dict.get(cnChar);
	}
	public static List<List<String>> getPinyin(String cnString) {
		ArrayList<List<String>> l = new ArrayList<List<String>>(cnString.length());
		StringBuilder b = new StringBuilder();
		boolean cn = false;
		for (char c: cnString.toCharArray()) {
			if (c < 127) {
				b.append(c);
			} else {
				// Flushing the pending ASCII run first keeps input order: "ab", a table character,
				// then "9" give [[ab], its readings, [9]].
				if (b.length() > 0) {
					l.add(Arrays.asList(b.toString()));
					b.setLength(0);
				}
				cn = true;
				List<String> tongyins = getPinyin(c);
				// Characters with no readings, or an empty first reading, are dropped, so the
				// result can be shorter than the input.
				if (tongyins != null && tongyins.size() > 0 && tongyins.get(0).length() > 0) {
					l.add(tongyins);
				}
			}
		}
		if (b.length() > 0) {
			l.add(Arrays.asList(b.toString()));
		}
		// Input with no character at or above 127 gives an empty list, even when ASCII text was
		// collected.
		if (!cn) {
			l.clear();
		}
		return l;
	}
	
	/**
	 * split drops the trailing empty field, leaving 18 one-letter initials; initials followed by
	 * 'h' are caught by the 'h' test below.
	 */
	private final static String[] shengmu = "z c s b p m f d t n l g k h j q x r ".split(" ");
	/**
	 * Works on a copy and drops the leading initial of shengmu, two letters when the second is
	 * 'h'. For example, "zhang" becomes "ang" and "li" becomes "i", while "an" and a two-letter
	 * reading ending in 'h' stay as they are.
	 */
	public static List<String> createYunmuOnlyPinyin(List<String> tongyincombs) {
		ArrayList<String> l = new ArrayList<String>(tongyincombs);
		for (int i = 0; i < l.size(); i++) {
			String py  = l.get(i);
			// Entries must be non-empty, since substring(0, 1) on an empty string throws.
			if (py.length() > 1 && py.charAt(1) == 'h') {
				if (py.length() >= 3) {
					l.set(i, py.substring(2));
				} 
			} else if (Arrays.asList(shengmu).contains(py.substring(0, 1))) {
				l.set(i, py.substring(1));
			}
		}
		return l;
	}
	
	HashMap<String, String> shengmuMap = new HashMap<String, String>();
}
