/*
 * Splits text into lines that fit a pixel width. It breaks at every newline, and at a space when
 * the text from the last break through the next word would be wider than allowed. Lines are
 * trimmed, and a word wider than the limit stays whole.
 */
package CVS.accounts.combo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.FontMetrics;

public class TextWrapper {

	public static ObjectListView wrap(String text, FontMetrics metrics,
			int maxAllowedWidth) {
		final ObjectList lines = new ObjectList();
		final StringBuilder sb = new StringBuilder();
		int lastBreakPoint = 0;

		for (int i = 0; i < text.length(); i++) {
			char nextChar = text.charAt(i);
			boolean needsBreak = false;

			if (nextChar == '\n') {
				needsBreak = true;
			} else if (nextChar == ' ') {
				int nextSpace = text.indexOf(" ", i + 1);
				int nextBreak = text.indexOf("\n", i + 1);
				// The nearer of the next space or newline ends the next word; if neither follows,
				// the text end does.
				if ((nextBreak >= 0 && nextBreak < nextSpace) || nextSpace < 0) {
					nextSpace = nextBreak;
				}
				if (nextSpace < 0) {
					nextSpace = text.length() - 1;
				}
				if (metrics.stringWidth(text.substring(lastBreakPoint,
						nextSpace + 1)) > maxAllowedWidth) {
					needsBreak = true;
				}
			}

			if (needsBreak) {
				lines.add(sb.toString().trim());
				sb.delete(0, sb.length());
				lastBreakPoint = i + 1;
			}
			sb.append(nextChar);
		}
		// The last line is always added, so empty text gives one empty line.
		lines.add(sb.toString().trim());

		return lines.getView();
	}
}
