/*
 * Draws one data series as a translucent filled area with an outline. loadSettings copies the
 * color, line width and breakpoint from the attributes into fields; it runs at construction and on
 * each attach call. Each draw call rebuilds two paths. linePath joins the visible points and is
 * extended to the plot edges toward the neighboring values just outside the plot. areaPath follows
 * the same shape and is closed either down to the bottom of the clip or, when a breakpoint lies
 * inside the value range, along the breakpoint level. The area is filled first and the outline is
 * stroked over it; getValueAt hit-tests only the outline.
 */
package CVS.chart.renderer;

import CVS.AppVersion;
import CVS.chart.GraphicsState;
import CVS.chart.DataSetProvider;
import CVS.chart.InteractionMode;
import CVS.chart.PlotItem;
import CVS.chart.SeriesAccessor;
import CVS.chart.PaintFlags;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.PathUtils;

import app.chart.popup.ChartColors;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

public class AreaRenderer extends PlotItem {
    /**
     * Replaced by loadSettings in the constructor, so this default only matters for the
     * initializers below.
     */
    protected Color areaColor = Color.RED;
    /**
     * Stroke used while filling the area; the outline uses lineStroke, which is built from "Line
     * Width".
     */
    protected Stroke defaultStroke = new BasicStroke(1f);

    /**
     * Both paths are fields reused between calls and reset at the start of each draw, so they only
     * describe the latest paint.
     */
    protected GeneralPath areaPath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

    protected Color borderColor = areaColor.darker();
    protected Stroke lineStroke = defaultStroke;
    protected GeneralPath linePath = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
    /**
     * Alpha compositing applied only while filling the area, so the outline drawn afterward is
     * opaque.
     */
    protected AlphaComposite composite;

    /**
     * NaN means no breakpoint; draw checks for NaN before using it.
     */
    private double breakpointValue = Double.NaN;

    public AreaRenderer(String name, DataSetProvider provider) {
        super(name, provider);
        loadSettings();
    }

    private void loadSettings() {
        PropertyContainer attributes = getAttributes();

        areaColor = (Color) attributes.getProperty("Area Color").getValue();
        // The outline color is always derived from the area color rather than stored separately.
        borderColor = areaColor.darker();

        Integer integer = (Integer) attributes.getProperty("Line Width").getValue();
        lineStroke = new BasicStroke(integer, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL);

        // this should be a property
        composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                AppVersion.isConsoleOrServlet() ? 0.8f : 0.9f);

        // When the breakpoint is disabled, the stored "Breakpoint Value" is ignored and NaN is
        // kept instead.
        boolean enableBreakPoint = (Boolean) attributes.getProperty("Enable Breakpoint").getValue();
        double value = ((Double) attributes.getProperty("Breakpoint Value")
                .getValue()).doubleValue();

