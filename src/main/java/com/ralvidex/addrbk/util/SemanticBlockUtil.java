/*
 * Expands a template of bracketed groups like "[a|b]", which list alternatives, and the fixed text
 * between them into every combination that takes one alternative per row. compileSingle builds the
 * rows plus a map of the row indexes whose group ended in '?'. arrangePlain walks the rows depth
 * first through arrange0, which keeps the column chosen for each row in a path array and hands
 * each finished combination to the callback. A callback stops the walk by calling exit().
 */
package com.ralvidex.addrbk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemanticBlockUtil {
	public abstract static class ArrangeCallBack extends Exitable {
		public abstract void call(String[] blocks);
	}

	public abstract static class Exitable {
		private boolean _exit = false;

		public boolean isExit() {
			return _exit;
		}

		public void exit() {
			this._exit = true;
		}
	}

	static Pattern bracketPattern = Pattern.compile("(?i)\\[([^\\]]+)\\]");

	private static SingleParsedBlocks compileSingle(String input) {
		Matcher result = bracketPattern.matcher(input);
		ArrayList<String[]> rows = new ArrayList<String[]>();
		HashMap allowBlank = new HashMap();
		int lastIndex = 0;
		while (result.find()) {
			String content = result.group(1);
			// Text before a group becomes a one-alternative row, so "A[b|c]D" yields rows [A], [b,
			// c], [D].
			if (result.start() > lastIndex) {
				rows.add(new String[] { input.substring(lastIndex, result.start()) });
			}
			// indexOf finds the first '?', so only a single trailing '?' marks the row optional;
			// the key is the index this row is about to get.
			if (content.indexOf('?') == content.length() - 1) {
				content = content.substring(0, content.length() - 1);
				allowBlank.put(rows.size(), true);
			}
			// split drops trailing empty strings, so "[a|]" gives just [a].
			rows.add(content.split("\\|"));
			lastIndex = result.end();
		}

		if (lastIndex < input.length()) {
			rows.add(new String[] { input.substring(lastIndex) });
		}
		return new SingleParsedBlocks(input, rows, allowBlank);
	
	}

	public static class SingleParsedBlocks {
		byte marker = 0;

		protected String raw;
		protected List<String[]> rows;
		protected List<String[]> arrangedBlocks;
		protected Map allowBlank;

		public SingleParsedBlocks(String raw) {
			this.raw = raw;
		}

		public String getRaw() {
			return raw;
		}

		public SingleParsedBlocks(String raw, List<String[]> rows, Map allowBlank) {
			super();
			this.raw = raw;
			this.rows = rows;
		
			this.allowBlank = allowBlank;
		}

		public void setRows(List<String[]> rows) {
			this.rows = rows;
		}

		public boolean isEmpty() {
			return rows == null;
		}

	
		public void arrangePlain(ArrangeCallBack cb) {
			// path[i] is the column picked for row i, and -1 while unpicked.
			int[] path = new int[rows.size()];
			Arrays.fill(path, -1);
			
			if (arrangedBlocks == null) {
				arrange0(this, 0, cb, path, arrangedBlocks);
			} else {
				for (String[] bs : arrangedBlocks) {
					cb.call(bs);
				}
			}
		}
		private void arrange0(SingleParsedBlocks parseBlocks, int r,
				ArrangeCallBack cb, int[] path, List<String[]> recorder) {
			if (r == rows.size()) {
				String[] result = new String[rows.size()];

				for (int i = 0; i < rows.size(); i++) {
					String[] row = rows.get(i);
					// Every row has a picked column by the time this runs, so only a null
					// alternative in a row absent from allowBlank discards the combination.
					if (path[i] == -1 || path[i] >= row.length) {
						if (allowBlank.get(i) == null) {
							return;
						}
					} else {
						String v = row[path[i]];
						if (v == null) {
							if (allowBlank.get(i) == null) {
								return;
							}
						} else {
							result[i] = v;
						}
					}
				}
				if (recorder != null) {
					recorder.add(result);
				}
				cb.call(result);
				return;
			}
			// A row with zero alternatives never recurses, so such a template yields no
			// combination.
			for (int c = 0; c < rows.get(r).length; c++) {
				path[r] = c;
				arrange0(parseBlocks, r + 1, cb, path, recorder);
				// Checking after the recursive call lets exit() unwind every level, ending the
				// walk after the current combination.
				if (cb.isExit()) {
					break;
				}
				path[r] = -1;
			}
		}
	}

	public static void main(String[] args) {
		// Prints [1, 3], [1, 4], [2, 3], [2, 4], with the first row varying slowest.
		SingleParsedBlocks blocks = new SingleParsedBlocks("",
				Arrays.<String[]> asList(new String[] { "1", "2" }, new String[] { "3", "4" }), new HashMap());
		blocks.arrangePlain(new ArrangeCallBack() {
			@Override
			public void call(String[] blocks) {
				System.out.println(Arrays.toString(blocks));
			}
		});
	}
	
}
