/*
 * Draws a Gann fan on a chart from two sensitive points: a base point that every line starts from
 * and a stop point that ends the 1 x 1 line. While getMode() returns 2, the mouse handlers place
 * these points. The first press drops both points at the pointer, pointer motion then drags the
 * stop, and a later press or a release away from the base fixes it and switches the mode to 1.
 * updatePointLayout turns the two points into nine ratio lines, a vertical and a horizontal axis,
 * and labels. Through syncPrices, guarded by the updating flag, the "In Price" and "Out Price"
 * properties mirror the base and stop Y values, and editing either price moves the points in
 * return.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.LineStylePanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.ComponentsV2.FallbackFont;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A composite primitive: the child shapes and points are looked up by their string names, so a
 * name in createPrimitives or createPoints must match every getPrimitive, getPoint, resetHover and
 * isPrimitiveIncluded call that uses it.
 */
public class GannFanTool
    extends AbstractPrimitive
{
    /**
     * Set to true only while syncPrices writes the price properties, so onPropertyChanged skips
     * its price branch for those writes; without it, copying a point's Y into a price would move
     * the stop point's X again.
     */
    private boolean updating = false;
    /**
     * Creation progress flags. Nothing in this class sets them back to false, so the placement
     * steps in the mouse handlers run once per instance.
     */
    private boolean stopPlaced;
    private boolean basePlaced;

    public GannFanTool(String sName,
                       ChartContainer sc)
    {
        super(sName, sc);
    }

    /**
     * Each of the nine lines is followed by its ratio label, whose name is the line name without
     * spaces; this pairing is what resetHover passes to placeLabel. "8 x 1" through "2 x 1" end at
     * the stop's X, "1 x 2" through "1 x 8" end at the stop's Y, and "1 x 1" runs from base to
     * stop.
     */
    @Override
    protected void createPrimitives()
    {
        addPrimitive(new LineShape(this, "8 x 1",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "8x1",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "4 x 1",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "4x1",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "3 x 1",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "3x1",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "2 x 1",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "2x1",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "1 x 1",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "1x1",
                                   getStickMode(), getValueMode()));


        addPrimitive(new LineShape(this, "1 x 2",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "1x2",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "1 x 3",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "1x3",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "1 x 4",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "1x4",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "1 x 8",
                                   getStickMode(), getValueMode()));
        addPrimitive(new TextLabel(this, "1x8",
                                   getStickMode(), getValueMode()));

        // The two axis lines run from the base, one vertically to the stop's Y and one
        // horizontally to the stop's X; they take the "Axis" properties.
        addPrimitive(new LineShape(this, "Gann Vertical Line",
                                   getStickMode(), getValueMode()));

        addPrimitive(new LineShape(this, "Gann Horizontal Line",
                                   getStickMode(), getValueMode()));

        // Both price texts are positioned against the 1 x 1 line by placeLabel: the out text shows
        // the formatted end price and the in text the formatted start price.
        addPrimitive(new TextShape(this, "Trend Line Out Text",
                                      getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Trend Line In Text",
                                      getStickMode(), getValueMode()));
    }

    /**
     * The base point is the origin of every line. The stop point fixes the 1 x 1 line's end and,
     * through it, the end of every other line.
     */
    @Override
    protected void createPoints()
    {
        addPoint(new SensitivePoint(this, "Gann Lines Base Point",
                                    getStickMode(), getValueMode()));

        addPoint(new SensitivePoint(this, "Gann 1 x 1 Stop Point",
                                    getStickMode(), getValueMode()));
    }

    /**
     * Point coordinates are kept in chart units: X via toScaledValue, Y via toPercent. Pixels are
     * used only for the arithmetic in beginPointDrag and updatePointLayout.
     */
    @Override
    public boolean handleMouseDragStart(int sx,
                                        int sy)
    {
        if (getMode() != 2) {
            return super.handleMouseDragStart(sx, sy);
        }

        Coordinates sc = getScale();
        String stickMode = getStickMode();
        String valueMode = getValueMode();
        double x = sc.toScaledValue(stickMode, sx);
        double y = sc.toPercent(valueMode, sy);

        // First press: both points go to the same spot, so every line has zero length until the
        // pointer moves and the stop follows it.
        if (!basePlaced) {

            SensitivePoint pointStop = getPoint("Gann 1 x 1 Stop Point");
            SensitivePoint pointBase = getPoint("Gann Lines Base Point");

            pointStop.setX(x);
            pointStop.setY(y);

            pointBase.setX(x);
            pointBase.setY(y);

            // The layout is refreshed before the bounds are invalidated so that the next repaint
            // measures the new line ends.
            updatePointLayout();
            invalidateBounds();

            basePlaced = true;
        }
        else if (!stopPlaced) {

            SensitivePoint point = getPoint("Gann 1 x 1 Stop Point");
            beginPointDrag(point, sx, sy);
            invalidateBounds();
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);

            stopPlaced = true;
        }

        return true;
    }

    /**
     * In creation mode a release finishes placement unless it is still next to the base. A plain
     * click therefore places only the base, and the user moves the pointer and clicks again.
     */
    @Override
    public boolean handleMouseDragEnd(int sx,
                                      int sy)
    {
        if (getMode() != 2) {
            return super.handleMouseDragEnd(sx, sy);
        }

        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates sc = getScale();
        double x = sc.toScaledValue(stickMode, sx);
        double y = sc.toPercent(valueMode, sy);

        SensitivePoint pointStop = getPoint("Gann 1 x 1 Stop Point");
        SensitivePoint pointBase = getPoint("Gann Lines Base Point");

        // The 5.0 tolerance is compared against chart-unit values, not pixels. Example: base (100,
        // 50) and a release at (102, 53) is ignored, while a release at (106, 50) places the stop.
        if (Math.abs(pointBase.getX() - x) < 5.0 &&
            Math.abs(pointBase.getY() - y) < 5.0) {
            return true;
        }

        if (!stopPlaced) {

            beginPointDrag(pointStop, sx, sy);
            invalidateBounds();
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);

            stopPlaced = true;
        }

        return true;
    }

    /**
     * While the base is placed and the stop is not, the stop follows the pointer with the same
     * 45-degree constraint that beginPointDrag applies.
     */
    @Override
    public boolean handleMouseDragMove(int sx,
                                       int sy)
    {
        if (getMode() != 2) {
            return super.handleMouseDragMove(sx, sy);
        }

        if (basePlaced && !stopPlaced) {

            SensitivePoint point = getPoint("Gann 1 x 1 Stop Point");
            beginPointDrag(point, sx, sy);
            invalidateBounds();
        }

        return true;
    }

    /**
     * Same preview as during a drag, so the fan tracks the pointer whether or not a button is held
     * between the two clicks.
     */
    @Override
    public boolean handleMouseMoved(int sx,
                                    int sy)
    {
        if (getMode() != 2) {
            return super.handleMouseMoved(sx, sy);
        }

        if (basePlaced && !stopPlaced) {

            SensitivePoint point = getPoint("Gann 1 x 1 Stop Point");
            beginPointDrag(point, sx, sy);
            invalidateBounds();
        }

        return true;
    }

    /**
     * Pixel positions of both points are computed first because all the geometry here is done on
     * screen and converted back to chart units only when the points are written.
     */
    @Override
    protected void beginPointDrag(SensitivePoint point,
                                  int sx,
                                  int sy)
    {
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        SensitivePoint pointStop = getPoint("Gann 1 x 1 Stop Point");
        SensitivePoint pointBase = getPoint("Gann Lines Base Point");

        Coordinates sc = getScale();

        double baseX = sc.toPixelX(stickMode, pointBase.getX());
        double baseY = sc.toPixelY(valueMode, pointBase.getY());

        double stopX = sc.toPixelX(stickMode, pointStop.getX());
        double stopY = sc.toPixelY(valueMode, pointStop.getY());

        // Stop drag: the stop takes the pointer's column, and its row is chosen so its vertical
        // pixel distance from the base equals the horizontal one, on the pointer's side of the
        // base. This keeps the 1 x 1 line at 45 degrees on screen.
        if (point.getIdStr().equals("Gann 1 x 1 Stop Point")) {

            double dx = sx;
            double dy = sy;

            // X ends up as minus the absolute horizontal distance. Example: base pixel (200, 300)
            // and pointer (260, 280) give X = -60, and because 280 is above 300, Y = 240. Pointer
            // (140, 320) gives X = 60, which is negated to -60, and because 320 is below 300, Y =
            // 300 + 60 = 360.
            double X = baseX - dx;

            if (dx < baseX) {
                X = -X;
            }

            double Y;

            if (dy < baseY) {
                Y = baseY + X;
            }
            else {
                Y = baseY - X;
            }

            double mouseStopX = sc.toScaledValue(stickMode, dx);
            double mouseStopY = sc.toPercent(valueMode, Y);

            pointStop.setX(mouseStopX);
            pointStop.setY(mouseStopY);
        }
        else if (point.getIdStr().equals("Gann Lines Base Point")) {

            double dx = sx - baseX;
            double dy = sy - baseY;

            baseX += dx;
            baseY += dy;

            stopX += dx;
            stopY += dy;

            double mouseStopX = sc.toScaledValue(stickMode, stopX);
            double mouseStopY = sc.toPercent(valueMode, stopY);

            pointStop.setX(mouseStopX);
            pointStop.setY(mouseStopY);

            double mouseBaseX = sc.toScaledValue(stickMode, baseX);
            double mouseBaseY = sc.toPercent(valueMode, baseY);

            pointBase.setX(mouseBaseX);
            pointBase.setY(mouseBaseY);
        }

        // Runs for either branch, and also for a point matching neither name, which then only
        // refreshes the layout.
        updatePointLayout();
    }

    @Override
    public PrimitivePropertiesDialog createEditor()
    {
        return new LineStylePanel(Messages.getMessage("Charts",
                                                      "Gann Fan Properties"),
                                  getProperties());
    }

    /**
     * Works in the opposite direction from updatePointLayout: the 1 x 1 line's stored ends are
     * copied back into the base and stop points, then syncPrices mirrors the new Y values into the
     * price properties.
     */
    @Override
    public void updatePrimitiveLayout()
    {
        LineShape shape = (LineShape) getPrimitive("1 x 1");

        SensitivePoint pointStop = getPoint("Gann 1 x 1 Stop Point");
        SensitivePoint pointBase = getPoint("Gann Lines Base Point");

        pointBase.setX(shape.getStartX());
        pointBase.setY(shape.getStartY());

        pointStop.setX(shape.getEndX());
        pointStop.setY(shape.getEndY());

        syncPrices();
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor)
    {
        super.visitProperties(visitor);

        PropertyFactory factory = PropertyFactory.getInstance();
        Property property = null;

        property = factory.colorProperty("Line 0 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 0 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        // The style choices are a localized two-entry list built fresh for each line, while the
        // default is passed as the literal "Continuous".
        Vector sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 0 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 1 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 1 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 1 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 2 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 2 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 2 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 3 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 3 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 3 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 4 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 4 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 4 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 5 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 5 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 5 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 6 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 6 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 6 Style",
                                          "Continuous",
                                          sLineStyles.elements());
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 7 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 7 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 7 Style",
                                          "Continuous",
                                          sLineStyles.elements());

        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Line 8 Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Line 8 Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        sLineStyles = new Vector(2);
        sLineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        sLineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        property = factory.stringProperty("Line 8 Style",
                                          "Continuous",
                                          sLineStyles.elements());

        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.colorProperty("Axis Color", Color.WHITE);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.intProperty("Axis Weight", 1, 1, 5);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.stringProperty("Axis Style",
                                          "Continuous",
                                          sLineStyles.elements());

        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        // Both prices start at 0.0 and take the scale's unit and unit size. Their real values
        // arrive from syncPrices on the next updateBounds or updatePrimitiveLayout.
        PropertyListener listener = getPropertyHandler();
        PropertyFactory factory2 = PropertyFactory.getInstance();

        Property outPriceProperty = factory2.priceProperty("Out Price",
                                                           getScale().getUnit(),
                                                           getScale().getUnitSize(),
                                                           0.0);
        outPriceProperty.addChangeListener(listener);
        visitor.visit(outPriceProperty);

        Property inPriceProperty = factory2.priceProperty("In Price",
                                                          getScale().getUnit(),
                                                          getScale().getUnitSize(),
                                                          0.0);
        inPriceProperty.addChangeListener(listener);
        visitor.visit(inPriceProperty);
    }

    @Override
    protected void onPropertyChanged(Property property)
    {
        final String name = property.getName();
        // A user edit of either price moves the points; writes made by syncPrices are skipped
        // through the updating flag.
        if (!updating && (name.equals("Out Price") || name.equals("In Price"))) {

            SensitivePoint basePoint = getPoint("Gann Lines Base Point");
            SensitivePoint stopPoint = getPoint("Gann 1 x 1 Stop Point");

            // X values are captured before the Y values are overwritten. The base X gives the
            // screen column, and the base/stop X order later picks the stop's side.
            double baseX = toRatioX(basePoint.getX(), basePoint.getXRatio());
            double baseY = toRatioY(basePoint.getY(), basePoint.getYRatio());

            double stopX = toRatioX(stopPoint.getX(), stopPoint.getXRatio());
            double stopY = toRatioY(stopPoint.getY(), stopPoint.getYRatio());

            Double outPrice = (Double) getProperties().getProperty("Out Price").getValue();
            outPrice = new Double(outPrice.doubleValue());

            Double inPrice = (Double) getProperties().getProperty("In Price").getValue();
            inPrice = new Double(inPrice.doubleValue());

            // Point Y holds the price value directly: "In Price" is the base's Y and "Out Price"
            // is the stop's Y, the same pairing that syncPrices compares.
            basePoint.setY(inPrice.doubleValue());
            stopPoint.setY(outPrice.doubleValue());

            String stickMode = getStickMode();
            String valueMode = getValueMode();
            Coordinates sc = getScale();

            double baseScreenX = sc.toPixelX(stickMode, baseX);
            baseY = sc.toPixelY(valueMode, toRatioY(basePoint.getY(), basePoint.getYRatio()));

            stopY = sc.toPixelY(valueMode, toRatioY(stopPoint.getY(), stopPoint.getYRatio()));

            // Editing a price moves the stop's X so its horizontal pixel distance from the base
            // equals this gap. The gap comes from the Y values resolved after the new prices were
            // written. The side is chosen by comparing base and stop X.
            double offset = stopY - baseY;

            double newStopX = 0;

            // Example: base at pixel Y 300 and new stop at pixel Y 240 give an offset of -60. A
            // stop left of the base (baseX > stopX) lands 60 pixels left of the base column, and
            // one to the right lands 60 pixels right of it.
            if (baseX > stopX) {
                newStopX = baseScreenX + offset;
            }
            else {
                newStopX = baseScreenX - offset;
            }

            double sx = sc.toScaledValue(stickMode, newStopX);
            stopPoint.setX(sx);
            updatePointLayout();
            invalidateBounds();
        }
        else if(name.equals("Axis Color") || name.equals("Axis Weight") || name.equals("Axis Style")) {
            ((LineShape) getPrimitive("Gann Vertical Line")).getProperties().setProperty(propertyKind(name), property);
            ((LineShape) getPrimitive("Gann Horizontal Line")).getProperties().setProperty(propertyKind(name), property);

            this.applyLineProperty(property, "Trend Line In Text", "Axis Color", "Axis Weight", "Axis Style");
        }
        else if (name.equals("Line 0 Color") || name.equals("Line 0 Weight") || name.equals("Line 0 Style")) {
            ((LineShape) getPrimitive("8 x 1")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "8x1", "Line 0 Color", "Line 0 Weight", "Line 0 Style");
        }
        else if (name.equals("Line 1 Color") || name.equals("Line 1 Weight") || name.equals("Line 1 Style")) {
            ((LineShape) getPrimitive("4 x 1")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "4x1", "Line 1 Color", "Line 1 Weight", "Line 1 Style");
        }
        else if (name.equals("Line 2 Color") || name.equals("Line 2 Weight") || name.equals("Line 2 Style")) {
            ((LineShape) getPrimitive("3 x 1")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "3x1", "Line 2 Color", "Line 2 Weight", "Line 2 Style");
        }
        else if (name.equals("Line 3 Color") || name.equals("Line 3 Weight") || name.equals("Line 3 Style")) {
            ((LineShape) getPrimitive("2 x 1")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "2x1", "Line 3 Color", "Line 3 Weight", "Line 3 Style");
        }
        else if (name.equals("Line 4 Color") || name.equals("Line 4 Weight") || name.equals("Line 4 Style")) {
            ((LineShape) getPrimitive("1 x 1")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "1x1", "Line 4 Color", "Line 4 Weight", "Line 4 Style");
            this.applyLineProperty(property, "Trend Line Out Text", "Line 4 Color", "Line 4 Weight", "Line 4 Style");
        }
        else if (name.equals("Line 5 Color") || name.equals("Line 5 Weight") || name.equals("Line 5 Style")) {
            ((LineShape) getPrimitive("1 x 2")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "1x2", "Line 5 Color", "Line 5 Weight", "Line 5 Style");
        }
        else if (name.equals("Line 6 Color") || name.equals("Line 6 Weight") || name.equals("Line 6 Style")) {
            ((LineShape) getPrimitive("1 x 3")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "1x3", "Line 6 Color", "Line 6 Weight", "Line 6 Style");
        }
        else if (name.equals("Line 7 Color") || name.equals("Line 7 Weight") || name.equals("Line 7 Style")) {
            ((LineShape) getPrimitive("1 x 4")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "1x4", "Line 7 Color", "Line 7 Weight", "Line 7 Style");
        }
        else if (name.equals("Line 8 Color") || name.equals("Line 8 Weight") || name.equals("Line 8 Style")) {
            ((LineShape) getPrimitive("1 x 8")).getProperties().setProperty(propertyKind(name), property);
            this.applyLineProperty(property, "1x8", "Line 8 Color", "Line 8 Weight", "Line 8 Style");
        }
        else if (name.equals("Axis Color")) {
            ((LineShape) getPrimitive("Gann Vertical Line")).getProperties().setProperty("Line Color", property);
            ((LineShape) getPrimitive("Gann Horizontal Line")).getProperties().setProperty("Line Color", property);
        }
        else {
            // Any other name, including the inherited properties, is left to the superclass.
            super.onPropertyChanged(property);
        }
    }

    private String propertyKind(String name) {
        if (name.equals("Line 0 Color") || name.equals("Line 1 Color") || name.equals("Line 2 Color") ||
                name.equals("Line 3 Color") || name.equals("Line 4 Color") || name.equals("Line 5 Color") ||
                name.equals("Line 6 Color") || name.equals("Line 7 Color") || name.equals("Line 8 Color") || name.equals("Axis Color")) {
            return "Line Color";
        } else if (name.equals("Line 0 Weight") || name.equals("Line 1 Weight") || name.equals("Line 2 Weight") || name.equals("Line 3 Weight") ||
                name.equals("Line 4 Weight") || name.equals("Line 5 Weight") || name.equals("Line 6 Weight") || name.equals("Line 7 Weight") ||
                name.equals("Line 8 Weight") || name.equals("Axis Weight")) {
            return "Line Weight";
        } else if (name.equals("Line 0 Style") || name.equals("Line 1 Style") || name.equals("Line 2 Style") || name.equals("Line 3 Style") ||
                name.equals("Line 4 Style") || name.equals("Line 5 Style") || name.equals("Line 6 Style") || name.equals("Line 7 Style") ||
                name.equals("Line 8 Style") || name.equals("Axis Style")) {
            return "Line Style";
        } else {
            return name;
        }
    }

    /**
     * The two prices are saved before the container is applied and written back afterwards, so the
     * prices keep their current values whatever the container holds.
     */
    @Override
    public void applyProperties(PropertyContainer container)
    {
        Object outPriceProp = this.getProperties().getProperty("Out Price").getValue();
        Object inPriceProp = this.getProperties().getProperty("In Price").getValue();

        super.applyProperties(container);

        this.getProperties().getProperty("Out Price").setValue(outPriceProp);
        this.getProperties().getProperty("In Price").setValue(inPriceProp);
    }

    /**
     * Picks contrast colors for the background color c: on a dark background everything is white;
     * on a light one all nine lines turn red and the axis turns a darkened blue.
     */
    @Override
    protected void applyColor(PropertyContainer container,
                              Color c)
    {
        Color lineColor = Color.WHITE;
        Color textColor = Color.WHITE;

        if (!ColorUtil.isDark(c)) {
            lineColor = Color.RED;
            textColor = ColorUtil.darker(Color.BLUE);
        }

        container.getProperty("Line 0 Color").setValue(lineColor);
        container.getProperty("Line 1 Color").setValue(lineColor);
        container.getProperty("Line 2 Color").setValue(lineColor);
        container.getProperty("Line 3 Color").setValue(lineColor);
        container.getProperty("Line 4 Color").setValue(lineColor);
        container.getProperty("Line 5 Color").setValue(lineColor);
        container.getProperty("Line 6 Color").setValue(lineColor);
        container.getProperty("Line 7 Color").setValue(lineColor);
        container.getProperty("Line 8 Color").setValue(lineColor);
        container.getProperty("Axis Color").setValue(textColor);
    }

    /**
     * Positions the labels of the eight lines other than 1 x 1 at their line ends, then both price
     * texts against the 1 x 1 line.
     */
    private void resetHover() {
        this.placeLabel("8 x 1", "8x1");
        this.placeLabel("4 x 1", "4x1");
        this.placeLabel("3 x 1", "3x1");
        this.placeLabel("2 x 1", "2x1");
        this.placeLabel("1 x 2", "1x2");
        this.placeLabel("1 x 3", "1x3");
        this.placeLabel("1 x 4", "1x4");
        this.placeLabel("1 x 8", "1x8");

        this.placeLabel("1 x 1", "Trend Line Out Text");

        this.placeLabel("1 x 1", "Trend Line In Text");
    }

    /**
     * Label positions are worked out in pixels from the line ends and stored back in chart units.
     * The 3-pixel font size is used only when getFont() returns null.
     */
    private void placeLabel(String shape, String label) {
        LineShape tShape = (LineShape) this.getPrimitive(shape);
        TextLabel tLabel = (TextLabel) this.getPrimitive(label);

        double startX = toRatioX(tShape.getStartX(), tShape.getStartXRatio());
        double startY = toRatioY(tShape.getStartY(), tShape.getStartYRatio());
        double endX = toRatioX(tShape.getEndX(), tShape.getEndXRatio());
        double endY = toRatioY(tShape.getEndY(), tShape.getEndYRatio());

        String sxMode = getStickMode();
        String syMode = getValueMode();
        Coordinates sc = getScale();

        int fontHeight = 3;
        int fontWidth = 3;

        Font font = this.getFont();
        if (font != null) {
            FontMetrics fm = FallbackFont.getMetrics(font);

            fontHeight = fm.getHeight();
            // The out text's width is measured on the formatted end price because that string
            // replaces its label below; every other label is measured on its own key, which is
            // also its displayed text.
            if (tLabel.getKey().equals("Trend Line Out Text")) {
                fontWidth = fm.stringWidth(sc.format(endY));
            } else {
                fontWidth = fm.stringWidth(label);
            }
        }

        double startScreenY = sc.toPixelY(syMode, startY);

        // The in text shows the start price at the start X. When the start Y value exceeds the end
        // Y value it sits 5 pixels above the start (smaller pixel Y); otherwise it sits one font
        // height below.
        if (tLabel.getKey().equals("Trend Line In Text")) {
            tLabel.setText(sc.format(startY));
            double labelY;
            if (startY > endY) {
                labelY = startScreenY - 5.0;
            } else {
                labelY = startScreenY + fontHeight;
            }

            labelY = sc.toPercent(syMode, labelY);
            tLabel.setX(startX);
            tLabel.setY(labelY);
        } else {
            // The padding is 1 pixel for ratio labels and 3 for the out text. A leftward line
            // (startX > endX) moves the text left by its width plus padding so it ends before the
            // line end. Example: font height 15, width 20, padding 3, leftward, startY > endY
            // gives x minus 23 and y plus 15/2 + 3 = 10, since the division is integer.
            int extSized = 1;
            if (tLabel.getKey().equals("Trend Line Out Text")) {
                label = sc.format(endY);
                extSized = 3;
            }
            double endScreenX = sc.toPixelX(sxMode, endX);
            double endScreenY = sc.toPixelY(syMode, endY);

            if (startX > endX) {
                endScreenX -= (fontWidth + extSized);
            }
            else {
                endScreenX += extSized;
            }
            if (startY > endY) {
                endScreenY += (fontHeight / 2) + extSized;
            }
            else {
                endScreenY -= extSized;
            }

            tLabel.setText(label);
            tLabel.setX(sc.toScaledValue(sxMode, endScreenX));
            tLabel.setY(sc.toPercent(syMode, endScreenY));
        }
    }

    /**
     * Every line starts at the base. The 1 x 1 line and the axes come straight from the two
     * points, and the other ends are derived from the pixel offsets dx and dy between base and
     * stop, so the ratios hold on screen however the axes are scaled.
     */
    @Override
    public void updatePointLayout()
    {
        LineShape shape8x1  = (LineShape) getPrimitive("8 x 1");
        LineShape shape4x1  = (LineShape) getPrimitive("4 x 1");
        LineShape shape3x1  = (LineShape) getPrimitive("3 x 1");
        LineShape shape2x1  = (LineShape) getPrimitive("2 x 1");
        LineShape shape1x1  = (LineShape) getPrimitive("1 x 1");
        LineShape shape1x2  = (LineShape) getPrimitive("1 x 2");
        LineShape shape1x3  = (LineShape) getPrimitive("1 x 3");
        LineShape shape1x4  = (LineShape) getPrimitive("1 x 4");
        LineShape shape1x8  = (LineShape) getPrimitive("1 x 8");
        LineShape shapeVert = (LineShape) getPrimitive("Gann Vertical Line");
        LineShape shapeHoriz = (LineShape) getPrimitive("Gann Horizontal Line");

        SensitivePoint pointStop = getPoint("Gann 1 x 1 Stop Point");
        SensitivePoint pointBase = getPoint("Gann Lines Base Point");

        // toRatioX and toRatioY resolve the points' stored values, using their ratios, into the
        // values the shapes are given.
        double baseX = toRatioX(pointBase.getX(), pointBase.getXRatio());
        double baseY = toRatioY(pointBase.getY(), pointBase.getYRatio());

        double stopX = toRatioX(pointStop.getX(), pointStop.getXRatio());
        double stopY = toRatioY(pointStop.getY(), pointStop.getYRatio());

        shape1x1.setStartX(baseX);
        shape1x1.setStartY(baseY);
        shape1x1.setEndX(stopX);
        shape1x1.setEndY(stopY);

        shapeVert.setStartX(baseX);
        shapeVert.setStartY(baseY);
        shapeVert.setEndX(baseX);
        shapeVert.setEndY(stopY);

        shapeHoriz.setStartX(baseX);
        shapeHoriz.setStartY(baseY);
        shapeHoriz.setEndX(stopX);
        shapeHoriz.setEndY(baseY);

        shape1x2.setStartX(baseX);
        shape1x2.setStartY(baseY);

        shape1x3.setStartX(baseX);
        shape1x3.setStartY(baseY);

        shape1x4.setStartX(baseX);
        shape1x4.setStartY(baseY);

        shape1x8.setStartX(baseX);
        shape1x8.setStartY(baseY);


        shape2x1.setStartX(baseX);
        shape2x1.setStartY(baseY);

        shape3x1.setStartX(baseX);
        shape3x1.setStartY(baseY);

        shape4x1.setStartX(baseX);
        shape4x1.setStartY(baseY);

        shape8x1.setStartX(baseX);
        shape8x1.setStartY(baseY);

        String stickMode = getStickMode();
        String valueMode = getValueMode();
        Coordinates sc = getScale();

        double baseScreenX = sc.toPixelX(stickMode, baseX);
        double baseScreenY = sc.toPixelY(valueMode, baseY);

        double stopScreenX = sc.toPixelX(stickMode, stopX);
        double stopScreenY = sc.toPixelY(valueMode, stopY);

        // Example: base pixel (100, 400) and stop (300, 200) give dx = 200 and dy = -200. "2 x 1"
        // then ends at the stop's column at pixel Y 300, and "1 x 4" ends at the stop's row at
        // pixel X 150. When base and stop coincide, every line has zero length.
        double dx = stopScreenX - baseScreenX;
        double dy = stopScreenY - baseScreenY;

        shape1x1.setEndX(stopX);
        shape1x1.setEndY(stopY);

        shape8x1.setEndX(stopX);
        shape8x1.setEndY(sc.toPercent(valueMode, baseScreenY + dy / 8));

        shape4x1.setEndX(stopX);
        shape4x1.setEndY(sc.toPercent(valueMode, baseScreenY + dy / 4));

        shape3x1.setEndX(stopX);
        shape3x1.setEndY(sc.toPercent(valueMode, baseScreenY + dy / 3));

        shape2x1.setEndX(stopX);
        shape2x1.setEndY(sc.toPercent(valueMode, baseScreenY + dy / 2));

        shape1x2.setEndX(sc.toScaledValue(stickMode, baseScreenX + dx / 2));
        shape1x2.setEndY(stopY);

        shape1x3.setEndX(sc.toScaledValue(stickMode, baseScreenX + dx / 3));
        shape1x3.setEndY(stopY);

        shape1x4.setEndX(sc.toScaledValue(stickMode, baseScreenX + dx / 4));
        shape1x4.setEndY(stopY);

        shape1x8.setEndX(sc.toScaledValue(stickMode, baseScreenX + dx / 8));
        shape1x8.setEndY(stopY);

        // Labels are re-placed last because placeLabel reads the line ends set above.
        this.resetHover();
    }

    /**
     * Mirrors a line property onto a label: a color becomes the label's "Text Color", and a weight
     * above 1 turns bold on while a weight of 1 turns it off. A style name leaves the label
     * unchanged.
     */
    private void applyLineProperty(Property property, String label, String colorProp, String widthProp, String styleProp) {
        String propertyName = property.getName();
        if(propertyName.equals(colorProp)) {
            ((TextLabel) getPrimitive(label)).getProperties().getProperty("Text Color").setValue(property.getValue());
        } else if(propertyName.equals(widthProp)) {
            boolean show = false;
            if(((Integer) property.getValue()).intValue() > 1) {
                show = true;
            }
            ((TextLabel) getPrimitive(label)).setBold(show);
        }
    }

    /**
     * Each bounds update first rebuilds the lines from the points, then copies the point Y values
     * into the prices, before the superclass measures.
     */
    @Override
    public void updateBounds(Graphics g)
    {
        updatePointLayout();
        syncPrices();
        super.updateBounds(g);
    }

    /**
     * Writes only when a value differs; Double.compare is used, so NaN matches NaN and 0.0 differs
     * from -0.0. The stop's Y goes to "Out Price" and the base's Y to "In Price".
     */
    private void syncPrices()
    {
        updating = true;

        SensitivePoint pointBase = getPoint("Gann Lines Base Point");
        SensitivePoint pointStop = getPoint("Gann 1 x 1 Stop Point");

        Property outPriceProp = getProperties().getProperty("Out Price");
        Property inPriceProp = getProperties().getProperty("In Price");

        Double outPrice = (Double) outPriceProp.getValue();
        Double inPrice = (Double) inPriceProp.getValue();

        double baseYPrice = pointBase.getY();
        double stopYPrice = pointStop.getY();

        if (Double.compare(outPrice.doubleValue(), stopYPrice) != 0) {
            outPriceProp.setValue(new Double(stopYPrice));
        }

        if (Double.compare(inPrice.doubleValue(), baseYPrice) != 0) {
            inPriceProp.setValue(new Double(baseYPrice));
        }

        updating = false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * Returns true only for the nine fan line names; the axes, ratio labels, price texts and a
     * null name all give false.
     */
    @Override
    protected boolean isPrimitiveIncluded(String name) {
        boolean set = false;

        if ("8 x 1".equals(name)) {
            set = true;
        } else if ("4 x 1".equals(name)) {
            set = true;
        } else if ("3 x 1".equals(name)) {
            set = true;
        } else if ("2 x 1".equals(name)) {
            set = true;
        } else if ("1 x 1".equals(name)) {
            set = true;
        } else if ("1 x 2".equals(name)) {
            set = true;
        } else if ("1 x 3".equals(name)) {
            set = true;
        } else if ("1 x 4".equals(name)) {
            set = true;
        } else if ("1 x 8".equals(name)) {
            set = true;
        }
        return set;
    }
}
