package CVS.chart.gann;

import CVS.ComponentsV2.FallbackFont;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.FibArcSettingsPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ArcShape;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.util.Vector;

/**
 * This class implements Fibonacci arcs.
 */
public class FibonacciArc extends MultiPointTool {
    // True while prices are being synced with the anchor points.
    private boolean updating = false;

    // True if first point is placed by user.
    private boolean firstPointPlaced;

    // True if second point is placed by user.
    private boolean secondPointPlaced;

    /**
     * Constructs <code>FibonacciArc</code> primitive.
     *
     * @param name    the name of this <code>FibonacciArc</code> primitive.
     * @param chart   the chart of this <code>FibonacciArc</code> primitive.
     */
    public FibonacciArc(String name, ChartContainer chart) {
        super(name, chart);
    }

    /**
     * Adds common line properties to the given visitor.
     * @param visitor    the element to add properties to.
     * @param lc         the name of the line color property.
     * @param lw         the name of the line weight property.
     * @param ls         the name of the line style property.
     */
    private void addLineProperties(PropertyVisitor visitor, String lc, String lw,
                                   String ls) {
        PropertyListener listener =
                getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Add line properties.
        Property lcProperty = factory.colorProperty(lc, Color.WHITE);
        lcProperty.addChangeListener(listener);
        visitor.visit(lcProperty);

        // The weight is limited to the range 1 to 5 and starts at 1.
        Property lwProperty = factory.intProperty(lw, 1, 1, 5);
        lwProperty.addChangeListener(listener);
        visitor.visit(lwProperty);

        Vector lsValues = new Vector(2);
        lsValues.addElement(Messages.getMessage("Charts", "Continuous"));
        lsValues.addElement(Messages.getMessage("Charts", "Interrupted"));

        Property lsProperty = factory.stringProperty(ls,
                "Continuous", lsValues.elements());
        lsProperty.addChangeListener(listener);
        visitor.visit(lsProperty);
    }

    /**
     * Adds properties for arc object to the given visitor.
     *
     * @param visitor    the object to add properties to.
     * @param ac         the name of the arc color property.
     * @param aw         the name of the arc weight property.
     * @param as         the name of the arc style property.
     * @param ap         the name of the property of arc extent expressed in percentage.
     * @param defaultPercent   the percent of line between end points that is covered by arc by default.
     */
     private void addArcProperties(PropertyVisitor visitor, String ac, String aw, String as,
                                   String ap, double defaultPercent) {
        PropertyListener listener =
                getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Add arc properties.
        Property acProperty = factory.colorProperty(ac, Color.WHITE);
        acProperty.addChangeListener(listener);
        visitor.visit(acProperty);

        Property awProperty = factory.intProperty(aw, 1, 1, 5);
        awProperty.addChangeListener(listener);
        visitor.visit(awProperty);

        Vector asValues = new Vector(2);
        asValues.addElement(Messages.getMessage("Charts", "Continuous"));
        asValues.addElement(Messages.getMessage("Charts", "Interrupted"));
        Property asProperty = factory.stringProperty(as,
                "Continuous", asValues.elements());
        asProperty.addChangeListener(listener);
        visitor.visit(asProperty);

        // The percent is limited to the range 0 to 1000 of the trend line length.
        Property apProperty = factory.doubleProperty(ap, defaultPercent, 0, 1000);
        apProperty.addChangeListener(listener);
        visitor.visit(apProperty);
    }

