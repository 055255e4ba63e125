/*
 * Splits a string in one pass into ordered segments, marking a segment English when it is made of
 * ASCII letters and digits and non-English otherwise. segWord tracks a state, which is 0 at the
 * start or after punctuation, 1 inside an English run and 2 inside a non-English run, along with
 * the start index of the open segment. A switch between English and non-English, a punctuation
 * mark, or a space or control character in an English run closes the segment. Punctuation is
 * dropped, while spaces inside non-English runs stay until a final pass strips them.
 */
package com.ralvidex.addrbk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WordSeg {
	private static Pattern punctuationPattern = Pattern.compile("\\p{Punct}");
	private String raw;
	/**
	 * segWord fills this list in place through getSegs, and callers get the live list.
	 */
	List<WordSegEntry> segs = new ArrayList<WordSegEntry>();

	public String getRaw() {
		return raw;
	}

	public void setRaw(String raw) {
		this.raw = raw;
	}

	public List<WordSegEntry> getSegs() {
		return segs;
	}

	/**
	 * Counts only segment text, so dropped punctuation and stripped spaces are not included.
	 */
	public int getLength() {
		int l = 0;
		for (WordSegEntry seg : segs) {
			l += seg.word.length();
		}
		return l;
	}

	public int getCNLength() {
		int l = 0;
		for (WordSegEntry seg : segs) {
			if (!seg.en) {
				l += seg.word.length();
			}
		}

		return l;
	}

	public String toString() {
		return "WordSeg [segs=" + StringUtil.join(segs, "\r\n") + ", len=" + getLength() + "]";
	}

	/**
	 * True for an ASCII punctuation character, or for any character in the literal list below.
	 */
	public static boolean isPunctuation(char c) {
		return punctuationPattern.matcher(String.valueOf(c)).matches()
				|| "\u3001\uff0c\uff1a\uff1b\u3002\uff01\uff1f\n\uff5b\uff5d\uff08\uff09\u3014\u3015\uff1c\uff1e\u3008\u3009\u300a\u300b\uff3b\uff3d\u300c\u300d\u300e\u300f\u3016\u3017\u3010\u3011\n\uff20\uff03\uff05\uff0a\uff06\uff0b\uff1d\u00b1\u00d7\u00f7\uff5e\uff0d\u2014\u2015\uff3f\u2014\u2500\u2501\uffe3\u2025\u2026\u2508\u2504\u2505\u2509\u2506\u2507\u250a\u250b\uff5c\ufe31\u2502\u2503\u2225\uff3c\uff0f\u2215\n\u2018\u2019\u201c\u201d\uff02\uff07\u2035\u2032\u301d\u2033\u02ca\u02cb\n\uff04\uffe1\uffe5\u2030\u00a7\u2116\u00b0\u2103\u2109\u2105\n\uff3e\u02c7\u00a8\uff40\u00b0\u00a4\u3003\n\u2642\u2640 \uffe0\u00a4\u203b\u2573\n\u221f\u2252\u2266\u2267\u22bf\u2227\u2228\u2211\u220f\u222a\u2229\u2208\u2237\u221a\u22a5\u2225\u2220\u2312\u2299\u222b\u222e\u2261\u224c\u2248\u223d\u221d\u2260\u226e\u226f\u2264\u2265\u221e\u2235\u2234\n\u2606\u2605\u25cb\u25cf\u25ce\u25c7\u25c6\u25a1\u25a0\u25b3\u25b2\u25bd\u25bc\u2609\n\u3013\u25e2\u25e3\u25e4\u25e5\u2594\u2581\u2582\u2583\u2585\u2587\u2588\u2589\u2593\u258a\u258b\u258c\u258d\u258e\u258f\u2595\n\u2192\u2190\u2191\u2193\u2196\u2197\u2198\u2199\n\u256d\u256e\u2570\u256f\n\ufe35\ufe36\ufe39\ufe3a\ufe3f\ufe40\ufe3d\ufe3e\ufe41\ufe42\ufe43\ufe44\ufe3b\ufe3c\ufe37\ufe38\n\u2550\u2551\u2552\u2553\u2554\u2555\u2556\u2557\u2559\u255a\u255b\u255c\u255d\u255e\u255f\u2560\u2561\u2562\u2563\u2564\u2565\u2566\u2567\u2568\u2569\u256a\u256b\u256c\u3012\n\u250c\u250d\u250e\u250f\u2510\u2511\u2512\u2513\u2514\u2515\u2516\u2517\u2518\u2519\u251a\u251b\u251c\u251d\u251e\u251f\u2520\u2521\u2522\u2523\u2524\u2525\u2526\u2527\u2528\u2529\u252a\u252b\u252c\u252d\u252e\u252f\u2530\u2531\u2532\u2533\u2534\u2535\u2536\u2537\u2538\u2539\u253a\u253b\u253c\u253d\u253e\u253f\u2540\u2541\u2542\u2543\u2544\u2545\u2546\u2547\u2548\u2549\u254a\u254b\n"
						.contains(String.valueOf(c));
	}

	public static void main(String[] args) {
		// Prints two segments: the non-ASCII character as non-English, then "0" as English.
		System.out.println(segWord("王0"));
	}

	public static WordSeg segWord(final String input) {
		WordSeg wordseg = new WordSeg();
		wordseg.setRaw(input);
		List<WordSegEntry> segs = wordseg.getSegs();
		// For "ab cd,X" with X non-ASCII, the space closes "ab", the comma closes "cd" and is
		// dropped, and the end closes "X" as non-English.
		int last_c_is_en_cn = 0;
		int last = 0;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (c <= 32) {
				// space
				if (last_c_is_en_cn == 1 && i > last) {
					WordSegEntry seg = new WordSegEntry();
					seg.word = input.substring(last, i);
					seg.en = last_c_is_en_cn == 1;
					segs.add(seg);
				}
				// In a non-English run the start stays put, so the space remains in the segment
				// until the strip at the end.
				if (last_c_is_en_cn != 2) {
					last = i + 1;
				}
			} else if (isPunctuation(c)) {
				// Punctuation at the start or right after another mark produces nothing, since no
				// text is open.
				if (i > last && last_c_is_en_cn != 0) {
					WordSegEntry seg = new WordSegEntry();
					seg.word = input.substring(last, i);
					seg.en = last_c_is_en_cn == 1;
					segs.add(seg);
				}
				last = i + 1;
				last_c_is_en_cn = 0;
			} else if (!Character.isLetter(c) && !Character.isDigit(c) || c >= 127) {
				// cn
				if (last_c_is_en_cn == 1 && i > last) {
					WordSegEntry seg = new WordSegEntry();
					seg.word = input.substring(last, i);
					seg.en = last_c_is_en_cn == 1;
					segs.add(seg);
					last = i;
				}
				// Every character from 127 up that is not listed punctuation lands here, accented
				// letters included.
				last_c_is_en_cn = 2;
			} else {
				// en
				if (last_c_is_en_cn == 2 && i > last) {
					WordSegEntry seg = new WordSegEntry();
					seg.word = input.substring(last, i);
					seg.en = last_c_is_en_cn == 1;
					segs.add(seg);
					last = i;
				}
				last_c_is_en_cn = 1;
			}
		}
		// Closes the trailing segment unless nothing is open, as after trailing punctuation.
		if (last < input.length() && last_c_is_en_cn != 0) {
			WordSegEntry seg = new WordSegEntry();
			seg.word = input.substring(last, input.length());
			seg.en = last_c_is_en_cn == 1;
			segs.add(seg);
		}
		for (WordSegEntry seg : segs) {
			if (!seg.en) {
				// English segments hold no whitespace, because a space in an English run always
				// moves the start past it, so only non-English segments are stripped.
				seg.word = seg.word.replaceAll("\\s+", "");
			}
		}
		return wordseg;
	}

	public static class WordSegEntry {
		public String word;
		public boolean en;

		public String toString() {
			return "e[w=" + word + ", en=" + en + "]";
		}
	}
}
