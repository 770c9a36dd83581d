/*
 * Draws a speed resistance arc tool: a trend line between a start and a stop point, three
 * half-circle arcs centred on the stop point whose radii are percentages of the line's length, and
 * two value labels at the line's ends. While getMode() returns 2, the mouse handlers place the two
 * points in turn; updatePointLayout then copies the points onto the trend line, rebuilds the arcs
 * and moves the labels. The Out Price and In Price properties mirror the Y values of the start and
 * stop points in both directions, and the updatingPrices flag stops the write-back while
 * syncPricesWithPoints copies points into properties. Colour, weight and style edits on the tool
 * are forwarded to the matching primitive's own properties.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FallbackFont;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ArcShape;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

public class SpeedResistanceArc extends MultiPointTool
{
    /**
     * Set by the first drag start in placement mode, which puts both points at the pointer; while
     * it is true and stopPlaced is false, moves and drags make the stop point follow the pointer.
     */
    private boolean startPlaced;
    /**
     * Set once the stop point is fixed, by a second drag start or by a drag end away from the
     * start point; after that the placement branches no longer move the stop point.
     */
    private boolean stopPlaced;
    /**
     * True only inside syncPricesWithPoints; onPropertyChanged checks it so that copying point Y
     * values into Out Price and In Price does not push the same values back onto the points and
     * relayout.
     */
    private boolean updatingPrices = false;

    public SpeedResistanceArc(String symbol, ChartContainer owner)
    {
        super(symbol, owner);
    }

    /**
     * Registers the trend line's colour (default white), weight (1 to 5, default 1) and style (one
     * of two choices, default "Continuous") with the visitor, each listening through the shared
     * property handler.
     */
    private void addTrendLineProperties(PropertyVisitor visitor, String colorName, String weightName, String styleName)
    {
        PropertyListener handler = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        Property color = factory.colorProperty(colorName, Color.WHITE);
        color.addChangeListener(handler);
        visitor.visit(color);

        Property weight = factory.intProperty(weightName, 1, 1, 5);
        weight.addChangeListener(handler);
        visitor.visit(weight);

        Vector styles = new Vector(2);
        styles.addElement(Messages.getMessage("Charts", "Continuous"));
        styles.addElement(Messages.getMessage("Charts", "Interrupted"));
        Property style = factory.stringProperty(styleName, "Continuous", styles.elements());
        style.addChangeListener(handler);
        visitor.visit(style);
    }

    /**
     * Same set as the trend line plus a percent property bounded 0 to 100, which updateArc reads
     * to scale the arc radius; the two style choices here are plain strings rather than looked up
     * through Messages.
     */
    private void addArcProperties(PropertyVisitor visitor, String colorName, String weightName, String styleName, String percentName, double defaultPercent)
    {
        PropertyListener handler = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        Property color = factory.colorProperty(colorName, Color.WHITE);
        color.addChangeListener(handler);
        visitor.visit(color);

        Property weight = factory.intProperty(weightName, 1, 1, 5);
        weight.addChangeListener(handler);
        visitor.visit(weight);

        Vector styles = new Vector(2);
        styles.addElement("Continuous");
        styles.addElement("Interrupted");
        Property style = factory.stringProperty(styleName, "Continuous", styles.elements());
        style.addChangeListener(handler);
        visitor.visit(style);

        Property percent = factory.doubleProperty(percentName, defaultPercent, 0.0, 100.0);
        percent.addChangeListener(handler);
        visitor.visit(percent);
    }

    /**
     * Adds properties after the base class ones, in the order trend line, the three arcs (default
     * percents 33.33, 66.66 and 100), Out Price, In Price. These names are the exact keys matched
     * by string in onPropertyChanged, applyColor, getArcForProperty and the is...Property helpers,
     * so a rename must be made in all of them.
     */
    @Override
    protected void visitProperties(PropertyVisitor visitor)
    {
        super.visitProperties(visitor);
        addTrendLineProperties(visitor, "Trend Line Color", "Trend Line Weight", "Trend Line Style");
        addArcProperties(visitor, "One Third Color", "One Third Weight", "One Third Style", "One Third Percent", 33.33);
        addArcProperties(visitor, "Two Thirds Color", "Two Thirds Weight", "Two Thirds Style", "Two Thirds Percent", 66.66);
        addArcProperties(visitor, "Three Thirds Color", "Three Thirds Weight", "Three Thirds Style", "Three Thirds Percent", 100.0);

        PropertyListener handler = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Both prices take the chart scale's unit and unit size and start at 0.0 until
        // syncPricesWithPoints copies the point Y values in.
        Property outPrice = factory.priceProperty("Out Price", getScale().getUnit(), getScale().getUnitSize(), 0.0);
        outPrice.addChangeListener(handler);
        visitor.visit(outPrice);

        Property inPrice = factory.priceProperty("In Price", getScale().getUnit(), getScale().getUnitSize(), 0.0);
        inPrice.addChangeListener(handler);
        visitor.visit(inPrice);
    }

    /**
     * Picks colours from how bright the given colour is: a bright one gives white for every part,
     * otherwise the trend line becomes red and all three arcs share one adjusted blue.
     */
    @Override
    protected void applyColor(PropertyContainer props, Color trendColor)
    {
        Color trend = Color.WHITE;
        Color arc = Color.WHITE;

        if (!ColorUtil.isBright(trendColor))
        {
            Color arcDefault = ColorUtil.chooseAdjustedColor(Color.BLUE);
            trend = Color.RED;
            arc = arcDefault;
        }

        props.getProperty("Trend Line Color").setValue(trend);
        props.getProperty("One Third Color").setValue(arc);
        props.getProperty("Two Thirds Color").setValue(arc);
        props.getProperty("Three Thirds Color").setValue(arc);
    }

    /**
     * These four checks match the exact names from visitProperties; onPropertyChanged uses them to
     * decide which changes are forwarded to primitives and which go to the base class.
     */
    private boolean isPercentProperty(String name)
    {
        return name.equals("One Third Percent")
            || name.equals("Two Thirds Percent")
            || name.equals("Three Thirds Percent");
    }

    private boolean isColorProperty(String name)
    {
        return name.equals("Trend Line Color")
            || name.equals("One Third Color")
            || name.equals("Two Thirds Color")
            || name.equals("Three Thirds Color");
    }

    private boolean isStyleProperty(String name)
    {
        return name.equals("Trend Line Style")
            || name.equals("One Third Style")
            || name.equals("Two Thirds Style")
            || name.equals("Three Thirds Style");
    }

    private boolean isWeightProperty(String name)
    {
        return name.equals("Trend Line Weight")
            || name.equals("One Third Weight")
            || name.equals("Two Thirds Weight")
            || name.equals("Three Thirds Weight");
    }

    /**
     * Maps a tool property name to the primitive it styles, or null when it belongs to none;
     * percent names are mapped too, though only colour, style and weight names reach this call
     * from onPropertyChanged.
     */
    private ChartElement getArcForProperty(String name)
    {
        if (name.equals("Trend Line Color") || name.equals("Trend Line Style") || name.equals("Trend Line Weight"))
        {
            return getPrimitive("Trend Line");
        }
        if (name.equals("One Third Color") || name.equals("One Third Percent") || name.equals("One Third Style") || name.equals("One Third Weight"))
        {
            return getPrimitive("One Third Arc");
        }
        if (name.equals("Two Thirds Color") || name.equals("Two Thirds Percent") || name.equals("Two Thirds Style") || name.equals("Two Thirds Weight"))
        {
            return getPrimitive("Two Thirds Arc");
        }
        if (name.equals("Three Thirds Color") || name.equals("Three Thirds Percent") || name.equals("Three Thirds Style") || name.equals("Three Thirds Weight"))
        {
            return getPrimitive("Three Thirds Arc");
        }
        return null;
    }

    /**
     * Translates a tool property name to the key the target primitive uses for the same setting,
     * e.g. "Two Thirds Weight" becomes "Arc Weight" and "Trend Line Color" becomes "Line Color";
     * percent and price names give null.
     */
    private String getArcPropertyName(String name)
    {
        if (name.equals("Trend Line Color"))
        {
            return "Line Color";
        }
        if (name.equals("Trend Line Style"))
        {
            return "Line Style";
        }
        if (name.equals("Trend Line Weight"))
        {
            return "Line Weight";
        }
        if (name.equals("One Third Color") || name.equals("Two Thirds Color") || name.equals("Three Thirds Color"))
        {
            return "Arc Color";
        }
        if (name.equals("One Third Style") || name.equals("Two Thirds Style") || name.equals("Three Thirds Style"))
        {
            return "Arc Style";
        }
        if (name.equals("One Third Weight") || name.equals("Two Thirds Weight") || name.equals("Three Thirds Weight"))
        {
            return "Arc Weight";
        }
        return null;
    }

    /**
     * Price edits move a point: Out Price sets the start point's Y and In Price the stop point's
     * Y, then the line, arcs and labels are rebuilt. Percent edits only invalidate bounds, since
     * the radii are recomputed on the next layout. Colour, style and weight edits are copied onto
     * the matching primitive and stop there; every other property, prices and percents included,
     * also goes on to the base class.
     */
    @Override
    protected void onPropertyChanged(Property property)
    {
        String name = property.getName();

        // Skipped while syncPricesWithPoints is running, so a price just copied from a point does
        // not move that point again.
        if (!updatingPrices && name.equals("Out Price"))
        {
            Property outProp = getProperties().getProperty("Out Price");
            Double prc = (Double)outProp.getValue();
            SensitivePoint point1 = getPoint("Start Point");
            point1.setY(prc.doubleValue());
            updatePointLayout();
            invalidateBounds();
        }
        else if (!updatingPrices && name.equals("In Price"))
        {
            Property inProp = getProperties().getProperty("In Price");
            Double prc = (Double)inProp.getValue();
            SensitivePoint point2 = getPoint("Stop Point");
            point2.setY(prc.doubleValue());
            updatePointLayout();
            invalidateBounds();
        }
        else if (isPercentProperty(name))
        {
            invalidateBounds();
        }

        if (isColorProperty(name) || isStyleProperty(name) || isWeightProperty(name))
        {
            ChartElement arc = getArcForProperty(name);
            if (arc != null)
            {
                String propName = getArcPropertyName(name);
                if (propName != null)
                {
                    Property arcProperty = arc.getProperties().getProperty(propName);
                    arcProperty.setValue(property.getValue());
                }
            }

            // The two labels follow the trend line's colour and weight through applyTextProperty.
            if (name.equals("Trend Line Color") || name.equals("Trend Line Weight") || name.equals("Trend Line Style"))
            {
                applyTextProperty(property, "Trend Line Out Text", "Trend Line Color", "Trend Line Weight", "Trend Line Style");
                applyTextProperty(property, "Trend Line In Text", "Trend Line Color", "Trend Line Weight", "Trend Line Style");
            }
        }
        else
        {
            super.onPropertyChanged(property);
        }
    }

    /**
     * Keeps the current Out Price and In Price across the base class apply: both are read first,
     * the incoming container is applied, then both are written back, so the prices the tool had
     * before the call are the ones it has after.
     */
    @Override
    public void applyProperties(PropertyContainer props)
    {
        Property outProp = getProperties().getProperty("Out Price");
        Object out = outProp.getValue();
        Property inProp = getProperties().getProperty("In Price");
        Object in = inProp.getValue();
        super.applyProperties(props);
        getProperties().getProperty("Out Price").setValue(out);
        getProperties().getProperty("In Price").setValue(in);
    }

    /**
     * These point names are the keys getPoint uses everywhere else in this class; both points take
     * the tool's stick and value modes.
     */
    @Override
    protected void createPoints()
    {
        addPoint((SensitivePoint)new HandledPoint(this, "Start Point", getStickMode(), getValueMode()));
        addPoint((SensitivePoint)new HandledPoint(this, "Stop Point", getStickMode(), getValueMode()));
    }

    /**
     * The primitive names here are the keys looked up by getPrimitive in the layout, arc and label
     * code.
     */
    @Override
    protected void createPrimitives()
    {
        addPrimitive(new LineShape(this, "Trend Line", getStickMode(), getValueMode()));
        addPrimitive(new ArcShape(this, "One Third Arc", getStickMode(), getValueMode()));
        addPrimitive(new ArcShape(this, "Two Thirds Arc", getStickMode(), getValueMode()));
        addPrimitive(new ArcShape(this, "Three Thirds Arc", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Trend Line Out Text", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Trend Line In Text", getStickMode(), getValueMode()));
    }

    /**
     * After the base bounds update, copies point Y values into the price properties and then
     * rebuilds the line, arcs and labels from the points.
     */
    @Override
    public void updateBounds(Graphics g)
    {
        super.updateBounds(g);
        syncPricesWithPoints();
        updatePointLayout();
    }

    /**
     * Runs the opposite way to updatePointLayout: the trend line's ends are taken as given,
     * written back onto the start and stop points, and the prices are refreshed from them.
     */
    @Override
    public void updatePrimitiveLayout()
    {
        LineShape line1 = (LineShape)getPrimitive("Trend Line");
        SensitivePoint point1 = getPoint("Start Point");
        point1.setX(toRatioX(line1.getStartX(), line1.getStartXRatio()));
        point1.setY(toRatioY(line1.getStartY(), line1.getStartYRatio()));
        SensitivePoint point2 = getPoint("Stop Point");
        point2.setX(toRatioX(line1.getEndX(), line1.getEndXRatio()));
        point2.setY(toRatioY(line1.getEndY(), line1.getEndYRatio()));
        syncPricesWithPoints();
    }

    /**
     * Points are the source here: the line ends are set from them first, because the arcs and
     * labels both read the line and would otherwise use its old ends.
     */
    @Override
    public void updatePointLayout()
    {
        SensitivePoint point1 = getPoint("Start Point");
        SensitivePoint point2 = getPoint("Stop Point");
        LineShape line1 = (LineShape)getPrimitive("Trend Line");
        line1.setStartX(toRatioX(point1.getX(), point1.getXRatio()));
        line1.setStartY(toRatioY(point1.getY(), point1.getYRatio()));
        line1.setEndX(toRatioX(point2.getX(), point2.getXRatio()));
        line1.setEndY(toRatioY(point2.getY(), point2.getYRatio()));
        ensurePointIndex();
        updateTextPositions();
    }

    /**
     * Rebuilds the three arcs from the trend line's current ends; all three share the stop point
     * as centre and the full line length as the base radius.
     */
    private void ensurePointIndex()
    {
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates coord = getScale();
        LineShape line = (LineShape)getPrimitive("Trend Line");

        double startX1 = toRatioX(line.getStartX(), line.getStartXRatio());
        double startY1 = toRatioY(line.getStartY(), line.getStartYRatio());
        double endX1 = toRatioX(line.getEndX(), line.getEndXRatio());
        double endY1 = toRatioY(line.getEndY(), line.getEndYRatio());

        double startX = coord.toScaledValue(stickMode, startX1);
        double startY = coord.toPercent(valueMode, startY1);
        double endX = coord.toScaledValue(stickMode, endX1);
        double endY = coord.toPercent(valueMode, endY1);

        // arcs are centred on the stop point; their radius is a share of the trend line's screen length
        double distance = Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY));

        // Example: ends 30 apart on x and 40 on y give a distance of 50, so with the default
        // percents the radii are about 16.67, 33.33 and 50.
        updateArc(endX, endY, distance, "One Third Arc", "One Third Percent");
        updateArc(endX, endY, distance, "Two Thirds Arc", "Two Thirds Percent");
        updateArc(endX, endY, distance, "Three Thirds Arc", "Three Thirds Percent");
    }

    /**
     * Scales the base radius by the arc's percent property and sets a 180-degree sweep around the
     * given centre; the centre is passed through toScaledValue and toPercent once more before use.
     */
    private void updateArc(double startX, double startY, double radius, String primitiveId, String percentProp)
    {
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates coord = getScale();
        Property percent = getProperties().getProperty(percentProp);
        double r = radius * ((Double)percent.getValue()).doubleValue() / 100.0;

        double x = coord.toScaledValue(stickMode, startX);
        double y = coord.toPercent(valueMode, startY);

        ArcShape arc = (ArcShape)getPrimitive(primitiveId);
        Double in = (Double)getProperties().getProperty("In Price").getValue();
        Double out = (Double)getProperties().getProperty("Out Price").getValue();

        // The start angle of the 180-degree arc flips with the sign of In minus Out. When the two
        // prices are equal, the second branch runs.
        if (in.doubleValue() > out.doubleValue())
        {
            arc.setGeometry(x, y, r, 180.0, 180.0);
        }
        else
        {
            arc.setGeometry(x, y, r, 0.0, 180.0);
        }
    }

    /**
     * Snaps y to the grid, converts the pixel position into point coordinates and moves the point
     * only when either value differs, so repeated events at the same spot skip the relayout.
     */
    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y)
    {
        y = snapToGrid(y);
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates coord = getScale();

        double newX = coord.toScaledValue(stickMode, x);
        double newY = coord.toPercent(valueMode, y);

        if ((Double.compare(newX, point.getX()) != 0) || (Double.compare(newY, point.getY()) != 0))
        {
            point.setX(newX);
            point.setY(newY);
            updatePointLayout();
        }
    }

    /**
     * Drives placement while getMode() returns 2; in any other mode the base class handles the
     * press. The first press puts both points at the pointer so the line starts with zero length;
     * the next one fixes the stop point, switches the mode to 1 and restores the default cursor.
     */
    @Override
    public boolean handleMouseDragStart(int x, int y)
    {
        if (getMode() != 2)
        {
            return super.handleMouseDragStart(x, y);
        }
        y = snapToGrid(y);
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates coord = getScale();

        double newX = coord.toScaledValue(stickMode, x);
        double newY = coord.toPercent(valueMode, y);

        if (!startPlaced)
        {
            SensitivePoint p1 = getPoint("Start Point");
            SensitivePoint p2 = getPoint("Stop Point");
            p1.setX(newX);
            p1.setY(newY);
            p2.setX(newX);
            p2.setY(newY);
            updatePointLayout();
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            startPlaced = true;
        }
        else if (!stopPlaced)
        {
            SensitivePoint gp = getPoint("Stop Point");
            beginPointDrag(gp, x, y);
            invalidateBounds();
            setMode((byte)1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            stopPlaced = true;
        }
        return true;
    }

    /**
     * During placement, after the start point is set and before the stop point is fixed, drags
     * pull the stop point along so the line and arcs follow the pointer.
     */
    @Override
    public boolean handleMouseDragMove(int x, int y)
    {
        if (getMode() != 2)
        {
            return super.handleMouseDragMove(x, y);
        }

        if (startPlaced && !stopPlaced)
        {
            SensitivePoint gp = getPoint("Stop Point");
            beginPointDrag(gp, x, y);
            invalidateBounds();
        }
        return true;
    }

    /**
     * Same following as handleMouseDragMove for plain moves, so the stop point tracks the pointer
     * between the two presses without a button held.
     */
    @Override
    public boolean handleMouseMoved(int x, int y)
    {
        if (getMode() != 2)
        {
            return super.handleMouseMoved(x, y);
        }

        if (startPlaced && !stopPlaced)
        {
            SensitivePoint gp = getPoint("Stop Point");
            beginPointDrag(gp, x, y);
            invalidateBounds();
        }
        return true;
    }

    /**
     * Ends placement on release unless the release lands close to the start point; unlike the
     * other handlers, y is not snapped here.
     */
    @Override
    public boolean handleMouseDragEnd(int x, int y)
    {
        if (getMode() != 2)
        {
            return super.handleMouseDragEnd(x, y);
        }
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates coord = getScale();

        double newX = coord.toScaledValue(stickMode, x);
        double newY = coord.toPercent(valueMode, y);

        SensitivePoint startPoint = getPoint("Start Point");
        SensitivePoint stopPoint = getPoint("Stop Point");

        // A release within 5 units of the start point on both axes counts as a click and leaves
        // the stop point unplaced, so the next press places it. For example, start (100, 50) and
        // release (103, 52) differ by 3 and 2, both under 5, so the method returns here.
        if ((Math.abs(startPoint.getX() - newX) < 5) && (Math.abs(startPoint.getY() - newY) < 5))
        {
            return true;
        }

        if (!stopPlaced)
        {
            beginPointDrag(stopPoint, x, y);
            invalidateBounds();
            setMode((byte)1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            stopPlaced = true;
        }
        return true;
    }

    /**
     * Opens a dialog titled from the Charts messages over this tool's own property container.
     */
    @Override
    public PrimitivePropertiesDialog createEditor()
    {
        return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "Speed Resistance Arc Properties"), getProperties());
    }

    /**
     * A new point first refreshes the prices from the points, then rebuilds the line, arcs and
     * labels and marks the bounds for recalculation.
     */
    @Override
    public void onPointAdded(HandledPoint newPoint)
    {
        syncPricesWithPoints();
        updatePointLayout();
        invalidateBounds();
    }

    @Override
    public void onPointRemoved(HandledPoint point)
    {
    }

    /**
     * Copies the start point's Y into Out Price and the stop point's Y into In Price, writing only
     * values that differ by Double.compare; the flag is raised around both writes so
     * onPropertyChanged skips the price-to-point path.
     */
    private void syncPricesWithPoints()
    {
        updatingPrices = true;

        SensitivePoint startPoint = getPoint("Start Point");
        SensitivePoint stopPoint = getPoint("Stop Point");
        Property outPriceProp = getProperties().getProperty("Out Price");
        Property inPriceProp = getProperties().getProperty("In Price");

        Double out = (Double)outPriceProp.getValue();
        Double in = (Double)inPriceProp.getValue();

        double startY = startPoint.getY();
        double stopY = stopPoint.getY();

        if (Double.compare(out.doubleValue(), startY) != 0)
        {
            outPriceProp.setValue(new Double(startY));
        }
        if (Double.compare(in.doubleValue(), stopY) != 0)
        {
            inPriceProp.setValue(new Double(stopY));
        }

        updatingPrices = false;
    }

    /**
     * Refreshes both labels from the trend line; updatePointLayout calls it last so the labels
     * read the line ends just set.
     */
    private void updateTextPositions()
    {
        updateTextPosition("Trend Line", "Trend Line Out Text");
        updateTextPosition("Trend Line", "Trend Line In Text");
    }

    /**
     * Places one label near an end of the line, offset by the formatted text's pixel size so it
     * sits beside the end rather than on it. Any error is caught and passed to ErrorReporter
     * instead of reaching the layout caller.
     */
    private void updateTextPosition(String lineId, String textId)
    {
        try
        {
            LineShape line = (LineShape)getPrimitive(lineId);
            TextLabel text = (TextLabel)getPrimitive(textId);

            double startX1 = toRatioX(line.getStartX(), line.getStartXRatio());
            double startY1 = toRatioY(line.getStartY(), line.getStartYRatio());
            double endX1 = toRatioX(line.getEndX(), line.getEndXRatio());
            double endY1 = toRatioY(line.getEndY(), line.getEndYRatio());

            String stickMode = getStickMode();
            String valueMode = getValueMode();
            Coordinates coord = getScale();

            Font font = getFont();
            // Without a font the offsets fall back to 3 by 3; with one, the width is that of the
            // formatted start Y value and the height is the font's line height, used for both
            // labels.
            int textWidth = 3;
            int textHeight = 3;
                if (font != null)
                {
                    FontMetrics metrics = FallbackFont.getMetrics(getFont());
                    textWidth = metrics.stringWidth(coord.format(line.getStartY()));
                    textHeight = metrics.getHeight();
                }

            // The In label shows the start value at the start end; it shifts left by the text
            // width unless the start lies right of the end, and its y is 5 less than the start's
            // when startY1 exceeds endY1, one text height more otherwise.
            if (text.getKey().equals("Trend Line In Text"))
            {
                double newTextStartX;
                double newTextEndX;

                if (startX1 > endX1)
                {
                    newTextStartX = coord.toScaledValue(stickMode, startX1);
                }
                else
                {
                    newTextStartX = coord.toScaledValue(stickMode, startX1) - textWidth;
                }

                if (startY1 > endY1)
                {
                    newTextEndX = coord.toPercent(valueMode, startY1) - 5;
                }
                else
                {
                    newTextEndX = coord.toPercent(valueMode, startY1) + textHeight;
                }

                double newTextStartX1 = coord.toScaledValue(stickMode, newTextStartX);
                double newTextEndX1 = coord.toPercent(valueMode, newTextEndX);

                text.setText(coord.format(startY1));
                text.setX(newTextStartX1);
                text.setY(newTextEndX1);
            }
            else if (text.getKey().equals("Trend Line Out Text"))
            {
                double newTextStartX;

                if (startY1 > endY1)
                {
                    newTextStartX = coord.toPercent(valueMode, endY1) + textHeight;
                }
                else
                {
                    newTextStartX = coord.toPercent(valueMode, endY1) - 5;
                }

                double newTextStartX1 = coord.toPercent(valueMode, newTextStartX);

                text.setText(coord.format(endY1));
                text.setX(endX1);
                text.setY(newTextStartX1);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Update text position");
        }
    }

    /**
     * Copies a trend line colour to the label's "Text Color" and turns a weight above 1 into bold,
     * so weight 1 gives plain text and 2 to 5 give bold; any other property name leaves the label
     * unchanged.
     */
    private void applyTextProperty(Property property, String textId, String colorProp, String weightProp, String styleProp)
    {
        String name = property.getName();
        
        if (name.equals(colorProp))
        {
            Property textProp = ((TextLabel)getPrimitive(textId)).getProperties().getProperty("Text Color");
            textProp.setValue(property.getValue());
        }
        else if (name.equals(weightProp))
        {
            boolean weight = false;
            if (((Integer)property.getValue()).intValue() > 1)
            {
                weight = true;
            }
            ((TextLabel)getPrimitive(textId)).setBold(weight);
        }
    }

    /**
     * Does nothing; this tool's layout is rebuilt through updateBounds, updatePointLayout and
     * updatePrimitiveLayout.
     */
    @Override
    public void refreshLayout()
    {
    }

    @Override
    public boolean isInteractive()
    {
        return false;
    }

    /**
     * Selection changes are ignored and not passed to the base class.
     */
    @Override
    public void setSelected(boolean selected)
    {
    }

    @Override
    public void resetHover()
    {
    }

    /**
     * Ignored, so this entry never moves the tool; points move through the mouse handlers, the
     * price properties and updatePrimitiveLayout instead.
     */
    @Override
    public void dragTo(int x, double y, double w)
    {
    }

    /**
     * Draws nothing and does not call the base class.
     */
    @Override
    public void render(TooltipSettings props, CharMapper dataSource)
    {
    }
}