    /**
     * Adds properties to the given visitor.
     * @param visitor    Object to add properties to.
     */
    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);

        // Add properties for Fibonacci line.
        addLineProperties(visitor, "Trend Line Color",  "Trend Line Weight", "Trend Line Style");

        // Add properties for Fibonacci arcs.
        addArcProperties(visitor, "Middle Arc Color",  "Middle Arc Weight",
                "Middle Arc Style", "Middle Arc Percent", 50.0);
        addArcProperties(visitor, "First Half First Arc Color",  "First Half First Arc Weight",
                "First Half First Arc Style", "First Half First Arc Percent", 23.6);
        addArcProperties(visitor, "First Half Second Arc Color",  "First Half Second Arc Weight",
                "First Half Second Arc Style", "First Half Second Arc Percent", 38.2);
        addArcProperties(visitor, "Second Half First Arc Color",  "Second Half First Arc Weight",
                "Second Half First Arc Style", "Second Half First Arc Percent", 61.8);
        addArcProperties(visitor, "Second Half Second Arc Color",  "Second Half Second Arc Weight",
                "Second Half Second Arc Style", "Second Half Second Arc Percent", 76.4);

        PropertyListener listener =
                getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Add special properties.
        Property outPrice = factory.priceProperty("Out Price",
                getScale().getUnit(), getScale().getUnitSize(),
                0.0);
        outPrice.addChangeListener(listener);
        visitor.visit(outPrice);

        Property inPrice = factory.priceProperty("In Price",
                getScale().getUnit(), getScale().getUnitSize(),
                0.0);
        inPrice.addChangeListener(listener);
        visitor.visit(inPrice);
    }

    /**
     * Applies color to all properties of this element.<p>
     *
     * This method is used in automatic color scheme mode.
     *
     * @param properties the properties to be updated.
     * @param color      the element color.
     */
    @Override
    protected void applyColor(PropertyContainer properties, Color color) {
        Color lc = Color.WHITE;
        Color ac1 = Color.WHITE;
        Color ac2 = Color.WHITE;
        Color ac3 = Color.WHITE;
        Color ac4 = Color.WHITE;
        Color ac5 = Color.WHITE;

        // For a light element color, the line and all arcs stay white. Otherwise the line turns
        // red and every arc gets the contrast color of blue.
        if (!ColorUtil.isBright(color)) {
            Color base = ColorUtil.chooseAdjustedColor(Color.BLUE);
            lc = Color.RED;
            ac1 = ac2 = ac3 = ac4 = ac5 = base;
        }

        properties.getProperty("Trend Line Color").setValue(lc);

        properties.getProperty("Middle Arc Color").setValue(ac1);
        properties.getProperty("First Half First Arc Color").setValue(ac2);
        properties.getProperty("First Half Second Arc Color").setValue(ac3);
        properties.getProperty("Second Half First Arc Color").setValue(ac4);
        properties.getProperty("Second Half Second Arc Color").setValue(ac5);
    }

    /**
     * Checks if it is percent property.
     * @param name     name of property
     * @return <code>true</code> if it is percent property.
     */
    private boolean isPercentProperty(String name) {
        if (name.equals("Middle Arc Percent") ||
                name.equals("First Half First Arc Percent") ||
                name.equals("First Half Second Arc Percent") ||
                name.equals("Second Half First Arc Percent") ||
                name.equals("Second Half Second Arc Percent")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is color property.
     * @param name     name of property
     * @return <code>true</code> if it is color property.
     */
    private boolean isColorProperty(String name) {
        if (name.equals("Trend Line Color") ||
                name.equals("Middle Arc Color") ||
                name.equals("First Half First Arc Color") ||
                name.equals("First Half Second Arc Color") ||
                name.equals("Second Half First Arc Color") ||
                name.equals("Second Half Second Arc Color")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is style property.
     * @param name     name of property
     * @return <code>true</code> if it is style property.
     */
    private boolean isStyleProperty(String name) {
        if (name.equals("Trend Line Style") ||
                name.equals("Middle Arc Style") ||
                name.equals("First Half First Arc Style") ||
                name.equals("First Half Second Arc Style") ||
                name.equals("Second Half First Arc Style") ||
                name.equals("Second Half Second Arc Style")) {
            return true;
        }
        return false;
    }

    /**
     * Checks if it is weight property.
     * @param name     name of property
     * @return <code>true</code> if it is weight property.
     */
    private boolean isWeightProperty(String name) {
        if (name.equals("Trend Line Weight") ||
                name.equals("Middle Arc Weight") ||
                name.equals("First Half First Arc Weight") ||
                name.equals("First Half Second Arc Weight") ||
                name.equals("Second Half First Arc Weight") ||
                name.equals("Second Half Second Arc Weight")) {
            return true;
        }
        return false;
    }

    /**
     * Returns arc corresponding to a property.
     * @param name      name of a property.
     * @return arc corresponding to a property name.
     */
    private ChartElement getArcForProperty(String name) {
        if (name.equals("Trend Line Color") ||
                name.equals("Trend Line Style") ||
                name.equals("Trend Line Weight")) {
            return getPrimitive("Trend Line");
        }
        if (name.equals("Middle Arc Color") ||
                name.equals("Middle Arc Percent") ||
                name.equals("Middle Arc Style") ||
                name.equals("Middle Arc Weight")) {
            return getPrimitive("Middle Arc");
        }
        if (name.equals("First Half First Arc Color") ||
                name.equals("First Half First Arc Percent") ||
                name.equals("First Half First Arc Style") ||
                name.equals("First Half First Arc Weight")) {
            return getPrimitive("First Half First Arc");
        }
        if (name.equals("First Half Second Arc Color") ||
                name.equals("First Half Second Arc Percent") ||
                name.equals("First Half Second Arc Style") ||
                name.equals("First Half Second Arc Weight")) {
            return getPrimitive("First Half Second Arc");
        }
        if (name.equals("Second Half First Arc Color") ||
                name.equals("Second Half First Arc Percent") ||
                name.equals("Second Half First Arc Style") ||
                name.equals("Second Half First Arc Weight")) {
            return getPrimitive("Second Half First Arc");
        }
        if (name.equals("Second Half Second Arc Color") ||
                name.equals("Second Half Second Arc Percent") ||
                name.equals("Second Half Second Arc Style") ||
                name.equals("Second Half Second Arc Weight")) {
            return getPrimitive("Second Half Second Arc");
        }
        return null;
    }

    /**
     * Returns suitable name of property corresponding to a property name.
     * @param name      Fibonacci arc property name.
     * @return name of a property.
     */
    private String getArcPropertyLabel(String name) {
        if (name.equals("Trend Line Color")) {
            return "Line Color";
        }
        if (name.equals("Trend Line Style")) {
            return "Line Style";
        }
        if (name.equals("Trend Line Weight")) {
            return "Line Weight";
        }
        if (name.equals("Middle Arc Color") ||
                name.equals("First Half First Arc Color") ||
                name.equals("First Half Second Arc Color") ||
                name.equals("Second Half First Arc Color") ||
                name.equals("Second Half Second Arc Color")) {
            return "Arc Color";
        }
        if (name.equals("Middle Arc Style") ||
                name.equals("First Half First Arc Style") ||
                name.equals("First Half Second Arc Style") ||
                name.equals("Second Half First Arc Style") ||
                name.equals("Second Half Second Arc Style")) {
            return "Arc Style";
        }
        if (name.equals("Middle Arc Weight") ||
                name.equals("First Half First Arc Weight") ||
                name.equals("First Half Second Arc Weight") ||
                name.equals("Second Half First Arc Weight") ||
                name.equals("Second Half Second Arc Weight")) {
            return "Arc Weight";
        }
        return null;
    }

    /**
     * Processes changes in property.
     * @param property     changed property.
     */
    @Override
    protected void onPropertyChanged(Property property) {
        // Update coordinates of first point, when "Out Price" property
        // is changed.
        String name = property.getName();
        // The updating guard keeps this from feeding back while syncPricesWithPoints is writing
        // the prices. The new price moves the Start Point, and then the line, arcs and labels are
        // rebuilt from the points.
        if (!updating && name.equals("Out Price")) {
            getPoint("Start Point").setY(((Double) getProperties().
                    getProperty("Out Price").getValue()).doubleValue());
            updatePointLayout();
            invalidateBounds();

        } else if (!updating && name.equals("In Price")) {
            // Update coordinates of second point, when "In Price"
            // property is changed.
            getPoint("Stop Point").setY(((Double) getProperties().
                    getProperty("In Price").getValue()).doubleValue());
            updatePointLayout();
            invalidateBounds();

        } else if (isPercentProperty(name)) {
            invalidateBounds();
        }

        // Color, style and weight are copied onto the matching child primitive under its generic
        // name ("Arc Color", "Line Weight" and so on). Every other property, including the two
        // prices, also goes to the superclass.
        if (isColorProperty(name) || isStyleProperty(name) || isWeightProperty(name)) {
            ChartElement primitive = getArcForProperty(name);
            if (primitive != null) {
                String pname = getArcPropertyLabel(name);
                if (pname != null) {
                    primitive.getProperties().getProperty(pname).setValue(property.getValue());
                }
            }

            // Update text color, weight and style, if appropriate trend line
            // properties were changed.
            if (name.equals("Trend Line Color") ||
                    name.equals("Trend Line Weight") ||
                    name.equals("Trend Line Style")) {
                applyTextSetting(property,
                        "Trend Line Out Text",
                        "Trend Line Color", "Trend Line Weight",
                        "Trend Line Style");

                applyTextSetting(property,
                        "Trend Line In Text",
                        "Trend Line Color", "Trend Line Weight",
                        "Trend Line Style");
            }
        } else {
            super.onPropertyChanged(property);
        }
    }

    /**
     * Applies properties to this primitive element.
     * @param p      the properties to apply.
     */
    @Override
    public void applyProperties(PropertyContainer p) {
        // The two prices are read before the incoming set is applied and written back afterwards,
        // so applying another property set does not replace the current anchor prices.
        Object outPrice = getProperties().getProperty("Out Price").getValue();
        Object inPrice = getProperties().getProperty("In Price").getValue();
        super.applyProperties(p);
        getProperties().getProperty("Out Price").setValue(outPrice);
        getProperties().getProperty("In Price").setValue(inPrice);
    }

    /**
     * Creates anchor points of this primitive element.
     */
    @Override
    protected void createPoints() {
        addPoint(new HandledPoint(this, "Start Point", getStickMode(), getValueMode()));
        addPoint(new HandledPoint(this, "Stop Point", getStickMode(), getValueMode()));
    }

    /**
     * Creates graphics of this primitive element.
     */
    @Override
    protected void createPrimitives() {
        // Add main line.
        addPrimitive(new LineShape(this, "Trend Line",
                getStickMode(), getValueMode()));

        // Add middle arc.
        addPrimitive(new ArcShape(this, "Middle Arc",
                getStickMode(), getValueMode()));

        // Add first half, first arc of Fibonacci Arc.
        addPrimitive(new ArcShape(this, "First Half First Arc",
                getStickMode(), getValueMode()));

        // Add first half, second arc of Fibonacci Arc.
        addPrimitive(new ArcShape(this, "First Half Second Arc",
                getStickMode(), getValueMode()));

        // Add second half, first arc of Fibonacci Arc.
        addPrimitive(new ArcShape(this, "Second Half First Arc",
                getStickMode(), getValueMode()));

        // Add second half, second arc of Fibonacci Arc.
        addPrimitive(new ArcShape(this, "Second Half Second Arc",
                getStickMode(), getValueMode()));

        // Add text labels.
        addPrimitive(new TextLabel(this, "Trend Line Out Text",
                getStickMode(), getValueMode()));

        addPrimitive(new TextLabel(this, "Trend Line In Text",
                getStickMode(), getValueMode()));
    }

    /**
     * Updates frame, bounds and locations of primitive graphic elements.
     * @param g     the graphics to paint this element.
     */
    @Override
    public void updateBounds(Graphics g) {
        super.updateBounds(g);

        // The prices are synced before the layout is rebuilt, so drawArc compares up-to-date In
        // and Out prices when it picks each arc's direction.
        syncPricesWithPoints();

        updatePointLayout();
    }

    /**
     * Updates locations of anchor points from the trend line.
     */
    @Override
    public void updatePrimitiveLayout() {
        // Update coordinates of anchor points.
        LineShape line = (LineShape) getPrimitive("Trend Line");

        SensitivePoint point = getPoint("Start Point");
        point.setX(toRatioX(line.getStartX(), line.getStartXRatio()));
        point.setY(toRatioY(line.getStartY(), line.getStartYRatio()));

        point = getPoint("Stop Point");
        point.setX(toRatioX(line.getEndX(), line.getEndXRatio()));
        point.setY(toRatioY(line.getEndY(), line.getEndYRatio()));

        // This is the reverse of updatePointLayout: the line drives the points here, and the
        // prices then follow the points.
        syncPricesWithPoints();
    }

    /**
     * Updates locations of primitive graphic elements from the anchor points.
     */
    @Override
    public void updatePointLayout() {
        SensitivePoint point = getPoint("Start Point");
        SensitivePoint endPoint = getPoint("Stop Point");

        LineShape line = (LineShape) getPrimitive("Trend Line");
        line.setStartX(toRatioX(point.getX(), point.getXRatio()));
        line.setStartY(toRatioY(point.getY(), point.getYRatio()));
        line.setEndX(toRatioX(endPoint.getX(), endPoint.getXRatio()));
        line.setEndY(toRatioY(endPoint.getY(), endPoint.getYRatio()));

        ensurePointIndex();

        updateTextPositions();
    }

    /**
     * Recomputes all arcs around the end of the trend line, using the
     * trend line length in pixels.
     */
    private void ensurePointIndex() {
        // get value and time modes
        String sm = getStickMode();
        String vm = getValueMode();
        
        Coordinates scale = getScale();

        LineShape line = (LineShape) getPrimitive("Trend Line");

        double x0p0 = toRatioX(line.getStartX(), line.getStartXRatio());
        double y0p0 = toRatioY(line.getStartY(), line.getStartYRatio());
        double x0p1 = toRatioX(line.getEndX(), line.getEndXRatio());
        double y0p1 = toRatioY(line.getEndY(), line.getEndYRatio());

        double x1 = scale.toPixelX(sm, x0p0);
        double y1 = scale.toPixelY(vm, y0p0);

        double x2 = scale.toPixelX(sm, x0p1);
        double y2 = scale.toPixelY(vm, y0p1);

        // Get trend line length.
        double arcLen = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
                * (y1 - y2));

        // Every arc is centred on the end of the trend line (the Stop Point), not on its start.
        drawArc(x2, y2, arcLen, "Middle Arc", "Middle Arc Percent");
        drawArc(x2, y2, arcLen, "First Half First Arc",
                "First Half First Arc Percent");
        drawArc(x2, y2, arcLen, "First Half Second Arc",
                "First Half Second Arc Percent");
        drawArc(x2, y2, arcLen, "Second Half First Arc",
                "Second Half First Arc Percent");
        drawArc(x2, y2, arcLen, "Second Half Second Arc",
                "Second Half Second Arc Percent");
    }


    /**
     * Sets up a single arc according to its ratio property.
     * @param x2     the x-pixel coordinate of arc center.
     * @param y2     the y-pixel coordinate of arc center.
     * @param arcLen the trend line length in pixels.
     * @param name   the name of arc primitive to update.
     * @param property   the name of arc ratio property.
     */
    private void drawArc(double x2, double y2, double arcLen,
                         String name, String property) {
        // Get arc extent.
        String sm = getStickMode();
        String vm = getValueMode();
        Coordinates scale = getScale();
        double extent;
        // The radius is a share of the trend line's pixel length. For example, a 200 px line with
        // a 38.2 percent property gives a 76.4 px arc. A percent of 0 gives a zero-size arc, and
        // the property allows up to 1000, which is ten times the line length.
        extent = arcLen * (Double) getProperties()
                .getProperty(property)
                .getValue() / 100.0;

        x2 = scale.toScaledValue(sm, x2);
        y2 = scale.toPercent(vm, y2);

        // Update height and width of arc.
        ArcShape arc = (ArcShape) getPrimitive(name);

        // Get values of "In Price" and "Out Price" properties.
        Double inPrice = (Double) getProperties().getProperty("In Price").
                getValue();
        Double outPrice = (Double) getProperties().getProperty("Out Price").
                getValue();

        // Arc opens downwards when the in price is above the out price.
        if (inPrice.doubleValue() > outPrice.doubleValue()) {
            arc.setGeometry(x2, y2, extent, 180.0, 180.0);
        }

        // Arc opens upwards when the out price is at or above the in price.
        if (outPrice.doubleValue() >= inPrice.doubleValue()) {
            arc.setGeometry(x2, y2, extent, 0.0, 180.0);
        }

    }

    /**
     * Moves a single point of this element.
     * @param p the point to move.
     * @param dx the x-pixel location of mouse cursor.
     * @param dy the y-pixel location of mouse cursor.
     */
    @Override
    protected void beginPointDrag(SensitivePoint p, int dx, int dy) {
        // Only the vertical coordinate is snapped to the grid; the horizontal position follows the
        // cursor exactly.
        dy = snapToGrid(dy);
        
        String sm = getStickMode();
        String vm = getValueMode();

        Coordinates scale = getScale();

        double nx = scale.toScaledValue(sm, dx);
        double ny = scale.toPercent(vm, dy);

        // A move that leaves the point where it already is returns early, which skips the
        // relayout.
        if (Double.compare(nx, p.getX()) == 0 &&
                Double.compare(ny, p.getY()) == 0) {
            return;
        }

        // Notify points.
        p.setX(nx);
        p.setY(ny);

        // Redraw this element according to new relocated points.
        updatePointLayout();
    }

    /**
     * On mouse button down event to start drawing this element.
     */
    @Override
    public boolean handleMouseDragStart(int dx, int dy) {
        // Mode 2 is the drawing mode.
        if (getMode() != 2) {
            return super.handleMouseDragStart(dx, dy);
        }
        
        dy = snapToGrid(dy);

        // get value and time modes
        String sm = getStickMode();
        String vm = getValueMode();
       
        Coordinates scale = getScale();

        double x0 = scale.toScaledValue(sm, dx);
        double y0 = scale.toPercent(vm, dy);

        // The first click puts both points on the same spot, so until the Stop Point moves the
        // line has zero length and every arc has zero radius.
        if (!firstPointPlaced) {
            // Determine points.
            SensitivePoint p1 = getPoint("Start Point");
            SensitivePoint p2 = getPoint("Stop Point");

            p1.setX(x0);
            p1.setY(y0);
            p2.setX(x0);
            p2.setY(y0);

            // Update layout.
            updatePointLayout();

            setCursorType(Frame.CROSSHAIR_CURSOR);

            // Update state.
            firstPointPlaced = true;
        } else if (!secondPointPlaced) {
            SensitivePoint p2 = getPoint("Stop Point");

            beginPointDrag(p2, dx, dy);
            invalidateBounds();

            // Send element to edit mode.
            setMode((byte) 1);
            setCursorType(Frame.DEFAULT_CURSOR);

            // Update state.
            secondPointPlaced = true;
        }

        return true;
    }

    /**
     * Processes mouse move event to drag this element.
     * @param dx     the x-pixel position of mouse cursor.
     * @param dy     the y-pixel position of mouse cursor.
     */
    @Override
    public boolean handleMouseDragMove(int dx, int dy) {
        if (getMode() != 2) {
            return super.handleMouseDragMove(dx, dy);
        }
        // The Stop Point follows the cursor only between the first and second placement. Before
        // the first click or after the second one, moves are consumed without any effect.
        if (firstPointPlaced && !secondPointPlaced) {
            SensitivePoint p2 = getPoint("Stop Point");
            beginPointDrag(p2, dx, dy);
            invalidateBounds();
        }
        return true;
    }

    /**
     * Processes mouse motion event.
     * @param dx     the x-pixel position of mouse cursor.
     * @param dy     the y-pixel position of mouse cursor.
     */
    @Override
    public boolean handleMouseMoved(int dx, int dy) {
        if (getMode() != 2) {
            return super.handleMouseMoved(dx, dy);
        }
        if (firstPointPlaced && !secondPointPlaced) {
            SensitivePoint p2 = getPoint("Stop Point");
            beginPointDrag(p2, dx, dy);
            invalidateBounds();
        }
        return true;
    }

    /**
     * On mouse button up event to finish drawing this element.
     */
    @Override
    public boolean handleMouseDragEnd(int dx, int dy) {
        if (getMode() != 2) {
            return super.handleMouseDragEnd(dx, dy);
        }
        String sm = getStickMode();
        String vm = getValueMode();

        Coordinates scale = getScale();

        double dxt = scale.toScaledValue(sm, dx);
        double dyt = scale.toPercent(vm, dy);

        SensitivePoint p0 = getPoint("Start Point");
        SensitivePoint p1 = getPoint("Stop Point");
        // The check is made in axis units, not pixels. A release within 5 units of the Start Point
        // on both axes keeps the element in drawing mode, so a plain click waits for a second
        // click instead of finishing with a near-zero line.
        if ((Math.abs(p0.getX() - dxt) < 5) && (Math.abs(p0.getY() - dyt) < 5)) {
            return true;
        }

        if (!secondPointPlaced) {

            beginPointDrag(p1, dx, dy);
            invalidateBounds();

            // Send element to edit mode.
            setMode((byte) 1);
            setCursorType(Frame.DEFAULT_CURSOR);

            // Update state.
            secondPointPlaced = true;
        }

        return true;
    }
    
    /**
     * This tool has no interactive mode.
     */
    @Override
    public boolean isInteractive() {
        return false;
    }    
    
    /**
     * Does nothing at this moment. See overridden method
     * description for details.
     */
    @Override
    public void resetHover() {
    }
    
    /**
     * Does nothing at this moment. See overridden method
     * description for details.
     */
    @Override
    public void dragTo(int messageID, double dragTime, double dragValue) {
    }
    
    /**
     * Does nothing at this moment. See overridden method
     * description for details.
     */
    @Override
    public void render(TooltipSettings ts, CharMapper ds) {
    }

    /**
     * Does nothing at this moment. See overridden method
     * description for details.
     */
    @Override
    public void refreshLayout() {
    }    

    /**
     * Does nothing at this moment. See overridden method
     * description for details.
     */
    @Override
    public void setSelected(boolean hasFocus) {
    }  
    
    /**
     * Invoked when a point of this primitive is added.
     * @param p the point added.
     */
    @Override
    public void onPointAdded(HandledPoint p) {
        // The prices are synced first, so the new point's price is in place before the layout and
        // the arc directions are computed.
        syncPricesWithPoints();
        updatePointLayout();
        invalidateBounds();
    }
    
    /**
     * Invoked when a point of this primitive is removed.
     * @param p the point removed.
     */
    @Override
    public void onPointRemoved(HandledPoint p) {
        
    }
    
    /**
     * Creates settings panel for this primitive.
     *
     * @return properties editor for this primitive.
     */
    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new FibArcSettingsPanel(Messages.getMessage("Charts",
            "Fibonacci Arc Properties"), getProperties());
    }

    /**
     * Updates element prices to match physical location of anchor points.
     * This method is to be invoked when anchor points are modified.
     */
    private void syncPricesWithPoints() {
        // Raises the guard checked by onPropertyChanged, so writing the prices below does not move
        // the anchor points again and re-enter this method. Out Price always mirrors the Start
        // Point's Y and In Price the Stop Point's Y.
        updating = true;
        // Set two prices - "Out Price" and "In Price" to match
        // corresponded points.
        SensitivePoint p1 = getPoint("Start Point");
        SensitivePoint p2 = getPoint("Stop Point");

        Property outPriceProperty = getProperties().getProperty("Out Price");
        Property inPriceProperty = getProperties().getProperty("In Price");

        Double op = (Double) outPriceProperty.getValue();
        Double ip = (Double) inPriceProperty.getValue();

        double y0 = p1.getY();
        double y1 = p2.getY();

        // Values are written only when they differ, which avoids change events when nothing moved.
        // Double.compare counts two NaN values as equal and 0.0 and -0.0 as different.
        if (Double.compare(op.doubleValue(), y0) != 0) {
            outPriceProperty.setValue(new Double(y0));
        }

        if (Double.compare(ip.doubleValue(), y1) != 0) {
            inPriceProperty.setValue(new Double(y1));
        }
        updating = false;
    }

    /**
     * Updates positions of In Primitive and Out Primitive.
     */
    private void updateTextPositions() {
        updateTextPosition("Trend Line", "Trend Line Out Text");
        updateTextPosition("Trend Line", "Trend Line In Text");
    }

    /**
     * Updates position of one text primitive.
     * @param lineName        the name of line primitive.
     * @param textName        the name of text primitive.
     */
    private void updateTextPosition(String lineName, String textName) {

        try {
            LineShape trendLine = (LineShape) getPrimitive(lineName);
            TextLabel t = (TextLabel) getPrimitive(textName);

            double firstX = toRatioX(
                    trendLine.getStartX(),
                    trendLine.getStartXRatio());
            double firstY = toRatioY(
                    trendLine.getStartY(),
                    trendLine.getStartYRatio());

            double secondX = toRatioX(
                    trendLine.getEndX(),
                    trendLine.getEndXRatio());
            double secondY = toRatioY(
                    trendLine.getEndY(),
                    trendLine.getEndYRatio());

            // get value and time modes
            String sm = getStickMode();
            String vm = getValueMode();

            Coordinates scale = getScale();

            // Measure length of text.
            Font f = getFont();
            // These fallback sizes of 3 px are used only when no font is set. The width is
            // measured from the start price text, which is the text the In label shows.
            int tw = 3, th = 3;

            if (f != null) {
                FontMetrics fm = FallbackFont.getMetrics(f);
                tw = fm.stringWidth(scale.format(firstY));
                th = fm.getHeight();
            }

            // The In label shows the start price next to the Start Point. The Out label shows the
            // end price next to the Stop Point.
            if (t.getKey().equals("Trend Line In Text")) {
                // Determine x postion of "InPrice" text.
                double textX;
                // When the line runs leftwards, the label starts at the Start Point's x. Otherwise
                // it is shifted left by its own width, so it ends at the point and stays clear of
                // the line.
                if (firstX > secondX) {
                    textX = scale.toPixelX(sm, firstX);
                } else {
                    textX = scale.toPixelX(sm, firstX) - tw;
                }

                // Determine y position of "InPrice" text.
                double textY;
                // When the start is higher in price, the label sits 5 px above the point in AWT
                // pixel space, where y grows downward. Otherwise it sits one text height below.
                if (firstY > secondY) {
                    textY = scale.toPixelY(vm, firstY) - 5;
                } else {
                    textY = scale.toPixelY(vm, firstY) + th;
                }

                // Convert pixel space position to model space position.
                double tx = scale.toScaledValue(sm, textX);
                double ty = scale.toPercent(vm, textY);

                t.setText(scale.format(firstY));
                t.setX(tx);
                t.setY(ty);
            } else if (t.getKey().equals("Trend Line Out Text")) {
                // Determine y postion of "OutPrice" text.
                double textY;
                // The Out label uses the opposite rule from the In label: one text height below
                // when the start is higher, and 5 px above otherwise.
                if (firstY > secondY) {
                    textY = scale.toPixelY(vm, secondY) + th;
                } else {
                    textY = scale.toPixelY(vm, secondY) - 5;
                }

                // Convert pixel space position to model space position.
                double ty = scale.toPercent(vm, textY);

                t.setText(scale.format(secondY));
                // The x value is already in axis units here, so unlike the In label it needs no
                // pixel round trip.
                t.setX(secondX);
                t.setY(ty);
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, getClass(),
                    "Update text position");
        }
    }

    /**
     * Applies text properties to corresponding primitive.
     * @param property   line property that was changed.
     * @param textName   name of text primitive.
     * @param colorName  possible name of color line property.
     * @param weightName possible name of weight line property.
     * @param styleName  possible name of style line property.
     */
    private void applyTextSetting(Property property, String textName,
                                  String colorName, String weightName,
                                  String styleName) {
        String name = property.getName();
        // Only color and weight reach the labels; a style change has no effect on them. A weight
        // above 1 turns the labels multiline, and a weight of exactly 1 turns multiline off.
        if (name.equals(colorName)) {
            // Apply color.
            TextLabel text = (TextLabel) getPrimitive(textName);
            text.getProperties().getProperty("Text Color").setValue(
                    property.getValue());
        } else if (name.equals(weightName)) {
            // Apply multiline text setting if weight is changed.
            boolean multiline = false;
            if (((Integer) property.getValue()).intValue() > 1) {
                multiline = true;
            }
            TextLabel text = (TextLabel) getPrimitive(textName);
            text.setBold(multiline);
        }
    }

}