        if (enableBreakPoint) {
            breakpointValue = value;
        } else {
            breakpointValue = Double.NaN;
        }
    }

    @Override
    public boolean isAntialiased() {
        return true;
    }

    @Override
    public void draw(Graphics graphics, InteractionMode mode, GraphicsState element, PaintFlags receiver) {
        try {
            Rectangle bounds = element.getBounds();
            // Each data slot is barWidth + space pixels wide, and a point sits at the slot's left
            // edge plus barWidth / 2.
            int barWidth = element.getOffsetX();
            int space = element.getOffsetY();

            double minValue = element.getValueLow();
            double maxValue = element.getValueHigh();
            Color elementColor = element.getColor();
            boolean visible = element.isVisible();
            boolean enable = element.isEnabled();

            // Values map linearly onto ystart..yend, with larger values higher on screen: y = yend
            // - (v - min) * scale. For example, a height of 200 with min 0 and max 100 gives scale
            // 2, so the value 25 lands 50 pixels above yend.
            int ystart = bounds.y;
            int yend = bounds.y + bounds.height;

            // -- the scale is mapping min to max to the pixel range
            double scale = (yend - ystart) / (maxValue - minValue);
            final Graphics2D g2d = (Graphics2D) graphics;
            // The caller's stroke is saved here and restored after drawing.
            final Stroke stroke = g2d.getStroke();

            // The paths are cleared before the early returns below, so a missing provider or
            // series leaves them empty.
            areaPath.reset();
            linePath.reset();

            DataSetProvider provider = this.dataSource;

            if (provider == null) {
                return;
            }

            SeriesAccessor accessor = provider.getSeries();

            if (accessor == null) {
                return;
            }

            ObjectListView plot = accessor.getPlotModel();

            if (plot.size() > 0) {
                // value corresponding to the value just one point before the first point
                Object rawObject = accessor.getRawValue(plot.first(), -1);
                // The raw values just before the first and just after the last plotted point drive
                // the edge segments; NaN means no neighbor exists.
                double beforeValue = Double.NaN;
                if (rawObject != null) {
                    beforeValue = provider.getPointValue(rawObject);
                }


                // first point that is not NaN
                Object object;
                // Scans forward for the first non-NaN point. firstVisually ends at plot.size() and
                // the value stays NaN when every point is NaN.
                int firstVisually = 0;
                double firstVisualValue = Double.NaN;
                for (firstVisually = 0; firstVisually < plot.size(); firstVisually++) {
                    object = plot.get(firstVisually);

                    firstVisualValue = provider.getPointValue(object);
                    if (!Double.isNaN(firstVisualValue)) {
                        break;
                    }
                }

                // last point that is not NaN
                int lastVisually = plot.size() - 1;
                // Scans backward the same way. Any non-NaN point satisfies both scans, so the two
                // values are either both NaN or both set.
                double lastVisualValue = Double.NaN;
                for (; lastVisually >= 0; lastVisually--) {
                    object = plot.get(lastVisually);

                    lastVisualValue = provider.getPointValue(object);
                    if (!Double.isNaN(lastVisualValue)) {
                        break;
                    }
                }


                // value corresponding to the value just one point after the last point
                rawObject = accessor.getRawValue(plot.last(), 1);
                double afterValue = Double.NaN;
                if (rawObject != null) {
                    afterValue = provider.getPointValue(rawObject);
                }

                int x = bounds.x;
                int right = bounds.x + (bounds.width - 1);

                // With no visible point, at most a single straight segment between the two outside
                // neighbors is drawn, cut to the plot's left and right edges.
                if (Double.isNaN(firstVisualValue) && Double.isNaN(lastVisualValue)) {
                    // there's no visible point, so only the line between the values
                    // just outside the plot is drawn if both are available
                    if (!Double.isNaN(beforeValue) && !Double.isNaN(afterValue)) {
                        // y is the x position of the virtual slot before index 0. For example,
                        // bounds.x 100, barWidth 6 and space 4 give 100 - 3 - 4 = 93, one 10-pixel
                        // slot left of the first center at 103.
                        int y = bounds.x - (barWidth >> 1) - space;
                        int y1 = yend - (int) ((beforeValue - minValue) * scale);
                        // beforeX is the x position of the virtual slot after the last point.
                        int beforeX = bounds.x + (barWidth + space) * plot.size() + (barWidth >> 1);
                        int beforeY = yend - (int) ((afterValue - minValue) * scale);

                        int startX = bounds.x;
                        // Linear interpolation of the neighbor segment at x = startX; endY repeats
                        // this at the right edge.
                        int startY = (y1 * (beforeX - startX) + beforeY * (startX - y)) / (beforeX - y);
                        int endX = bounds.x + bounds.width - 1;
                        int endY = (y1 * (beforeX - endX) + beforeY * (endX - y)) / (beforeX - y);

                        PathUtils.moveToSafe(areaPath, startX, startY);
                        PathUtils.lineToSafe(areaPath, endX, endY);

                        PathUtils.moveToSafe(linePath, startX, startY);
                        PathUtils.lineToSafe(linePath, endX, endY);
                    }
                    if (!Double.isNaN(firstVisualValue) && !Double.isNaN(lastVisualValue)) {
                        Rectangle clipBounds = graphics.getClipBounds();
                        // close the area along the bottom of the clip
                        PathUtils.lineToSafe(areaPath, right, clipBounds.y + clipBounds.height);
                        PathUtils.lineToSafe(areaPath, x, clipBounds.y + clipBounds.height);
                        areaPath.closePath();
                    }
                } else {
                    // The element's visible flag controls the leading edge segment, and its
                    // enabled flag controls the trailing one.
                    if (!visible) {
                        beforeValue = Double.NaN;
                    }

                    if (!enable) {
                        afterValue = Double.NaN;
                    }

                    // the previous visible point, unset until the first one is reached
                    int beforeX = Integer.MIN_VALUE;
                    // Integer.MIN_VALUE marks that no previous point exists yet, so the first
                    // visible point starts new subpaths instead of extending them.
                    int beforeY = Integer.MIN_VALUE;

                    // precheck of breakpoint
                    boolean breakpoint = false;
                    double breakPointHeight = breakpointValue;
                    // A breakpoint applies only when it lies above minValue, and it is capped at
                    // maxValue. breakY is its pixel row; all area fills close against this row.
                    if (!Double.isNaN(breakPointHeight) && Double.compare(minValue, breakPointHeight) < 0) {
                        breakpoint = true;
                        if (Double.compare(maxValue, breakPointHeight) < 0) {
                            breakPointHeight = maxValue;
                        }
                    }
                    // the y position of the breakPointHeight is also needed
                    int breakY = yend - (int) ((breakPointHeight - minValue) * scale);

                    if (!Double.isNaN(beforeValue)) {
                        // draw the line going to the first point
                        // to draw this line, we need to store the ends
                        int y = bounds.x - (barWidth >> 1) - space;
                        // y1 is the pixel row of the outside neighbor, x1 the center of the first
                        // visible slot and x2 that point's pixel row.
                        int y1 = yend - (int) ((beforeValue - minValue) * scale);
                        int x1 = bounds.x + (barWidth + space) * firstVisually + (barWidth >> 1);
                        int x2 = yend - (int) ((firstVisualValue - minValue) * scale);
                        // the fan needs to be filled if breakpoint is present
                        if (breakpoint && x1 != y) {
                            int fanX = bounds.x;
                            // fanY is the neighbor segment's row at the left edge, so the area
                            // starts with a vertical edge from the breakpoint up or down to the
                            // line.
                            int fanY = (y1 * (x1 - fanX) + x2 * (fanX - y)) / (x1 - y);
                            PathUtils.moveToSafe(areaPath, fanX, breakY);
                            PathUtils.lineToSafe(areaPath, fanX, fanY);
                        }

                        // draw the line
                        if (x1 != y) {
                            int lineStartX = bounds.x;// we need the starting point to be at a left-hand grid
                            // Cuts the segment from the virtual previous slot to the first point
                            // at bounds.x, so the line starts exactly at the plot edge.
                            int y0 = (y1 * (x1 - lineStartX) + x2 * (lineStartX - y)) / (x1 - y);
                            beforeX = lineStartX;
                            beforeY = y0;

                            PathUtils.moveToSafe(areaPath, lineStartX, y0);
                            PathUtils.lineToSafe(areaPath, x1, x2);

                            PathUtils.moveToSafe(linePath, lineStartX, y0);
                            PathUtils.lineToSafe(linePath, x1, x2);
                            // x records where the area's closing edge returns to on the left.
                            x = lineStartX;
                        }

                    } else {
                        // no line needs to be drawn
                        // we just need to remember x
                        x = bounds.x + (barWidth >> 1) + (barWidth + space) * firstVisually;
                        // Without a leading segment, the area begins with a vertical edge at the
                        // first point from breakY to that point's row.
                        if (breakpoint) {
                            // if there's no line to be drawn, then there's one more point of breakpoint belonging to the area that has to be decided here
                            int fanY = yend - (int) ((firstVisualValue - minValue) * scale);

                            PathUtils.moveToSafe(areaPath, x, breakY);
                            PathUtils.lineToSafe(areaPath, x, fanY);
                        }
                    }

                    // begin the iteration to draw all visible points according to the order they are in the dataset
                    int xstart = bounds.x;
                    // xstart advances by one slot for every index, NaN ones included, so gaps keep
                    // later points at their slot positions.
                    for (int i = 0; i < plot.size(); i++) {
                        try {
                            object = plot.get(i);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            continue;
                        }

                        double signal = provider.getPointValue(object);

                        if (!Double.isNaN(signal)) {

                            int x1 = xstart + (barWidth >> 1);
                            int y1 = yend - (int) ((signal - minValue) * scale);

                            // Only visible points update beforeX and beforeY, so a NaN gap is
                            // bridged by a straight line to the next visible point.
                            if (beforeX != Integer.MIN_VALUE) {

                                // need to consider the breakpoint and draw the line accordingly
                                if (breakpoint) {

                                    // When a step crosses breakY, the area path first goes to the
                                    // crossing point so the fill changes sides there. For example,
                                    // (103,150) to (113,110) with breakY 130 gives 103 + 10 *
                                    // (-20) / (-40) = 108.
                                    if ((y1 < breakY && beforeY > breakY) || (y1 > breakY && beforeY < breakY)) {
                                        // the line crosses the breakpoint, mark the intersection
                                        int intersectionX = x1; // if y1 == beforeY
                                        // Guards the division; a horizontal step cannot cross
                                        // breakY, so x1 is only a default.
                                        if (y1 != beforeY) {
                                            intersectionX = beforeX + (x1 - beforeX) * (breakY - beforeY) / (y1 - beforeY);
                                        }
                                        PathUtils.lineToSafe(areaPath, intersectionX, breakY);
                                    }
                                }
                                PathUtils.lineToSafe(areaPath, x1, y1);
                                PathUtils.lineToSafe(linePath, x1, y1);
                            } else {

                                // this is a starting point

                                if (breakpoint) {
                                    // With a breakpoint, the area's first subpath starts on the
                                    // breakpoint row and rises or drops vertically to the point.
                                    PathUtils.moveToSafe(areaPath, x1, breakY);
                                    PathUtils.lineToSafe(areaPath, x1, y1);
                                } else {
                                    PathUtils.moveToSafe(areaPath, x1, y1);
                                }

                                PathUtils.moveToSafe(linePath, x1, y1);
                            }

                            beforeX = x1;
                            beforeY = y1;
                        }

                        // consider the interval
                        xstart += barWidth + space;
                    }

                    // the area ends at the last visible point unless the line continues to the right edge
                    int endx = beforeX;
                    // Extends the line from the last visible point toward the virtual slot after
                    // the last point, cut at the right edge x1; y2 is the interpolated row there.
                    if (!Double.isNaN(afterValue)) {
                        // we need to draw a line to the last point
                        // to draw this line, we need to store the ends
                        int y = bounds.x + (barWidth + space) * plot.size() + (barWidth >> 1);
                        int y1 = yend - (int) ((afterValue - minValue) * scale);
                        int x1 = bounds.x + bounds.width - 1;
                        int y2 = (beforeY * (y - x1) + y1 * (x1 - beforeX)) / (y - beforeX);
                        // to fan
                        if (breakpoint && ((y2 < breakY && beforeY > breakY) || (y2 > breakY && beforeY < breakY))) {
                            int fanX = x1;

                            if (y2 != beforeY) {
                                fanX = beforeX + (x1 - beforeX) * (breakY - beforeY) / (y2 - beforeY);
                            }
                            PathUtils.lineToSafe(areaPath, fanX, breakY);
                        }
                        // to draw the line

                        PathUtils.lineToSafe(areaPath, x1, y2);
                        PathUtils.lineToSafe(linePath, x1, y2);

                        // endx becomes the right edge so the area is closed from there rather than
                        // from the last point.
                        endx = x1;
                    }

                    // The area polygon is closed along breakY when a breakpoint applies, otherwise
                    // along the bottom of the clip rectangle, from endx back to x.
                    if (!Double.isNaN(firstVisualValue) && !Double.isNaN(lastVisualValue)) {
                        // we just draw the area to the breakpoint and let it be filled
                        if (breakpoint) {
                            PathUtils.lineToSafe(areaPath, endx, breakY);
                            PathUtils.lineToSafe(areaPath, x, breakY); // without moving
                        } else {
                            // it's still a polygon, draw all the way to the bottom
                            Rectangle clipBounds = graphics.getClipBounds();
                            PathUtils.lineToSafe(areaPath, endx, clipBounds.y + clipBounds.height);
                            PathUtils.lineToSafe(areaPath, x, clipBounds.y + clipBounds.height);
                        }
                        areaPath.closePath();
                    }
                }

                // If the element color matches the area or border color, that color is darkened to
                // stay distinguishable. The result is stored back into the field, so it stays
                // darker until loadSettings reloads it.
                if (elementColor != null) {
                    if (elementColor.equals(areaColor)) {
                        areaColor = ColorUtil.darken(areaColor);
                    }
                    if (elementColor.equals(borderColor)) {
                        borderColor = ColorUtil.darken(borderColor);
                    }
                }


                // The previous composite is kept and restored right after the fill.
                final Composite c = g2d.getComposite();
                g2d.setComposite(composite);
                g2d.setStroke(defaultStroke);


                // When running as console or servlet with this exact RGB area color, a vertical
                // gradient over the bounds height replaces the flat fill and the border color is
                // reassigned. Selection mode uses the foreground color in both cases.
                if (AppVersion.isConsoleOrServlet() && (areaColor.getRed() == 52 && areaColor.getGreen() == 213 && areaColor.getBlue() == 246)) {
                    if (mode == InteractionMode.SELECTION) {
                        this.borderColor = ChartColors.FOREGROUND;
                        g2d.setPaint(new GradientPaint(0, 0, borderColor, 0, (int) (bounds.height * 1.0), borderColor, false));
                    } else {
                        this.borderColor = new Color(52, 213, 246);
                        g2d.setPaint(new GradientPaint(0, 0, new Color(33, 58, 110), 0, (int) (bounds.height * 1.0), new Color(20, 27, 39), false));
                    }
                } else {
                    if (mode == InteractionMode.SELECTION) {
                        g2d.setPaint(ChartColors.FOREGROUND);
                    } else {
                        g2d.setPaint(areaColor);
                    }

                }


                g2d.fill(areaPath);
                // Restoring the composite before stroking keeps the outline at full opacity.
                g2d.setComposite(c);

                g2d.setStroke(lineStroke);

                if (mode == InteractionMode.SELECTION) {
                    g2d.setPaint(ChartColors.FOREGROUND);
                } else {
                    g2d.setPaint(borderColor);
                }

                g2d.draw(linePath);
            }

            // Restores the caller's stroke. This is reached on every path except the early
            // returns, which happen before any stroke change.
            g2d.setStroke(stroke);

        } catch (Throwable ex) {
            // swallow Error
            ErrorReporter.report(ex, getClass(), "paint");
        }
    }

    /**
     * Declares the four attributes this renderer reads, each with a default and with
     * getDataAccess() registered as change listener.
     */
    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        final PropertyFactory factory = PropertyFactory.getInstance();

        Property property = factory.colorProperty("Area Color", new Color(0, 165, 0));
        property.addChangeListener(getDataAccess());
        visitor.visit(property);

        // Line width defaults to 2 and is limited to the range 1..5.
        property = factory.intProperty("Line Width", 2, 1, 5);
        property.addChangeListener(getDataAccess());
        visitor.visit(property);

        property = factory.boolProperty("Enable Breakpoint", true, false);
        property.addChangeListener(getDataAccess());
        visitor.visit(property);

        // The breakpoint value defaults to 0 and is bounded by the int range, even though it is
        // stored as a double.
        property = factory.doubleProperty("Breakpoint Value", 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
        property.addChangeListener(getDataAccess());
        visitor.visit(property);
    }

    /**
     * Every attached property triggers a full reload of all cached settings.
     */
    @Override
    protected void attach(Property property) {
        loadSettings();
    }

    /**
     * The layer equals the configured line width, so wider outlines report a higher layer number.
     */
    @Override
    public int getLayer() {
        PropertyContainer model = this.attributes.getModel();
        return ((Integer) model.getProperty("Line Width").getValue())
                .intValue();
    }

    /**
     * Only a hit on the outline path counts; a point inside the filled area with no outline under
     * it returns null.
     */
    @Override
    public Object getValueAt(int x, int y) {
        if (!hitsPath(x, y, linePath)) {
            return null;
        }
        return getNearestValue(x);
    }

    /**
     * The clone shares the name and data source and copies only the property kind; other attribute
     * values are whatever the new renderer loads.
     */
    @Override
    public Object clone() {
        AreaRenderer clonedPlot = new AreaRenderer(name, dataSource);
        clonedPlot.getAttributes().setPropertyKind(getAttributes().getPropertyKind());
        return clonedPlot;
    }

}
