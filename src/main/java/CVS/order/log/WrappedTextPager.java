/*
 * Prints plain text as pages by word-wrapping it to the page width in a given font. countPages
 * must run first: it measures the line height, fixes the number of lines per page and fills
 * wrappedLines, and paintPage then draws one page's slice of those lines. Both methods share that
 * state, so a page is painted with the layout of the last countPages call.
 */
package CVS.order.log;

import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;
import java.util.Vector;

class WrappedTextPager implements PageRenderer {

    private String text;
    private Font font;

    private int lineHeight;
    private int linesPerPage;
    /**
     * Kept apart from linesPerPage so the first page could hold a different count, though
     * countPages sets both to the same value.
     */
    private int firstPageLines;

    private Vector wrappedLines;


    public WrappedTextPager(String text, Font font) {
        this.text = text;
        this.font = font;
        this.wrappedLines = new Vector();
    }

    @Override
    public int countPages(Graphics graphics,
                          int pageWidth, int pageHeight) {
        FontMetrics fontMetrics = graphics.getFontMetrics(font);
        this.lineHeight = fontMetrics.getHeight();
        // Rounds down, so a page 100 high with 12-pixel lines holds 8 lines, not 9.
        firstPageLines = Math.max(1, pageHeight / lineHeight);
        this.linesPerPage = firstPageLines;
        // With delimiters not returned, consecutive newlines produce no token, so blank lines do
        // not appear in the output.
        StringTokenizer lines = new StringTokenizer(this.text, "\n", false);
      	wrappedLines.clear();
      	while (lines.hasMoreTokens()) {
      		String line = lines.nextToken().trim();
            StringTokenizer words = new StringTokenizer(line, " ", false);
            String wrappedLine = "";
            int wrappedLineWidth = 0;
            while (words.hasMoreTokens()) {
                // Each word carries a trailing space, and that space is counted in its width.
                String word = words.nextToken() + " ";
                int lineWidth = fontMetrics.stringWidth(word);
                // A word wider than the page is still placed on an empty line, so it is never
                // dropped and the loop always moves forward.
                if ((wrappedLineWidth + lineWidth) < pageWidth || wrappedLine.isEmpty()) {
                    wrappedLine += word;
                    wrappedLineWidth += lineWidth;
                } else {
                    wrappedLines.addElement(wrappedLine);
                    wrappedLine = word;
                    wrappedLineWidth = lineWidth;
                }
            }
            // Adds the last piece of each input line; a line of only spaces adds an empty string.
            wrappedLines.addElement(wrappedLine);
        }
        // Rounds up: 17 wrapped lines at 8 per page give 2.125, which becomes 3 pages.
        double numPages = wrappedLines.size() / (double)linesPerPage;
        int roundedNumPages = (int)numPages;
        if (numPages - roundedNumPages > 0.0) {
            roundedNumPages++;
        }
        return roundedNumPages;
    }

    @Override
    public void paintPage(Graphics graphics,
                          int pageWidth, int pageHeight, int pageNumber) {
				 Graphics2D graphics2D = (Graphics2D) graphics;

    			graphics2D.setFont(font);
    			graphics2D.setColor(Color.BLACK);
      		int linesOnPage = linesPerPage;
        	int startLine = 0;
        	if (pageNumber == 0) {
            linesOnPage = firstPageLines;
            startLine = 0;
        } else {
            // Example: with 8 lines per page, page 2 starts at (2 - 1) * 8 + 8 = 16.
            startLine = ((pageNumber - 1) * linesPerPage) + firstPageLines;
        }
        int currentLine = startLine;
        int paintLine = 0;
        while ((paintLine < linesOnPage) && (currentLine < wrappedLines.size())) {
            String line = (String)wrappedLines.elementAt(currentLine);
            for (int i = 0; i < line.length(); i++) {
            	char c = line.charAt(i);
            	// Control characters are removed before drawing. Stepping i back re-checks the
            	// index that now holds the next character.
            	if (Character.isISOControl(c)) {
            		line = line.replaceAll("" + c, "");
            		i--;
            	}
            }
            // The baseline is one line height below the top of each line, so the first line is
            // drawn at lineHeight rather than 0.
            graphics2D.drawString(line, 0, (paintLine + 1) * lineHeight);
            paintLine++;
            currentLine++;
        }
    }

}
