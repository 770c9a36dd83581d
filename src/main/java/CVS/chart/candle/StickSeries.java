/*
 * Draws, for each plot item, a vertical stick running between the item's value and a fixed level,
 * in one color or in a color picked by color conditions. The constructor copies the settings and
 * publishes the colors, level and width as properties; attach copies changed property values back
 * into that private copy and rebuilds the stroke. draw and getValueAt map values to pixels the
 * same way, using the graphics state's value range and bounds, so hit testing matches what is
 * painted. colorOf picks each item's color by evaluating the rules' functions from the
 * FunctionContext.
 */
package CVS.chart.candle;

import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.chart.InteractionMode;
import CVS.chart.SeriesAccessor;
import CVS.chart.ValueProvider;
import CVS.chart.PaintFlags;
import CVS.chart.DataSetProvider;
import CVS.chart.PlotItem;
import CVS.chart.GraphicsState;
import CVS.indicator.formula.FunctionContext;
import app.chart.popup.ChartColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * The renderer / series.
 *
 */
class StickSeries extends PlotItem {

    /**
     * Rebuilt by updateStroke only when the width changes; draw installs it on the canvas.
     */
    private BasicStroke stroke;
    /**
     * A private copy, so property edits made through attach never reach the caller's settings
     * object.
     */
    private StickSettings settings;
    private FunctionContext indicatorData;

