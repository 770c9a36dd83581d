/*
 * Draws each plotted object as a vertical line between its value and the Stick Level property. The
 * line width comes from a BasicStroke cached in a field, which updateStroke rebuilds in the
 * constructor and on every attach call. draw installs that stroke on the Graphics2D and restores
 * the previous one afterwards. getMinimum and getMaximum both report the stick level, and
 * getValueAt hit-tests the whole stick span.
 */
package CVS.chart.renderer;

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

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * The StickRenderer draws each value as a vertical stick from the configured stick level.
 */

public class StickRenderer extends PlotItem {

    /**
     * Cached stroke for the current Stick Width; replaced only when the width changes.
     */
    private BasicStroke stroke = null;

    public StickRenderer(String name, DataSetProvider src) {
        super(name, src);
        updateStroke();
    }

    /**
     * Any failure reading Stick Width leaves the width at 1. A new BasicStroke is built only when
     * none exists or its width differs, so repeated calls keep the same instance.
     */
    private void updateStroke() {

        PropertyContainer pc = getAttributes();

        // default to plain stick
        int width = 1;

        // read from the properties
        try {
            Property p = pc.getProperty("Stick Width");
            width = ((Integer) (p.getValue())).intValue();
        } catch (Throwable x) {
            // keep the default width
        }

        if (stroke == null || stroke.getLineWidth() != width) {
            stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        }
    }

    @Override
    public double getMinimum() {
        // Returns the Stick Level unboxed from its property, as getMaximum does, so this item's
        // minimum and maximum are equal.
        Property p = getAttributes().getProperty("Stick Level");
        return (Double) p.getValue();
    }

    @Override
    public double getMaximum() {
        Property p = getAttributes().getProperty("Stick Level");
        return (Double) p.getValue();
    }

    @Override
    public void draw(Graphics graphics, InteractionMode mode, GraphicsState gs, PaintFlags chartFlags) {

        // Requires a Graphics2D; the old stroke is saved so it can be put back once the sticks are
        // drawn.
        Graphics2D g2D = (Graphics2D) graphics;
        Stroke oldStroke = g2D.getStroke();

        try {
            Rectangle r = gs.getBounds();

            int w = gs.getOffsetX(); // item width
            int g = gs.getOffsetY(); // item gap

            double vl = gs.getValueLow();
            double vh = gs.getValueHigh();

            int x = r.x; // starting point
            int base = r.y;
            int bottom = base + r.height;
            // Pixels per value unit, e.g. 200 pixels over a range of 50 gives 4.
            double scale = (bottom - base) / (vh - vl);

            PropertyContainer pc = getAttributes();
            Property p;

            // set stick color according to the properties
            p = pc.getProperty("Stick Color");
            // Selection mode draws in the foreground colour instead of Stick Color.
            if (p != null) {
                if (mode == InteractionMode.SELECTION) {
                    graphics.setColor(ChartColors.FOREGROUND);
                } else {
                    Color aColor = (Color) (p.getValue());
                    graphics.setColor(aColor);
                }
            }

            // level the sticks start from
            p = pc.getProperty("Stick Level");
            // Falls back to level 0 when the Stick Level property is missing.
            double base2 = 0;

            if (p != null) {
                base2 = (Double) p.getValue();
            }

            DataSetProvider mds = dataSource;
            // The early returns happen before setStroke, so there is no stroke to restore on these
            // paths.
            if (mds == null)
                return;

            SeriesAccessor ds = mds.getSeries();
            if (ds == null)
                return;

            ObjectListView objects = ds.getPlotModel();

            // width of the stick
            g2D.setStroke(stroke);

            // get the value for each box...

            for (int i = 0; i < objects.size(); i++) {

                // the object currently plotted
                Object item = objects.get(i);

                // render for it
                if (gs.colorFor(item) != null) {
                    if (mode == InteractionMode.SELECTION) {
                        graphics.setColor(ChartColors.FOREGROUND);
                    } else {
                        graphics.setColor(gs.colorFor(item));
                    }
                }

                double d1 = mds.getPointValue(item);

                // is it a blank entry?
                if (Double.isNaN(d1)) {
                    x += w + g;
                    continue;
                }

                // Ordering value and level gives the two ends. With value 120, level 100, low end
                // 100 and scale 4, the stick runs from bottom-80 down to bottom; a value of 90
                // would instead hang below the level.
                double d2 = Math.max(d1, base2);
                double d3 = Math.min(d1, base2);

                // Halving the item width centres the stick in its slot.
                int middle = x + (w >> 1); // center (x)
                graphics.drawLine(middle, bottom - (int) ((d2 - vl) * scale), middle, bottom - (int) ((d3 - vl) * scale));

                x += w + g;
            }

        } catch (ArrayIndexOutOfBoundsException x) {
            // ignored
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "paint");
        }
        // Exceptions after setStroke are caught above, so the original stroke is still restored on
        // those paths.
        g2D.setStroke(oldStroke);
    }

    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        PropertyFactory pf = PropertyFactory.getInstance();
        Property p;

        // color
        p = pf.colorProperty("Stick Color", Color.CYAN);
        // Each property registers getDataAccess as a change listener before the visitor sees it.
        p.addChangeListener(getDataAccess());
        visitor.visit(p);
        // level
        p = pf.doubleProperty("Stick Level", 0.0);
        p.addChangeListener(getDataAccess());
        visitor.visit(p);
        // stick width
        p = pf.intProperty("Stick Width", 1, 1, 5);
        // Stick Width defaults to 1 and is limited to the range 1 to 5.
        p.addChangeListener(getDataAccess());
        visitor.visit(p);
    }

    // Events

    @Override
    protected void attach(Property p) {
        // Rebuilds the stroke whichever property is attached; updateStroke leaves the stroke as is
        // when the width has not changed.
        updateStroke();
    }

    @Override
    public int getLayer() {
        // The layer equals the stick width, so it ranges from 1 to 5.
        return (Integer) (attributes.getModel().getProperty("Stick Width").getValue());
    }

    @Override
    public Object getValueAt(int x, int y) {
        // Picks the nearest object by x, then accepts y from 5 pixels above the stick's top to 5
        // below its bottom, e.g. a stick from row 130 to 210 accepts y from 125 to 215.
        Object value = getNearestValue(x);
        if (value == null)
            return value;

        GraphicsState gs = getGraphicsState();
        Rectangle r = gs.getBounds();

        double d = dataSource.getPointValue(value);
        if (Double.isNaN(d))
            return null;

        // stick rendering information
        Property p = getAttributes().getProperty("Stick Level");
        double level = 0;
        if (p != null) {
            level = (Double) p.getValue();
        }

        double d1 = Math.max(d, level);
        double d2 = Math.min(d, level);

        double vl = gs.getValueLow();
        double vh = gs.getValueHigh();
        int base = r.y;
        int bottom = r.y + r.height;
        double scale = (bottom - base) / (vh - vl);
        int max = bottom - (int) ((d1 - vl) * scale);
        int min = bottom - (int) ((d2 - vl) * scale);
        int tolerance = 5;

        if (max - tolerance <= y && y <= min + tolerance)
            return value;
        else
            return null;
    }

    @Override
    public Object clone() {
        // The constructor rebuilds the stroke, and only the property kind is copied over from this
        // renderer's attributes.
        StickRenderer copy = new StickRenderer(name, dataSource);
        copy.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return copy;
    }
}
