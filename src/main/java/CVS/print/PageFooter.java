/*
 * Decorates a PageRenderer for the PrintManager path. Each print call reserves 13 units at the
 * bottom of the imageable area and paints the renderer's page above them. It then draws a rule
 * with the application name, an optional print time and a right-aligned page counter. The page
 * count is recomputed on every call from the same reduced height, so paging and painting agree.
 */
package CVS.print;

import CVS.AppVersion;
import CVS.ComponentsV2.FallbackFont;
import CVS.util.DateTime;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Wraps a PageRenderer, adding a footer and a line separator between the
 * content and the footer.
 */
class PageFooter implements Printable {

    public static final Font footerFont = new FallbackFont("Verdana", Font.PLAIN, 7);

    private PageRenderer document;
    private int pageCount;
    private boolean showPrintTime;

    public PageFooter(PageRenderer document, boolean showPrintTime) {
        this.document = document;
        // -1 means no page count has been measured yet; print overwrites it on every call.
        pageCount = -1;
        this.showPrintTime = showPrintTime;
    }

    @Override
    public int print(Graphics g, PageFormat pf, int page) {

        int x = (int)pf.getImageableX();
        int y = (int)pf.getImageableY();
        int iw = (int)pf.getImageableWidth();
        int ih = (int)pf.getImageableHeight();

        // 3 units separate the content from the rule and 10 hold the footer text. With ih = 700
        // the renderer gets 687 units of height and the rule sits at y = 690.
        pageCount = document.countPages(g, iw, ih - 3 - 10);

        if (page >= pageCount) {
            return Printable.NO_SUCH_PAGE;
        }

        else {
            // Moves the origin to the imageable corner so the content and footer below draw in
            // page-relative coordinates starting at 0,0.
            g.translate(x, y);

            document.paintPage(g, iw, ih - 3 - 10, page);

            y = ih-10;

            g.setColor(Color.BLACK);
            g.setFont(footerFont);
            g.drawLine(0, y, iw, y);

            FontMetrics fm = g.getFontMetrics();

            String pageNumberString = AppVersion.getDisplayNameWithVersion();
            g.drawString(pageNumberString, 0, y+fm.getAscent());

            if (showPrintTime) {
               int timeStringWidth = fm.stringWidth(pageNumberString);
               String timeString = new DateTime().toString();
               g.drawString("/ printed on: " + timeString, timeStringWidth + 5, y+fm.getAscent());
            }

            // Page indexes from the print system start at zero, so page 0 of 3 prints as page 1 of
            // 3. It is drawn flush with the right edge by subtracting its width from iw.
            pageNumberString = "page " + (page+1) + " of " + pageCount;

            g.drawString(pageNumberString, iw-fm.stringWidth(pageNumberString), y+fm.getAscent());

            return Printable.PAGE_EXISTS;
        }
    }

}