    public StickSeries(
        StickSettings settings,
        DataSetProvider indicatorData,
        FunctionContext data) {

        super("Stick", indicatorData);
        // The copy constructor goes through loadFrom, which also copies every ColorCondition, so
        // rule colors changed here do not leak back.
        this.settings = new StickSettings(settings);
        this.indicatorData = data;

        PropertyFactory pf = PropertyFactory.getInstance();
        PropertyVisitor attr = attributes.getChangeListener();

        // Which color properties exist depends on the flag at construction time: one per rule,
        // named by the rule id, or a single "Stick Color".
        if(this.settings.isUseColorConditions()) {
            ObjectListView l =
                this.settings.getColorConditions();
            for(int x = 0; x < l.size(); x++) {
                ColorCondition rule = (ColorCondition) l.get(x);
                Property p =
                    pf.colorProperty(rule.getId(), rule.getColor());
                p.addChangeListener(getDataAccess());
                attr.visit(p);
            }
        } else {

            Property p =
                pf.colorProperty("Stick Color", this.settings.getColor());

            p.addChangeListener(getDataAccess());

            attr.visit(p);
        }

        Property p =
            pf.doubleProperty("Stick Level", this.settings.getLevel());
        p.addChangeListener(getDataAccess());
        attr.visit(p);

        // The width property is given the bounds 1 and 5.
        p = pf.intProperty("Stick Width", this.settings.getWidth(), 1, 5);
        p.addChangeListener(getDataAccess());
        attr.visit(p);

        // Clearing the stroke first makes updateStroke's early return fail, so a stroke is always
        // built here.
        stroke = null;
        updateStroke();
    }

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }

        indicatorData = null;
        super.release();
    }

    @Override
    public Object clone() {
        // The copied settings are passed in and copied again by the constructor, so the clone does
        // not share settings with this series.
        return new StickSeries(settings, dataSource, indicatorData);
    }

    @Override
    protected void applyAttributes(PropertyVisitor attributes) {
        // nop
    }

    /**
     * Copies a changed property value into the settings and updates the
     * stroke.
     *
     * @param p Property that changed.
     */
    @Override
    protected void attach(Property p) {
        // New values are read from the attribute container by name rather than taken from p
        // itself.
        PropertyContainer c = getAttributes();

        if(settings.isUseColorConditions()) {
            ObjectListView l = settings.getColorConditions();
            for(int x = 0; x < l.size(); x++) {
                ColorCondition rule = (ColorCondition) l.get(x);
                String name = rule.getId();
                if(p.getName() == name) {
                    // The rule's color is changed in place on the rule held by the settings copy,
                    // and colorOf picks it up on the next paint.
                    rule.setColor((Color) c.getProperty(name).getValue());
                }
            }
        } else {
            if(p.getName() == "Stick Color") {
                Property colorPro = c.getProperty("Stick Color");
                settings.setColor((Color) colorPro.getValue());
            }
        }

        if(p.getName() == "Stick Level") {
            Property levelPro = c.getProperty("Stick Level");
            settings.setLevel(((Double) levelPro.getValue()).doubleValue());
        }

        if(p.getName() == "Stick Width") {
            Property widthPro = c.getProperty("Stick Width");
            settings.setWidth(((Integer) widthPro.getValue()).intValue());
        }

        // Called after every change; updateStroke only rebuilds when the width actually differs.
        updateStroke();
    }

    /**
     * Paints the graph.
     *
     * @param g Canvas on which to paint the graph.
     */
    @Override
    public void draw(
        Graphics g,
        InteractionMode mode,
        GraphicsState state,
        PaintFlags flags) {

        Graphics2D g2d = (Graphics2D) g;
        Stroke oldStroke = g2d.getStroke();

        try {
            Rectangle bounds = state.getBounds();
            int offsetX = state.getOffsetX();
            int offsetY = state.getOffsetY();
            double valueLow = state.getValueLow();
            double valueHigh = state.getValueHigh();
            double level = settings.getLevel();
            double scaledLevel;

            int x = bounds.x;
            int y1 = bounds.y;
            int y2 = bounds.y + bounds.height;

            // Pixels per value unit; with a 200-pixel-high bounds and a range of -10 to 90, r is
            // 2.
            double r = (y2 - y1) / (valueHigh - valueLow);

            Object item;
            double of;

            DataSetProvider source = dataSource;

            if(source == null) {
                return;
            }

            SeriesAccessor d = source.getSeries();

            if(d == null) {
                return;
            }

            ObjectListView items = d.getPlotModel();

            // The stroke is installed only after the null checks, so the early returns leave the
            // canvas stroke untouched.
            g2d.setStroke(stroke);

            for(int t = 0; t < items.size(); t++) {
                item = items.get(t);

                // In selection mode every stick is painted in the foreground color instead of its
                // item color.
                if(mode == InteractionMode.SELECTION) {
                    g.setColor(ChartColors.FOREGROUND);
                } else {
                    g.setColor(colorOf(item));
                }

                of = source.getPointValue(item);

                if(!Double.isNaN(of)) {
                    // scaledLevel becomes the top end and of the bottom end, so the stick goes up
                    // or down from the level. With level 0, value -3, valueLow -10, r 2 and y2
                    // 200, it runs from y 180 down to y 186.
                    scaledLevel = Math.max(of, level);
                    of = Math.min(of, level);

                    // The stick is centred in the item's slot by adding half the slot width.
                    int realX = x + (offsetX >> 1);
                    g.drawLine(
                        realX,
                        y2 - (int) ((scaledLevel - valueLow) * r),
                        realX,
                        y2 - (int) ((of - valueLow) * r));
                }
                // x advances for every item, NaN ones included, so each stick stays in its own
                // slot.
                x += offsetX + offsetY;
            }

        } catch(ArrayIndexOutOfBoundsException e) {
            // ignored
        } catch(Throwable e) {
            // Other failures are reported instead of being thrown out of the paint call.
            ErrorReporter.report(e, getClass(), "paint");
        }

        // The caller's stroke is restored after painting.
        g2d.setStroke(oldStroke);
    }

    /**
     * Determines which color to use for the given plot item.
     *
     * @param item Item of the plot model.
     * @return Color to display that value.
     */
    private Color colorOf(Object item) {
        // Fallback when no rule matches and no rule is marked default.
        Color c = settings.getColor();

        if(settings.isUseColorConditions()) {
            ObjectListView l = settings.getColorConditions();
            for(int x = 0; x < l.size(); x++) {
                ColorCondition rule = (ColorCondition) l.get(x);

                // A default rule supplies the fallback color but is still tested like any other
                // rule, and a later default replaces an earlier one.
                if(rule.isDefault()) {
                    c = rule.getColor();
                }

                ValueProvider vf;

                // A rule matches only if there is an item, the context has not been cleared by
                // release, a function is found under the rule's name, and its value for the item
                // is positive.
                if((item != null) && (indicatorData != null)
                    && ((vf = indicatorData.getFunctionUsage(rule.getName()))
                        != null)
                    && (vf.valueOf(item) > 0.0)) {

                    // The first matching rule wins. With rules [A default, B], B's color is used
                    // when B's function is positive for the item, otherwise A's.
                    return rule.getColor();
                }
            }

            return c;

        } else {
            return settings.getColor();
        }

    }

    /**
     * Initializes the stroke to the width from the settings.
     */
    protected void updateStroke() {
        int width = settings.getWidth();
        // Skips rebuilding when the current stroke already has this width.
        if((stroke != null) && (stroke.getLineWidth() == width)) {
            return;
        }
        stroke = new BasicStroke(width, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL);
    }

    /**
     * Obtains the plotting layer for this graph.
     *
     * @return the stick width from the settings.
     */
    @Override
    public int getLayer() {
        // The layer value equals the stick width.
        return settings.getWidth();
    }

    /**
     * Finds the objects displayed at a particular point.
     *
     * @param x Horizontal position.
     * @param y Vertical position.
     * @return <code>Object</code> if item corresponds to (x, y), otherwise
     * returns <code>null</code>                
     */
    @Override
    public Object getValueAt(int x, int y) {
        // The nearest item horizontally is found first; the vertical test below then decides.
        Object item = getNearestValue(x);

        if(item == null) {
            return item;
        }

        GraphicsState state = getGraphicsState();
        Rectangle bounds = state.getBounds();
        double of = dataSource.getPointValue(item);

        if(Double.isNaN(of)) {
            return null;
        }

        double level = settings.getLevel();
        double scaledLevel = Math.max(of, level);
        of = Math.min(of, level);
        double valueLow = state.getValueLow();
        double valueHigh = state.getValueHigh();

        int y1 = bounds.y;
        int y2 = bounds.y + bounds.height;
        double r = (y2 - y1) / (valueHigh - valueLow);

        // Uses the same mapping as draw, so y1 is the top pixel of the stick and y2 the bottom
        // one.
        y1 = y2 - (int) ((scaledLevel - valueLow) * r);
        y2 = y2 - (int) ((of - valueLow) * r);

        int threshold = 5;

        // A point within 5 pixels above or below the stick's span counts as a hit; with the stick
        // from 180 to 186, y from 175 to 191 returns the item.
        if(((y1 - threshold) <= y) && (y <= (y2 + threshold))) {
            return item;
        }
        return null;
    }

    @Override
    public double getMinimum() {
        // Both bounds report the level.
        return settings.getLevel();
    }

    @Override
    public double getMaximum() {
        return settings.getLevel();
    }

    @Override
    public Color getColor(Object value) {
        // Uses the same rules as painting, so the reported color matches the drawn stick.
        return colorOf(value);
    }

}
