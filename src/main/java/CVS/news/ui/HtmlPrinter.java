/*
 * Prints an HTML string by laying it out in an editor pane and painting that pane's Swing view
 * tree page by page as a Printable. printDocument shows the print dialog, sizes the pane to the
 * page's imageable width and hands this object to the PrinterJob, which then calls print for each
 * page index. Paging state lives in lastPage, totalOffset (how far the document is shifted up) and
 * nextBreak (how far the next page moves on). print advances this state once per new page index,
 * and paintView pulls nextBreak up when a leaf view would be cut off. The state returns to its
 * initial values after the last page or a PrinterException, so the same instance can print again.
 */
package CVS.news.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import CVS.ComponentsV2.HtmlEditorPane;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.JEditorPane;
import javax.swing.text.View;

public class HtmlPrinter implements Printable {
    /**
     * Starts at -1 so that page 0 already counts as a new page in print.
     */
    private int lastPage = -1;
    private double totalOffset = 0;
    private double nextBreak = 0;
    private JEditorPane editorPane;

    public HtmlPrinter(String html) {
        JEditorPane htmlPane = new HtmlEditorPane();
        htmlPane.putClientProperty("JEditorPane.honorDisplayProperties", true);
        // The kit is given this printer, and its view factory produces the views that paintView
        // walks.
        htmlPane.setEditorKit(new PrintEditorKit(this));
        htmlPane.setText(html);

        editorPane = htmlPane;
    }

    public void printDocument() {
        PrinterJob printJob = PrinterJob.getPrinterJob();

        HashPrintRequestAttributeSet pset = new HashPrintRequestAttributeSet();

        if (printJob.printDialog(pset)) {
            PageFormat pageFormat = printJob.getPageFormat(pset);
            printJob.setPrintable(this, pageFormat);

            try {
                // The unbounded height lets the pane lay out the whole document in one tall column
                // that print then slices into pages.
                Dimension printSize = new Dimension((int) pageFormat.getImageableWidth(),Integer.MAX_VALUE);
                editorPane.setSize(printSize);

                printJob.print(pset);
            } catch (PrinterException e) {
                totalOffset = 0;
                nextBreak = 0;
                lastPage = -1;
                e.printStackTrace();
            }
        }
    }

    @Override
    public int print(Graphics g, PageFormat pageFormat, int page) {

        double scale = 1.0;
        Graphics2D g2D = (Graphics2D) g;
        g2D.scale(scale,scale);
        g2D.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        View rootView = editorPane.getUI().getRootView(editorPane);

        Font footText = g2D.getFont();
        g2D.setFont(new Font(footText.getName(), footText.getStyle(), 10));

        g2D.drawString("- page " + (page+1), (int)pageFormat.getImageableWidth() - 70, (int)pageFormat.getImageableHeight() - 25);

        // Keeps the bottom 70 units of the imageable area free of content, so the page number
        // drawn 25 units above the bottom is never overlapped.
        g2D.setClip(0, 0, (int) pageFormat.getImageableWidth(), (int) (pageFormat.getImageableHeight()-70));

        // The PrinterJob may call print more than once for the same page index, so the offsets
        // move only when a higher index arrives. Example: with a 700-unit clip and factor 1, page
        // 0 sets nextBreak to 700; if paintView lowers it to 690, page 1 starts with totalOffset
        // 690.
        if (page > lastPage) {
          lastPage = page;
          totalOffset += nextBreak;
          nextBreak = g2D.getClipBounds().getHeight() / Math.min((pageFormat.getImageableWidth()-30)/editorPane.getMinimumSize().width, 1.);
        }

        g2D.translate(g2D.getClipBounds().getX(), g2D.getClipBounds().getY());

        // The negative y shifts the document up so that the part starting at totalOffset lands at
        // the top of the clip.
        Rectangle drawingArea = new Rectangle(0, (int)-totalOffset, (int)editorPane.getMinimumSize().getWidth(),(int) editorPane.getPreferredSize().getHeight());
        // Shrinks content whose minimum width exceeds the imageable width minus 30, and never
        // enlarges it, since the factor is capped at 1.
        double sarface = Math.min((pageFormat.getImageableWidth()-30)/editorPane.getMinimumSize().width, 1.);
        g2D.scale(sarface, sarface);

        int ret;

        // paintView returns false once no leaf ends at or below the clip top, meaning every leaf
        // was printed on an earlier page.
        if (paintView(g2D, drawingArea, rootView)) {
            ret = Printable.PAGE_EXISTS;
        } else {
            totalOffset = 0;
            nextBreak = 0;
            lastPage = -1;
            ret = Printable.NO_SUCH_PAGE;
        }

        g2D.scale(1,1);
        return ret;
    }

    /**
     * Paints the leaf views that fit in the current clip and records where the
     * next page has to start. Returns true if anything remains to be printed.
     */
    private boolean paintView(Graphics2D g2D, Shape area, View view) {
        boolean ret = false;

        // Branch views only pass each child its allocation within the parent's area; children with
        // no allocation are skipped.
        if (view.getViewCount() > 0) {
            for (int i = 0; i < view.getViewCount(); i++) {
                Shape childArea = view.getChildAllocation(i, area);

                if (childArea != null) {
                    if (paintView(g2D, childArea, view.getView(i)))
                        ret = true;
                }
            }
        } else {
            // A leaf ending above the clip top was printed on an earlier page and does not count
            // as remaining.
            if (area.getBounds().getMaxY() >= g2D.getClipBounds().getY()) {
                ret = true;

                // A leaf taller than the whole clip can never fit on one page, so it is painted
                // clipped wherever it overlaps, instead of being deferred forever.
                if ((area.getBounds().getHeight() > g2D.getClipBounds().getHeight())
                  &&(area.intersects(g2D.getClipBounds())))
                  view.paint(g2D, area);
                else {
                    if (area.getBounds().getY() >= g2D.getClipBounds().getY()) {
                        // Only leaves lying entirely inside the clip are painted; one crossing the
                        // bottom edge is left for the next page, and nextBreak is pulled up to its
                        // top so that page begins with it. Example: a line from 690 to 705 in a
                        // 700-unit clip sets nextBreak to 690.
                        if (area.getBounds().getMaxY() <= g2D.getClipBounds().getMaxY())
                          view.paint(g2D, area);
                        else if (area.getBounds().getY() < nextBreak)
                          nextBreak = area.getBounds().getY();
                    }
                }
            }
        }
        return ret;
    }
}
