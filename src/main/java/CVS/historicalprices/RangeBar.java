/*
 * Draws a thin vertical bar scaled from high at the top to low at the bottom. It is coloured in
 * the ask colour above the open and dark green below it, with small triangles marking the close on
 * the left and the open on the right. setValues stores the four values and repaints.
 */
package CVS.historicalprices;

import CVS.ComponentsV2.ComponentPanel;
import CVS.instrument.look.LookSettings;

import java.awt.Dimension;
import java.awt.Graphics;

class RangeBar extends ComponentPanel {
    private double high;
    private double low;
    private double close;
    private double open;

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int height = getSize().height;
        int width = getSize().width;

        int itemWidth = 5;
        int drawHeight = height - 6;
        int x = (width - itemWidth) >> 1;
        int y = (height - drawHeight) >> 1;
        // Positions are measured up from the bottom of the drawing area. Example: height 46 gives
        // drawHeight 40 and y 3; with low 100, high 110 and close 105, midClose is 3 + 40 - 20 =
        // 23.
        int midClose = y + drawHeight - (int) Math.round(drawHeight * (close - low) / (high - low));
        int midOpen = y + drawHeight - (int) Math.round(drawHeight * (open - low) / (high - low));
        int highY = y;
        int lowY = y + drawHeight;

        if ((!Double.isNaN(open)) && (!Double.isNaN(high))) {
            g.setColor(LookSettings.ASK_COLOR);
            g.fillRect(x, highY, itemWidth, midOpen - highY);
        }

        if ((!Double.isNaN(open)) && (!Double.isNaN(low))) {
            g.setColor(LookSettings.DARK_GREEN);
            g.fillRect(x, midOpen, itemWidth, lowY - midOpen);
        }

        if ((!Double.isNaN(close)) && (!Double.isNaN(open))) {
            g.setColor(getForeground());

            // Each side draws four pairs of lines that shorten toward the bar, forming a triangle
            // that points at it.
            int pointInc = 4;
            for (int i = 0; i < pointInc; i++) {
                g.drawLine(x - pointInc - 1, midClose - i, x - 2 - i, midClose - i);
                g.drawLine(x - pointInc - 1, midClose + i, x - 2 - i, midClose + i);
            }

            for (int i = 0; i < pointInc; i++) {
                g.drawLine(x + itemWidth + pointInc, midOpen + i, x + itemWidth + i + 1, midOpen + i);
                g.drawLine(x + itemWidth + pointInc, midOpen - i, x + itemWidth + i + 1, midOpen - i);
            }
        }

        g.drawRect(x - 1, y - 1, itemWidth + 1, drawHeight + 1);
    }

    private double minOf(double val1, double val2) {
        if (Double.isNaN(val1)) return val2;
        if (Double.isNaN(val2)) return val1;

        return (Double.compare(val1, val2) < 0) ? val1 : val2;
    }

    private double maxOf(double val1, double val2) {
        if (Double.isNaN(val1)) return val2;
        if (Double.isNaN(val2)) return val1;

        return (Double.compare(val1, val2) > 0) ? val1 : val2;
    }

    public void setValues(double close, double high, double low, double open) {
        // Widens high and low to enclose close and open, with maxOf and minOf skipping NaN; high
        // 110, low 100 and close 112 give high 112. A NaN high or low stays NaN.
        if (!Double.isNaN(high)) high = maxOf(maxOf(maxOf(high, low), close), open);
        if (!Double.isNaN(low)) low = minOf(minOf(minOf(low, high), close), open);

        this.high = high;
        this.low = low;
        this.close = close;
        this.open = open;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is fixed at 20; only the height comes from the superclass.
        int prefHeight = super.getPreferredSize().height;
        return new Dimension(20, prefHeight);
    }

    public void applyTheme(LookSettings theme) {
        setBackground(theme.getColor("background"));
        setForeground(theme.getColor("foreground"));
    }
}
