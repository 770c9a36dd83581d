/*
 * Draws a horizontal range bar inside a settable rectangle. setRange loads min, max, value and
 * marker from a RangeIndicator. paintRange scales them to pixels, fills the bar with the up color
 * up to the marker and the down color after it, then draws a triangle at the value.
 * QuoteGridRenderer positions the bar and calls paintRange directly, while paintComponent calls it
 * when the class is used as a cell renderer.
 */
package CVS.quotes.monitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class renders a range bar. The part of the bar before the marker is filled
 * with the up color, the rest with the down color. The value is a triangle pointing up.
 *
 */
public class RangeBarRenderer extends DefaultTableCellRenderer {
    private java.awt.Rectangle bounds;
    private double max;
    private double min;
    private double value;
    private double marker;
    private Color borderColor;
    private Color markerColor;
    private Color downColor;
    private Color upColor;
    private boolean showMarkers;

    //----Constructor
    public RangeBarRenderer() {
        bounds = new Rectangle(0, 0, 80, 18);
        borderColor = java.awt.Color.BLACK;
        markerColor = java.awt.Color.BLACK;
        downColor = java.awt.Color.RED;
        upColor = java.awt.Color.GREEN;
        showMarkers = false;
    }

    //----Property setters
    void setX(int aValue) {
        bounds.x = aValue;
    }

    void setY(int aValue) {
        bounds.y = aValue;
    }

    void setWidth(int aValue) {
        bounds.width = aValue;
    }

    void setHeight(int aValue) {
        bounds.height = aValue;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        paintRange(g);
    }

    public void paintRange(Graphics g) {
        // The method returns early only when all four values are NaN, as they are after
        // setRange(null).
        if (Double.isNaN(marker) && Double.isNaN(value) && Double.isNaN(max) && Double.isNaN(min)) {
            return;
        }
        // The bar is 5 pixels high, inset 5 pixels on each side and centered vertically. For
        // example, bounds x 100 and width 60 give x 105 and w 50, and min 0, max 10, value 4 put
        // xm at 105 + 20 = 125.
        int w = bounds.width - 10, h = 5;
        int x = bounds.x + ((bounds.width - w) >> 1);
        int y = bounds.y + ((bounds.height - h) >> 1);
        int xm = x + (int) Math.round(w * (value - min) / (max - min));
        int xmarker = x + (int) Math.round(w * (marker - min) / (max - min));
        int xlo = x;
        int xhi = x + w;
        if (!Double.isNaN(marker) && !Double.isNaN(max)) {
            g.setColor(upColor);
            g.fillRect(xlo, y, xmarker - xlo, h);
        }
        if (!Double.isNaN(marker) && !Double.isNaN(min)) {
            g.setColor(downColor);
            g.fillRect(xmarker, y, xhi - xmarker, h);
        }
        g.setColor(borderColor);
        g.drawRect(x, y, w, h);
        if (!Double.isNaN(value)) {
            g.setColor(markerColor);
            int h2 = h + 2;
            // Draws the value triangle as vertical lines on both sides of xm, each starting one
            // pixel lower than the last, so it points up and is widest at the bottom.
            for (int i = 0; i < h2 - 1; i++) {
                g.drawLine(xm - i, y + h - h2 + i + 3, xm - i, y + h + 1);
                g.drawLine(xm + i, y + h - h2 + i + 3, xm + i, y + h + 1);
            }
        }
    }

    public void setRange(RangeIndicator aValue) {
        if (aValue == null) {
            max = Double.NaN;
            min = Double.NaN;
            value = Double.NaN;
            marker = Double.NaN;
        } else {
            max = aValue.getMax();
            min = aValue.getMin();
            value = aValue.getValue();
            marker = aValue.getMarker();
            // The marker is clamped to [min, max] so both fills stay inside the bar; value is not
            // clamped.
            if (marker < min) {
                marker = min;
            }
            if (marker > max) {
                marker = max;
            }
        }
    }

    void setBorderColor(Color aValue) {
        borderColor = aValue;
    }

    void setMarkerColor(Color aValue) {
        markerColor = aValue;
    }

    void setDownColor(Color aValue) {
        downColor = aValue;
    }

    void setUpColor(Color aValue) {
        upColor = aValue;
    }
}
