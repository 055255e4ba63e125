/*
 * Builds lookup keys from a segmented string. The keys are English segments of two or more
 * characters, the joined text of adjacent English segments once a non-English segment follows
 * them, and, for each non-English segment, its character windows of length four down to two. No
 * key appears twice, and the full concatenated text comes first. The arrange overloads do the
 * windowing, while join and isBlank are small helpers.
 */
package com.ralvidex.addrbk.util;

import com.ralvidex.addrbk.util.WordSeg.WordSegEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtil {
	private static void addEnString(List<String> l, String en) {
		if (en.length() >= 2 && !l.contains(en)) {
			l.add(en);
		}
	}
	public final static int RANGE_START = 2;
	public final static int RANGE_END = 4;
	
	public static List<String> arrange(WordSeg wordSeg) {
		ArrayList<String> ret = new ArrayList<String>();
		List<WordSegEntry> segs = wordSeg.getSegs();
		StringBuilder all = new StringBuilder();
		StringBuilder en_continuous = new StringBuilder();
		for (WordSegEntry seg : segs) {
			all.append(seg.word);
			if (seg.en) {
				addEnString(ret, seg.word);
				en_continuous.append(seg.word);
			} else {
				if (en_continuous.length() > 0) {
					addEnString(ret, en_continuous.toString());
				}
				en_continuous.setLength(0);
				List<String> arranged = StringUtil.arrangeCnWord(seg.word);
				for (String s : arranged) {
					if (!ret.contains(s)) {
						ret.add(s);
					}
				}
			}
		}
		// The whole text goes to the front unless it is already present, as when the input is one
		// English segment of two or more characters.
		if (!ret.contains(all.toString())) {
			ret.add(0, all.toString());
		}
		return ret;
	}
	
	public static List<String> arrangeCnWord(String input) {
		ArrayList<String> l = new ArrayList<String>(input.length());
		for (int i = 0; i < input.length(); i++) {
			l.add(String.valueOf(input.charAt(i)));
		}
		// For "ABCDE" this gives A, ABCD, BCDE, ABC, BCD, CDE, AB, BC, CD, DE.
		return arrange(l, null);
	}
	public static List<String> arrange(List<String> input, String delimeter) {
		return arrange(input, delimeter, true);
	}
	public static List<String> arrange(List<String> input,
			String delimeter, boolean addFirstWord) {
		return arrange(input, delimeter, addFirstWord, RANGE_START, RANGE_END);
	}
	public static List<String> arrange(List<String> input,
			String delimeter, boolean addFirstWord, int rangeStart, int rangeEnd) {
		List<String> l = new ArrayList<String>();
		if (input.size() > 1 && addFirstWord) {
			l.add(input.get(0));
		}
		
		// Short input is joined whole: [A, B] gives [A, AB], [A] gives [A], and an empty list
		// gives [""].
		if (input.size() <= rangeStart) {
			l.add(join(input, delimeter));
		} else {
			StringBuilder b = new StringBuilder();
			for (int range=rangeEnd; range>=rangeStart; range--) {
				// Windows longer than the input are skipped, so three elements produce no window
				// of four.
				for (int i=0; i+range<=input.size() && i<input.size(); i++) {
					b.setLength(0);
					for (int j=0; j<range; j++) {
						if (j > 0) {
							if (delimeter != null) {
								b.append(delimeter);
							}
						}
						b.append(input.get(j+i));
					}
					l.add(b.toString());
				}
			}
		}
		return l;
	}
	public static String join(Collection arr, String sep) {
		return join(arr.toArray(new Object[arr.size()]), sep);
	}
	/**
	 * A null separator concatenates directly, and null elements appear as "null".
	 */
	public static String join(Object[] arr, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<arr.length; i++) {
			sb.append(arr[i]);
			if (sep != null) {
				if (i<arr.length-1) {
					sb.append(sep);
				}
			}
		}
		return sb.toString();
	}
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
