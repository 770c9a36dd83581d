package CVS.news.print;

import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.news.look.PrintSettings;
import CVS.print.PageRenderer;
import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * Formats a title and body into pages; the print job starts from the constructor.
 */
public class NewsPrintable implements PageRenderer {

    // font used for drawing
    private Font                       font;

    // FORMATTED body lines
    private final ObjectList           bodyLines;

    // lines count for each page except the first
    private int                        linesPerPage;

    // lines count for the first page
    private int                        firstPageLines;

    // line height
    private int                        lineHeight;

    // top offset of the header text
    private int                        headerHeight;

    // FORMATTED headline lines
    private final ObjectList           headerLines;

    // the total height of the header block, drawn with ruler line around
    private int                        headerBlockHeight;

    private final String               title;

    // UNFORMATTED body text
    private String                     body;

    private final boolean              autoAdjustFont;

    public NewsPrintable(String title, String body, PrintSettings printSettings) {

        this.title = title;

        this.body = body;

        this.autoAdjustFont = printSettings.getBooleanProperty("font_size_auto_adjust");

        // determine the font size

        int fontSize = autoAdjustFont ? 11 : printSettings.getFontSizeProperty();

        // prepare the text content for printing

        boolean wrapLines = printSettings.getBooleanProperty("wrap_enabed");

        // Character-count wrapping happens once here; pixel-width splitting happens later in
        // countPages.
        if (wrapLines) {

            int lineLen = printSettings.getLineLengthProperty();

            this.body = AbstractDataset.wrapText(body, lineLen);
        }

        // create the lists which will contain the printable content

        bodyLines = new ObjectList();

        headerLines = new ObjectList();

        final FontFamily family = FontFamily.FAMILY_MONOSPACED;

        font = FontFactory.getFontByFamily(family, fontSize, FontStyle.STYLE_PLAIN);

        // Started last, after every field is assigned, since the job reads them on another thread.
        createPrintJob().start();
    }

    WorkerThread createPrintJob() {
        return new PrintJob(this, "NewsV2 - print");
    }

    // PageRenderer implementation:

    @Override
    public int countPages(Graphics g, int pageWidth, int pageHeight) {

        // actual page count
        int pages = 0;

        try {

            // system font metrics

            FontMetrics fm = g.getFontMetrics(font);

            // Recomputed from the given Graphics on each call.
            lineHeight = fm.getHeight();

            // INITIALIZATION PART

            // preformat the title string

            headerLines.clear();

            boolean split = true;

            // One line height is kept as right margin; for example, 600 wide with 14-pixel lines
            // leaves 586.
            splitTextIntoLines(title, headerLines, pageWidth - lineHeight, fm, split);

            int lineCount = headerLines.size();

            // the header block has two more lines than the title

            lineCount = lineCount + 2;

            // we multiply the "full" lines count by the lineHeight - this way we can make sure
            // that the last incomplete printable line is not rendered

            headerBlockHeight = lineCount * lineHeight;

            bodyLines.clear();

            // Shrinks the font one point per pass, for example 11 to 10 to 9, and re-splits the
            // header each time with the new metrics.
            if (autoAdjustFont) {

                // decrease the font size until no body line is wider than the page

                while (true) {

                    // With false, splitting stops at the first line that does not fit, so on exit
                    // bodyLines holds the whole body.
                    split = splitTextIntoLines(body, bodyLines, pageWidth - lineHeight, fm, false); // NON-split operation

                    if (split == false) {
                        break;
                    }

                    bodyLines.clear();

                    // decrease the font size
                    float newFontSize = font.getSize() - 1; // 1 point smaller

                    font = FontFactory.deriveFontBySize(font, newFontSize);

                    fm = g.getFontMetrics(font);

                    this.lineHeight = fm.getHeight();

                    headerLines.clear();

                    splitTextIntoLines(title, headerLines, pageWidth - lineHeight, fm, true);

                    lineCount = headerLines.size();

                    lineCount = lineCount + 2;

                    headerBlockHeight = lineCount * lineHeight;
                }
            }
            else {

                bodyLines.clear();

                splitTextIntoLines(body, bodyLines, pageWidth - lineHeight, fm, true);
            }

            // The headline starts one line below the top of the page.
            this.headerHeight = 1 * lineHeight;

            // determine page count

            // 1. calculate the display area for the 1st page, subtracting the headline height

            int firstPageLineCount = (pageHeight - this.headerHeight) / lineHeight;

            // subtract lines used for the header

            firstPageLineCount = firstPageLineCount - lineCount;

            // Every page repeats the header, so all pages get the first page's count. Example:
            // height 700, line 14 gives 686/14 = 49, minus 4 header lines = 45; 100 body lines
            // give (100+44)/45 = 3 pages.
            this.firstPageLines = firstPageLineCount;

            // 2. calculate lines per page

            this.linesPerPage = this.firstPageLines;

            // calculate page count

            pages = Math.max(1, (bodyLines.size() + linesPerPage - 1) / linesPerPage);
        }
        catch (Throwable ex) {
            // A zero line count per page makes the division throw; it is reported and 0 pages are
            // returned.
            ErrorReporter.report(ex, getClass(), "NewsPrintable.getNumberOfPages() - ");
        }

        return pages;
    }

