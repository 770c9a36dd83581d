/*
 * Draws a small marker for each object in the series' plot model. Objects are laid out left to
 * right in slots of item width plus gap, and each value maps to a pixel row with a linear scale.
 * One Point Color is chosen before the loop, darkened against an equal background or replaced in
 * selection mode, and gs.colorFor can override it per object. drawCross is the marker hook that
 * subclasses replace, and getValueAt repeats the same mapping for hit testing.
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
import app.chart.popup.ChartColors;
import CVS.properties.PropertyVisitor;
import CVS.properties.PropertyFactory;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The CrossRenderer draws a small square marker for each value.
 */

public class CrossRenderer extends PlotItem {

    public CrossRenderer(String name, DataSetProvider src) {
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
            // Pixels per value unit, e.g. 200 pixels over a range of 50 gives 4, so a value 25
            // above the low end sits 100 pixels above the bottom.
            double scale = (bottom - base) / (vh - vl);

            // determine color
            Color aColor;
            PropertyContainer pc = getAttributes();
            Property p = pc.getProperty("Point Color");
            aColor = (Color) p.getValue();

            // A point colour equal to the background is darkened so the markers stay visible.
            if (bgColor != null && bgColor.equals(aColor)) {
                // interfering background. make a darker or darkish foreground.
                aColor = ColorUtil.darken(aColor);
            }
            if (mode == InteractionMode.SELECTION) {
                aColor = ChartColors.FOREGROUND;
            }

            g.setColor(aColor);

            // These null checks come after setColor, so the Graphics colour changes even when
            // nothing is drawn.
            DataSetProvider mds = dataSource;
            if (mds == null)
                return;

            SeriesAccessor ds = mds.getSeries();
            if (ds == null)
                return;

            // Holds the data source's lock while the plot model and point values are read.
            synchronized (dataSource) {

                ObjectListView objects = ds.getPlotModel();

                for (int i = 0; i < objects.size(); i++) {
                    Object value = objects.get(i);

                    double d = mds.getPointValue(value);

                    // NaN marks a blank entry; its slot is skipped but still advances x.
                    if (Double.isNaN(d)) { // blank?
                        x += width + gap;
                        continue;
                    }

                    // Halving the item width centres the marker, e.g. width 8 puts cx at x + 4.
                    int cx = x + (width >> 1); // center pixel for item width
                    int y = bottom - (int) ((d - vl) * scale);

                    // A per-object colour is never reset inside the loop, so it carries over to
                    // later objects that have no colour of their own.
                    if (gs.colorFor(value) != null) {
                        if (mode == InteractionMode.SELECTION) {
                            g.setColor(ChartColors.FOREGROUND);
                        } else {
                            g.setColor(gs.colorFor(value));
                        }
                    }
                    drawCross(g, mode, cx, y);

                    x += width + gap;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
    }

    /**
     * Three vertical 3-pixel lines at x-1, x and x+1 fill a 3x3 square. mode is passed on so
     * overrides such as BarRenderer can use it.
     */
    protected void drawCross(Graphics g, InteractionMode mode, int x, int y) {
        // 3x3 square centered on the point
        g.drawLine(x - 1, y - 1, x - 1, y + 1);
        g.drawLine(x, y - 1, x, y + 1);
        g.drawLine(x + 1, y - 1, x + 1, y + 1);
    }

    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        PropertyFactory pf = PropertyFactory.getInstance();
        // The only property this renderer reads, defaulting to red.
        Property p = pf.colorProperty("Point Color", Color.RED);
        visitor.visit(p);
    }

    // Events

    @Override
    protected void attach(Property p) {
    }

    @Override
    public Object getValueAt(int x, int y) {
        // Picks the nearest object by x, then accepts y only within 5 pixels of its marker's
        // centre row, using the same scale as draw.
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
        int offsetY = (int) ((d - vl) * ((bottom - base) / (vh - vl)));
        int cy = bottom - offsetY;

        int tolerance = 5;

        if (cy - tolerance <= y && y <= cy + tolerance)
            return value;
        else
            return null;
    }

    @Override
    public Object clone() {
        // The copy shares the data source and takes over only the property kind from this
        // renderer's attributes.
        CrossRenderer copy = new CrossRenderer(name, dataSource);
        copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return copy;
    }
}
