/*
 * Prints five quote tables of an EpxContentPane2 on one page as bordered text grids, with a
 * quarter colour swatch in each first column. On the first paintPage call it picks an Arial size
 * for the page and converts the column widths from character counts into pixels; later calls reuse
 * that layout. The standard packs grid fills the left side. Futures and options sit side by side
 * at the top right, with serial months and packs below them.
 */
package CVS.q.epx;

import CVS.LifecycleObject;
import CVS.quotes.table.QuoteTable;
import CVS.quotes.table.QuoteTableModel;
import CVS.print.PageRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class ContractGridPainter extends LifecycleObject implements PageRenderer {

    /**
     * Row height and gap in pixels; the first layout pass replaces them with values taken from the
     * chosen font.
     */
    private int rowHeight = 15;
    private int margin = 15;
    /**
     * Widths are in characters until the first layout pass multiplies them in place by the width
     * of 'X'. Left widths serve the standard packs grid, and right widths serve every other grid.
     */
    private int[] leftColumnWidths = {1, 10, 9, 10, 9};
    private int[] rightColumnWidths = {1, 8, 8, 8, 10};
    private Color borderColor = Color.BLACK;
    private Color headerColor = Color.LIGHT_GRAY;
    private Font plainFont;
    private Font cellFont;
    private Font headerFont;
    private int fontSize = 14;
    private int minFontSize = 6;
    public int totalWidth = 0;
    /**
     * Guards the in-place width scaling, which must run only once.
     */
    private boolean needsLayout = true;
    private EpxContentPane2 source;

    public ContractGridPainter(EpxContentPane2 source) {
        this.source = source;
    }


    @Override
    public int countPages(Graphics g, int w, int h) {
        // The whole printout fits on a single page.
        return 1;
    }

    @Override
    public synchronized void paintPage(Graphics g, int w, int h, int page) {
        if(needsLayout) {
            // Sizes count down from 14 until 110 'X' widths fit the page width and 30 lines fit
            // its height; 110 is 39 left plus twice 35 right plus 1. At size 6 the loop stops even
            // if the text still does not fit.
            totalWidth = sumLeftWidths() + sumRightWidths()*2 + 1;
            int sz = fontSize;
            Font f;
            boolean ok = false;
            do {
                f = new Font("Arial", Font.PLAIN, sz);
                FontMetrics fm = g.getFontMetrics(f);
                int w2 = fm.stringWidth("X") * totalWidth;
                int h2 = fm.getHeight() * 30;
                if(w2 <= w && h2 <= h) {
                    ok = true;
                } else {
                    if(sz == minFontSize) {
                        ok = true;
                    } else {
                        sz--;
                    }
                }
            } while(!ok);
            plainFont = f;
            cellFont = f;
            headerFont = f;
            // After this scaling, both width arrays and their sums are in pixels.
            for(int i = 0; i < leftColumnWidths.length; i++)
                leftColumnWidths[i] *= g.getFontMetrics(f).charWidth('X');
            for(int i = 0; i < rightColumnWidths.length; i++)
                rightColumnWidths[i] *= g.getFontMetrics(f).charWidth('X');
            rowHeight = g.getFontMetrics(f).getHeight() + 1;
            margin = g.getFontMetrics(f).getHeight() / 2;
            needsLayout = false;
        }

        int x, y;
        x = 1; y = 10;
        drawText("Standard Packs and Bundles", x, y, g);
        drawSerialMonthsTable(x, y + margin/2, g);
        // The right-hand grids start one margin past the left grid, and the second grid of each
        // pair starts a right-column width plus half a margin further on.
        x = sumLeftWidths() + margin; y = 10;
        drawText("Eurodollar futures", x, y, g);
        drawTable(x, y + margin/2, g, source.futuresTable, 0);
        drawTable(x + sumRightWidths() + margin/2, 10 + margin/2, g, source.optionsTable, 5);
        // The lower pair starts 22 row heights below the top.
        x = sumLeftWidths() + margin; y = 10 + rowHeight*22;

        drawText("Serial months", x, y, g);
        drawTable(x, y + margin/2, g, source.serialMonthsTable, 0);
        drawTable(x + sumRightWidths() + margin/2, 10 + rowHeight*22 + margin/2, g, source.packsTable, 0);
    }

    private void drawText(String string, int x, int y, Graphics g) {
        g.setFont(plainFont);
        g.drawString(string, x, y);
    }

    private void drawTable(int x, int y, Graphics g, QuoteTable table, int quarterNumberT) {
        int x0 = x, y0 = y;
        // Draws a header row and then every model row, indexing rightColumnWidths by column, so
        // the model may have at most five columns. Column 0 becomes a swatch, with rows grouped by
        // four into quarters offset by quarterNumberT. For example, with an offset of 5, rows 0 to
        // 3 get quarter 6 and rows 4 to 7 get quarter 7.
        QuoteTableModel model = (QuoteTableModel) table.getModel();
        String s;
        for(int i = 0; i < model.getColumnCount(); i++) {
            s = model.getHeaderText(i);
            if(s == null) s = "";
            drawHeaderCell(s, x, y, rightColumnWidths[i], g);
            x += rightColumnWidths[i];
        }
        x = x0;
        y = y0 + rowHeight;
        for(int i = 0; i < model.getRowCount(); i++) {
            for(int j = 0; j < model.getColumnCount(); j++) {
                s = (String) model.getValueAt(i, j);
                // The last column drops its final four characters when longer than four, so an
                // eight-character value keeps its first four.
                if(j != 0) {
                    if(s == null) s = "";
                    else if (j == model.getColumnCount() - 1 && s.length()>4)
                        s = s.substring(0,s.length()-4);
                    drawCell(s, x, y, rightColumnWidths[j], g);
                }
                else
                    drawSwatch(getQuarterColor(quarterNumberT+i/4+1), x, y, rightColumnWidths[j], g);
                x += rightColumnWidths[j];
            }
            x = x0;
            y += rowHeight;
        }
    }

    private void drawSerialMonthsTable(int x, int y, Graphics g) {
        int x0 = x, y0 = y;
        // Always draws 24 rows of the standard packs model with one quarter per row, so rows past
        // the tenth get the first quarter's colour from getQuarterColor.
        QuoteTableModel model = (QuoteTableModel) source.standardPacksTable.getModel();
        String s;
        for(int i = 0; i < model.getColumnCount(); i++) {
            s = model.getHeaderText(i);
            if(s == null) s = "";
            drawHeaderCell(s, x, y, leftColumnWidths[i], g);
            x += leftColumnWidths[i];
        }
        x = x0;
        y = y0 + rowHeight;
        for(int i = 0; i < 24; i++) {
            for(int j = 0; j < model.getColumnCount(); j++) {
                s = (String) model.getValueAt(i, j);
                if(s == null) s = "";
                if(j != 0) {
                    drawCell(s, x, y, leftColumnWidths[j], g);
                }
                else
                    drawSwatch(getQuarterColor(i+1), x, y, leftColumnWidths[j], g);
                x += leftColumnWidths[j];
            }
            x = x0;
            y += rowHeight;
        }
    }

    private void drawCell(String s, int x, int y, int w, Graphics g) {
        g.setFont(cellFont);
        g.drawRect(x, y, w, rowHeight);
        // Text starts 2 pixels in, with its baseline one pixel above the cell's bottom edge.
        g.drawString(s, x + 2, y + rowHeight - 1);
    }

    private void drawSwatch(Color c, int x, int y, int w, Graphics g) {
        g.setColor(c);
        g.fillRect(x, y, w, rowHeight);
        g.setColor(borderColor);
        g.drawRect(x, y, w, rowHeight);
    }

    private void drawHeaderCell(String s, int x, int y, int w, Graphics g) {
        g.setColor(headerColor);
        g.fillRect(x, y, w, rowHeight);
        g.setFont(headerFont);
        g.setColor(borderColor);
        g.drawRect(x, y, w, rowHeight);
        g.drawString(s, x + 2, y + rowHeight - 1);
    }

    private int sumLeftWidths() {
        int ret = 0;
        for(int w : leftColumnWidths)
            ret += w;
        return ret;
    }

    private int sumRightWidths() {
        int ret = 0;
        for(int w:rightColumnWidths)
            ret += w;
        return ret;
    }

    public Color getQuarterColor(int quarterNumber){
        // Quarters 1 to 10 each map to their own named colour; any other number, including 0 or a
        // negative, falls back to quarter 1.
        if (quarterNumber ==1){
            return source.state.getColor("March quarterly 1");
        }else if (quarterNumber ==2){
            return source.state.getColor("March quarterly 2");
        }else if (quarterNumber ==3){
            return source.state.getColor("March quarterly 3");
        }else if (quarterNumber ==4){
            return source.state.getColor("March quarterly 4");
        }else if (quarterNumber ==5){
            return source.state.getColor("March quarterly 5");
        }else if (quarterNumber ==6){
            return source.state.getColor("March quarterly 6");
        }else if (quarterNumber ==7){
            return source.state.getColor("March quarterly 7");
        }else if (quarterNumber ==8){
            return source.state.getColor("March quarterly 8");
        }else if (quarterNumber ==9){
            return source.state.getColor("March quarterly 9");
        }else if (quarterNumber ==10){
            return source.state.getColor("March quarterly 10");
        }else{
            return source.state.getColor("March quarterly 1");
        }
    }

}