    @Override
    public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageIndex) {

        try {
            Graphics2D g2d = (Graphics2D) g;

            g2d.setFont(font);

            int x = 0;

            int offsetY = 0;

            int i, j;
            String str;

            // The header block is drawn on every page.
            offsetY = headerHeight;

            // print the header block with ruler line

            // set background for header
            g2d.setColor(Colors.HIGHLIGHT);

            // The box spans lineCount minus one lines; two title lines give lineCount 4 and a box
            // 3 line heights tall.
            g2d.fillRect(0, 0, pageWidth, headerBlockHeight - lineHeight);

            // draw headline

            g2d.setColor(Color.BLACK);

            // single rectangle
            g2d.drawRect(0, 0, pageWidth, headerBlockHeight - lineHeight); // BOX

            for (i = 0; i < headerLines.size(); i++) {
                str = (String) headerLines.get(i);

                for (j = 0; j < str.length(); j++) {
                    char c = str.charAt(j);
                    // ISO control characters are removed before drawing.
                    if (Character.isISOControl(c)) {
                        str = str.replaceAll("" + c, "");
                        j--;
                    }
                }

                g2d.drawString(str, x, i * lineHeight + offsetY);
            }

            // offsetY holds the top offset of the headline -
            // we add the height of the header block to get the top Y coordinate for the body text

            offsetY = offsetY + headerBlockHeight;

            // print text lines

            g2d.setColor(Color.BLACK);

            int rowCount = linesPerPage;

            int startLine;

            if (pageIndex == 0) {
                rowCount = firstPageLines;

                startLine = 0;
            }
            else {
                // Example: 45 lines on the first page and 45 per page, page index 2 starts at body
                // line 90.
                startLine = ((pageIndex - 1) * linesPerPage) + firstPageLines;
            }

            // Stops at the end of the body or after rowCount rows, whichever comes first.
            for (i = startLine, j = 0; i < bodyLines.size() && j < rowCount; i++, j++) {
                str = (String) bodyLines.get(i);

                for (int k = 0; k < str.length(); k++) {
                    char c = str.charAt(k);
                    if (Character.isISOControl(c)) {
                        str = str.replaceAll("" + c, "");
                        k--;
                    }
                }

                g2d.drawString(str, x, j * lineHeight + offsetY);
            }

        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "NewsPrintable.paintPage() - ");
        }

    }

    /** Splits the text into lines which fit into the given width.
     *
     *  @param source
     *          the original text before additional formatting
     *
     *  @param collector
     *          collector object for the lines
     *
     *  @param pageWidth
     *          the maximum line width in pixels
     *
     *  @param fm
     *          font metrics object
     *
     *  @param wrapLines
     *          if TRUE - too long lines are wrapped,
     *          if FALSE - returns TRUE at the first line which does not fit
     *
     * @return
     *      TRUE if a line did not fit into the width; FALSE otherwise
     */
    private boolean splitTextIntoLines(String source, ObjectList collector, int pageWidth, FontMetrics fm, boolean wrapLines) {

        boolean isSplit = false; // result value

        try {
            StringBuffer singleLine = new StringBuffer("");

            // reset("line size" for the current line)
            int i, j, size = 0;

            // Width is the sum of charWidth values; a newline ends a line and adds no width.
            for (i = 0; i < source.length(); i++) {

                char c = source.charAt(i);

                if (c == '\n') {

                    // append NEW line with no margin adjustment

                    collector.add(singleLine.toString()); // regular line in the middle of the string

                    singleLine.delete(0, singleLine.length());

                    size = 0;
                }
                else {

                    singleLine.append(String.valueOf(c));

                    size = size + fm.charWidth(c); // add the width of the single character

                    // The overflowing character has already been appended.
                    if (size > pageWidth) {

                        isSplit = true; // set flag to TRUE

                        if (wrapLines) {

                            // prepare for next line
                            j = singleLine.lastIndexOf(" ");

                            // Breaks at the last space only if it is not the final character; the
                            // space itself is dropped.
                            if (j < singleLine.length() - 1 && j > -1) {

                                String str2 = singleLine.substring(j + 1, singleLine.length());

                                collector.add(singleLine.substring(0, j)); // regular line in the middle of the string

                                singleLine = new StringBuffer(str2);

                                char[] chars = str2.toCharArray();

                                // recalculate string size
                                size = fm.charsWidth(chars, 0, str2.length());
                            }

                            else {

                                // no usable space in the line: cut it before the last character

                                collector.add(singleLine.substring(0, singleLine.length() - 1)); // regular line in the middle of the string

                                // Keeps only the overflowing character, which begins the next
                                // line.
                                singleLine.delete(0, singleLine.length() - 1);

                                size = fm.charWidth(c);
                            }
                        }
                        else {

                            // Returns at the first overflow without adding the partial line.
                            return isSplit; // we just need to know if the content fits
                        }
                    }

                }
            }

            // Trailing text without a newline is still added; a trailing newline adds no empty
            // line.
            if (singleLine.length() > 0) {

                collector.add(singleLine.toString());

            }
        }
        catch (Throwable ex) {

            ErrorReporter.report(ex, getClass(), "NewsPrintable.splitTextInLines() - ");
        }

        return isSplit;
    }
}
