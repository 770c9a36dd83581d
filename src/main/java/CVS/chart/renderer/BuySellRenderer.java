/*
 * Draws a marker for each object in the series' plot model, laying objects out left to right in
 * slots of item width plus gap. Values map to pixel rows with the linear scale that getValueAt
 * also uses. The data source must also be a TextValueProvider, which supplies the buy and sell
 * flags, the value and the label text. Colours and label visibility come from the four properties
 * registered in applyAttributes, and getValueAt reports an object only when y falls within 5
 * pixels of its value.
 */
package CVS.chart.renderer;

import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectListView;
import CVS.chart.InteractionMode;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import CVS.chart.DataSetProvider;
import CVS.chart.PlotItem;
import CVS.chart.GraphicsState;
import CVS.chart.TextValueProvider;
import app.chart.popup.ChartColors;
import CVS.properties.PropertyVisitor;
import CVS.properties.PropertyFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The BuySellRenderer draws buy and sell markers on an X-Y axis.
 */

public class BuySellRenderer extends PlotItem {

    public BuySellRenderer(String name, DataSetProvider src) {
        super(name, src);
    }

    @Override
    public boolean isAntialiased() {
        return true;
    }

    @Override
    public void draw(Graphics g, InteractionMode mode, GraphicsState gs, PaintFlags chartFlags) {
        try {
            Rectangle r = gs.getBounds();

            int width = gs.getOffsetX(); // item width
            int gap = gs.getOffsetY(); // item gap

            double vl = gs.getValueLow();
            double vh = gs.getValueHigh();
            Color bgColor = gs.getColor();

            int x = r.x; // starting point
            int base = r.y;
            int bottom = r.y + r.height;
            // Pixels per value unit. With bounds y 10 and height 200 and values 100 to 150, scale
            // is 4, so a value of 125 lands at row 210 - 100 = 110.
            double scale = (bottom - base) / (vh - vl);

            TextValueProvider tvp = null;
            try {
                // A source that is not a TextValueProvider throws ClassCastException here, which
                // is caught, so nothing is drawn.
                tvp = (TextValueProvider) dataSource;
            } catch (Exception e) {
                return;
            }
            if (tvp == null)
                return;

            PropertyContainer pc = getAttributes();
            boolean showText = (Boolean) (pc.getProperty("Show Buy / Sell Labels").getValue());

            SeriesAccessor ds = dataSource.getSeries();
            if (ds == null)
                return;

            ObjectListView objects = ds.getPlotModel();

            // x advances by width plus gap for every object, blanks included, so each object keeps
            // its own horizontal slot.
            for (int i = 0; i < objects.size(); i++) {
                Object object = objects.get(i);

                boolean isBuy = tvp.isBuy(object);
                boolean isSell = tvp.isSell(object);

                double d = tvp.getPointValue(object);
                if (Double.isNaN(d)) { // blank?
                    x += width + gap;
                    continue;
                }

                // Halving the item width centres the marker, e.g. width 8 puts cx at x + 4.
                int cx = x + (width >> 1); // center pixel for item width
                int y = bottom - (int) ((d - vl) * scale);

                // determine color per item
                Property aProp = null;
                if (isBuy) {
                    aProp = pc.getProperty("Buy Color");
                } else if (isSell) {
                    aProp = pc.getProperty("Sell Color");
                }

                // The last object takes Current Color instead when it is also ds.getFirst(),
                // overriding its buy or sell colour.
                if (i == objects.size() - 1 && object == ds.getFirst()) {
                    aProp = pc.getProperty("Current Color");
                }

                // With no matching property, the Graphics keeps the colour left by the previous
                // object.
                if (aProp != null) {
                    Color aColor = (Color) aProp.getValue();
                    // A marker colour equal to the background is darkened so the marker stays
                    // visible.
                    if (bgColor != null && bgColor.equals(aColor)) {
                        // interfering background. make a darker or darkish foreground.
                        aColor = ColorUtil.darken(aColor);
                    }
                    if (mode == InteractionMode.SELECTION) {
                        aColor = ChartColors.FOREGROUND;
                    }
                    g.setColor(aColor);
                }

                // Objects that are neither buy nor sell draw nothing but still use up a slot.
                if (isBuy) {
                    String text = (showText) ? tvp.getBuyLabel(object) : null;
                    drawBuyMarker(g, cx, y, text);
                } else if (isSell) {
                    String text = (showText) ? tvp.getSellLabel(object) : null;
                    drawSellMarker(g, cx, y, text);
                }

                x += width + gap;
            }
        } catch (IndexOutOfBoundsException x) {
            // ignored
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
    }

    /**
     * Six rows starting two pixels below the point, row i spanning x-i to x+i, so the apex is at
     * y+2 and an 11-pixel base sits at y+7. The label baseline is 20 pixels lower at y+22,
     * starting 6 pixels left of centre.
     */
    private void drawBuyMarker(Graphics g, int x, int y, String text) {
        try {
            y += 2;
            for (int i = 0; i < 6; i++) {
                g.drawLine(x - i, y + i, x + i, y + i);
            }
            if (text != null) {
                y += 20;
                g.drawString(text, x - 6, y);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
    }

    /**
     * Mirror image above the point: apex at y-2, 11-pixel base at y-7, and the label baseline 10
     * pixels further up at y-12.
     */
    private void drawSellMarker(Graphics g, int x, int y, String text) {
        try {
            y -= 2;
            for (int i = 0; i < 6; i++) {
                g.drawLine(x - i, y - i, x + i, y - i);
            }
            if (text != null) {
                y -= 10;
                g.drawString(text, x - 6, y);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
    }

    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        // Registers the four properties that draw looks up by name, so the names here and in draw
        // must match exactly.
        PropertyFactory pf = PropertyFactory.getInstance();
        Property p;

        p = pf.boolProperty("Show Buy / Sell Labels", true);
        visitor.visit(p);
        p = pf.colorProperty("Buy Color", Color.BLUE);
        visitor.visit(p);
        p = pf.colorProperty("Sell Color", Color.RED);
        visitor.visit(p);
        p = pf.colorProperty("Current Color", Color.YELLOW);
        visitor.visit(p);
    }

    // Events

    @Override
    protected void attach(Property p) {
    }

    @Override
    public Object getValueAt(int x, int y) {
        // getNearestValue chooses the object from x alone. y is then checked against the value's
        // row with 5 pixels of tolerance, e.g. a marker row of 110 accepts y from 105 to 115.
        Object value = getNearestValue(x);

        if (value == null)
            return value;

        GraphicsState gs = getGraphicsState();
        Rectangle r = gs.getBounds();

        double d = dataSource.getPointValue(value);
        if (Double.isNaN(d))
            return null;

        double vl = gs.getValueLow();
        double vh = gs.getValueHigh();
        int base = r.y;
        int bottom = r.y + r.height;
        double scale = (bottom - base) / (vh - vl);
        int yValue = bottom - (int) ((d - vl) * scale);
        int tolerance = 5;

        if (yValue - tolerance <= y && y <= yValue + tolerance)
            return value;
        else
            return null;
    }

    @Override
    public Object clone() {
        // The copy shares the data source and takes over only the property kind from this
        // renderer's attributes.
        BuySellRenderer copy = new BuySellRenderer(name, dataSource);
        copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return copy;
    }
}
