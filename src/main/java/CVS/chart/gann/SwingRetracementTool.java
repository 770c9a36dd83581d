/*
 * Draws a swing retracement on a chart from four draggable points (swing high, swing low,
 * retracement level, retracement end) and twenty line and text primitives. While the mode is 2,
 * each press in handleMouseDragStart fixes the next point in that order, and handleMouseMoved
 * previews it; the fourth press switches the mode to 1. updatePointLayout derives the lines from
 * the points and updatePrimitiveLayout reads the points back from the lines; both then run
 * updateDirection, updateLevelLines, updateLabels and ensurePointIndex in that order. The six
 * level lines sit a percentage of the swing height away from the retracement line, with a sign set
 * by a trend read from price bars. Three price properties mirror the point prices: editing one
 * moves its point, and each layout writes the point prices back.
 */
package CVS.chart.gann;

import CVS.chart.PriceBar;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.settings.RetracementSettingsPanel;
import CVS.order.tooltip.TooltipSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.DoubleStrings;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Swing retracement tool with six configurable levels and
 * an optional percentage display next to each horizontal helper line.
 */
public class SwingRetracementTool extends MultiPointTool {

    /**
     * Starts as NOT_SET, and updateLevelLines draws nothing while it stays that way. Only
     * updateDirection sets it, to UP or DOWN, and that method leaves it unchanged when a bar
     * lookup fails.
     */
    private Direction  trendDirection = Direction.NOT_SET;
    /**
     * The four flags record how many drawing presses have been made: highPointSet after the first,
     * lowPointSet after the second, seviyeKontrolk after the third and bitisKontrolk after the
     * fourth. Both mouse handlers test them in this order to choose which point the current press
     * or move affects. Nothing in this class sets them back to false.
     */
    private boolean    highPointSet = false;
    private boolean    lowPointSet = false;
    private boolean    seviyeKontrolk = false;
    private boolean    bitisKontrolk = false;

    public SwingRetracementTool(final String id,
                                final ChartContainer parent) {
        super(id, parent);
    }

    @Override
    protected void createPrimitives() {
        // The names are the keys that getPrimitive, applyStyle and updateLabel use to find each
        // shape, so a renamed primitive needs every matching string changed too. Each horizontal
        // line has a text label paired with it by name; the two oblique lines added last have
        // none.
        addPrimitive(new LineShape(this, "Swing High Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Swing High Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Swing Low Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Swing Low Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Retracement Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "Retracement Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "LEVEL1 Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "LEVEL1 Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "LEVEL2 Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "LEVEL2 Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "LEVEL3 Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "LEVEL3 Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "LEVEL4 Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "LEVEL4 Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "LEVEL5 Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "LEVEL5 Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "LEVEL6 Line", getStickMode(), getValueMode()));
        addPrimitive(new TextShape(this, "LEVEL6 Line Text", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Swing Line", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Swing Retracement Line", getStickMode(), getValueMode()));
    }

    @Override
    protected void createPoints() {
        // The point ids are the lookup keys that every handler uses. The points are built as
        // HandledPoint because beginPointDrag, dragPrimitive, onPointAdded and loadXml cast them
        // back to read or change their handle state.
        addPoint((SensitivePoint) new HandledPoint(this, "Swing High Point", getStickMode(), getValueMode()));
        addPoint((SensitivePoint) new HandledPoint(this, "Swing Low Point", getStickMode(), getValueMode()));
        addPoint((SensitivePoint) new HandledPoint(this, "Retracement Level Point", getStickMode(), getValueMode()));
        addPoint((SensitivePoint) new HandledPoint(this, "Retracement End Point", getStickMode(), getValueMode()));
    }

    @Override
    protected PrimitivePropertiesDialog createEditor() {
        // The editor is built over this tool's own property container, which holds the properties
        // added in visitProperties.
        return new RetracementSettingsPanel(Messages.getMessage("Charts", "extensionsPropertiesDialog"), getProperties());
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int pixelX, int pixelY) {
        // The pixel y is snapped before conversion. x becomes a time value through the stick mode,
        // and y becomes a chart value through the value mode.
        final int adjustedY = snapToGrid(pixelY);
        final String stickMode = getStickMode();
        final String valueMode = getValueMode();
        final Coordinates scale = getScale();
        final double timeValue = scale.toScaledValue(stickMode, pixelX);
        final double priceValue = scale.toPercent(valueMode, adjustedY);

        // Dragging the end point changes only its time. Its price stays tied to the level point,
        // so the retracement line stays horizontal.
        if (point.getIdStr().equals("Retracement End Point")) {
            point.setX(timeValue);
            updatePointLayout();
        } else if (point.getIdStr().equals("Swing High Point") ||
                point.getIdStr().equals("Swing Low Point")) {
            point.setX(timeValue);
            point.setY(priceValue);
            updatePointLayout();
        } else if (point.getIdStr().equals("Retracement Level Point")) {
            final HandledPoint endPoint = (HandledPoint) getPoint("Retracement End Point");
            point.setX(timeValue);
            if (!endPoint.isHandlesActive()) {
                point.setY(priceValue);
                endPoint.setY(priceValue);
            }
            updatePointLayout();
        }
    }

    @Override
    public void updatePointLayout() {
        // Rebuilds the geometry from the four points. Both points and lines are kept in axis
        // values, not pixels.
        final SensitivePoint highPoint = getPoint("Swing High Point");
        final SensitivePoint lowPoint = getPoint("Swing Low Point");
        final SensitivePoint levelPoint = getPoint("Retracement Level Point");
        final SensitivePoint endPoint = getPoint("Retracement End Point");

        // The swing high line runs flat at the high price from the high point's time to the low
        // point's time. The swing low line covers the same time range at the low price, so
        // together they frame the swing.
        final LineShape highLine = (LineShape) getPrimitive("Swing High Line");
        highLine.setStartX(highPoint.getX());
        highLine.setEndX(lowPoint.getX());
        highLine.setStartY(highPoint.getY());
        highLine.setEndY(highPoint.getY());

        final LineShape lowLine = (LineShape) getPrimitive("Swing Low Line");
        lowLine.setStartX(lowPoint.getX());
        lowLine.setEndX(highPoint.getX());
        lowLine.setStartY(lowPoint.getY());
        lowLine.setEndY(lowPoint.getY());

        // The retracement line is drawn at the level point's price from the level time to the end
        // time. The end point's own price is not used here.
        final LineShape retLine = (LineShape) getPrimitive("Retracement Line");
        retLine.setStartX(levelPoint.getX());
        retLine.setEndX(endPoint.getX());
        retLine.setStartY(levelPoint.getY());
        retLine.setEndY(levelPoint.getY());

        // The swing line is the diagonal from the high point to the low point.
        final LineShape swingLine = (LineShape) getPrimitive("Swing Line");
        swingLine.setStartX(highPoint.getX());
        swingLine.setEndX(lowPoint.getX());
        swingLine.setStartY(highPoint.getY());
        swingLine.setEndY(lowPoint.getY());

        final LineShape connectLine = (LineShape) getPrimitive("Swing Retracement Line");
        connectLine.setEndX(levelPoint.getX());
        connectLine.setEndY(levelPoint.getY());

        // The connector starts at whichever swing end is closer in time to the level point. The
        // gaps are truncated to int before they are compared, and a tie keeps the swing line
        // start, which is the high point. For example, with high X=10, low X=30 and level X=25,
        // the gaps are 15 and 5, so the connector starts at the low point. With level X=18, the
        // gaps are 8 and 12, so it starts at the high point.
        final int xDiff = (int) java.lang.Math.abs(levelPoint.getX() - highPoint.getX());
        final int xDiff2 = (int) java.lang.Math.abs(levelPoint.getX() - lowPoint.getX());
        double startX = swingLine.getStartX();
        double startY = swingLine.getStartY();

        if (xDiff > xDiff2) {
            startX = swingLine.getEndX();
            startY = swingLine.getEndY();
        }

        connectLine.setStartX(startX);
        connectLine.setStartY(startY);

        // The order matters. updateLevelLines reads the direction set just before it, the labels
        // read the level line positions, and ensurePointIndex runs last so that the price
        // properties receive the final point prices.
        updateDirection();
        updateLevelLines();
        updateLabels();
        ensurePointIndex();
    }

    @Override
    protected void applyColor(PropertyContainer props, Color chartBackColor) {
        // When ColorUtil.isBright accepts the background, all three colors stay white. Otherwise
        // the swing lines get an adjusted blue, the level lines red and the oblique lines green.
        Color highColor = Color.WHITE;
        Color retColor = Color.WHITE;
        Color connectColor = Color.WHITE;

        if (!ColorUtil.isBright(chartBackColor)) {
            highColor = ColorUtil.chooseAdjustedColor(java.awt.Color.BLUE);
            retColor = java.awt.Color.RED;
            connectColor = java.awt.Color.green;
        }

        props.getProperty("Swing High Line Color").setValue(highColor);
        props.getProperty("Retracement Line Color").setValue(retColor);
        props.getProperty("Oblique Lines Color").setValue(connectColor);
    }

    @Override
    public void updateBounds(Graphics g) {
        // Labels are recomputed after the superclass updates the bounds, because their text
        // positions come from axis conversions through the current scale.
        super.updateBounds(g);
        updateLabels();
    }

    @Override
    public void updatePrimitiveLayout() {
        // This reverses updatePointLayout: the high and low points come from the starts of their
        // lines, and the level and end points come from the two ends of the retracement line. The
        // local named connectLine holds the retracement line, not the connector. Because that line
        // is horizontal, the level and end points get the same price.
        final LineShape highLine = (LineShape) getPrimitive("Swing High Line");
        final LineShape lowLine = (LineShape) getPrimitive("Swing Low Line");
        final LineShape connectLine = (LineShape) getPrimitive("Retracement Line");

        final SensitivePoint highPoint = getPoint("Swing High Point");
        highPoint.setX(highLine.getStartX());
        highPoint.setY(highLine.getStartY());

        final SensitivePoint lowPoint = getPoint("Swing Low Point");
        lowPoint.setX(lowLine.getStartX());
        lowPoint.setY(lowLine.getStartY());

        final SensitivePoint levelPoint = getPoint("Retracement Level Point");
        levelPoint.setX(connectLine.getStartX());
        levelPoint.setY(connectLine.getStartY());

        final SensitivePoint endPoint = getPoint("Retracement End Point");
        endPoint.setX(connectLine.getEndX());
        endPoint.setY(connectLine.getEndY());

        updateDirection();
        updateLevelLines();
        updateLabels();
        ensurePointIndex();
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        // Outside mode 2 the superclass handles the press. In mode 2 each press fixes one more
        // point.
        if (getMode() != 2) {
            return super.handleMouseDragStart(x, y);
        }

        // Uses the same snap and conversion as beginPointDrag, so points set by a click and points
        // set by a drag land on the same grid.
        final int y_ = snapToGrid(y);
        final String stickMode = getStickMode();
        final String valueMode = getValueMode();
        final Coordinates scale = getScale();
        final double timeValue = scale.toScaledValue(stickMode, x);
        final double priceValue = scale.toPercent(valueMode, y_);

        // Each click fixes the next point: swing high, swing low, retracement level, retracement end.
        if(!highPointSet) {
            // First press: the swing high is placed, the bounds collapse to the click pixel, and
            // the cursor becomes a crosshair for the remaining presses.
            final SensitivePoint highPoint = getPoint("Swing High Point");
            highPoint.setX(timeValue);
            highPoint.setY(priceValue);
            setBoundsFromCorners(x, y_, x, y_);
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            highPointSet = true;
        } else if(!lowPointSet) {
            // Second press: the swing low is fixed, and the level and end points are parked on it
            // so that later steps start from a defined spot. This builds the two framing lines and
            // the swing line with the same geometry as updatePointLayout, but skips its direction,
            // level and label steps.
            final SensitivePoint highPoint = getPoint("Swing High Point");

            final SensitivePoint lowPoint = getPoint("Swing Low Point");
            lowPoint.setX(timeValue);
            lowPoint.setY(priceValue);

            final SensitivePoint levelPoint = getPoint("Retracement Level Point");
            levelPoint.setX(timeValue);
            levelPoint.setY(priceValue);

            final SensitivePoint endPoint = getPoint("Retracement End Point");
            endPoint.setX(timeValue);
            endPoint.setY(priceValue);

            final LineShape highLine = (LineShape) getPrimitive("Swing High Line");
            highLine.setEndX(lowPoint.getX());
            highLine.setEndY(highPoint.getY());

            highLine.setStartX(highPoint.getX());
            highLine.setStartY(highPoint.getY());

            final LineShape lowLine = (LineShape) getPrimitive("Swing Low Line");
            lowLine.setEndX(highPoint.getX());
            lowLine.setEndY(lowPoint.getY());

            lowLine.setStartX(lowPoint.getX());
            lowLine.setStartY(lowPoint.getY());

            final LineShape swingLine = (LineShape) getPrimitive("Swing Line");
            swingLine.setStartX(highPoint.getX());
            swingLine.setStartY(highPoint.getY());
            swingLine.setEndX(lowPoint.getX());
            swingLine.setEndY(lowPoint.getY());

            invalidateBounds();
            lowPointSet = true;
        } else if(!seviyeKontrolk) {
            // Third press: the level point is fixed, and the connector is started from the swing
            // end nearer in time, using the same truncated-gap rule as updatePointLayout.
            final SensitivePoint levelPoint = getPoint("Retracement Level Point");

            levelPoint.setX(timeValue);
            levelPoint.setY(priceValue);

            final LineShape connectLine = (LineShape) getPrimitive("Swing Retracement Line");
            final LineShape swingLine = (LineShape) getPrimitive("Swing Line");
            final SensitivePoint highPoint = getPoint("Swing High Point");
            final SensitivePoint lowPoint = getPoint("Swing Low Point");

            final int xDiff = (int) java.lang.Math.abs(levelPoint.getX() - highPoint.getX());
            final int xDiff2 = (int) java.lang.Math.abs(levelPoint.getX() - lowPoint.getX());
            double sX = swingLine.getStartX();
            double sY = swingLine.getStartY();

            if (xDiff > xDiff2) {
                sX = swingLine.getEndX();
                sY = swingLine.getEndY();
            }

            connectLine.setStartX(sX);
            connectLine.setStartY(sY);
            connectLine.setEndX(levelPoint.getX());
            connectLine.setEndY(levelPoint.getY());
            invalidateBounds();
            seviyeKontrolk = true;
        } else if(!bitisKontrolk) {
            // Fourth press: the end point takes the click's time but the level point's price, so
            // the retracement line is flat. The full updatePointLayout then computes the
            // direction, levels and labels. Setting the mode to 1 sends every later press to the
            // superclass.
            final SensitivePoint levelPoint = getPoint("Retracement Level Point");
            final SensitivePoint endPoint = getPoint("Retracement End Point");

            endPoint.setX(timeValue);
            endPoint.setY(levelPoint.getY());

            updatePointLayout();
            invalidateBounds();
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            bitisKontrolk = true;
        }

        // In mode 2 the press is always reported as handled.
        return true;
    }

    @Override
    public boolean handleMouseMoved(int x, int y) {
        // Once the high point is fixed, each move previews the point that the next press will fix.
        // It repeats that press's geometry without setting any flag, so the point follows the
        // cursor until the click fixes it.
        if (getMode() != 2) {
            return super.handleMouseMoved(x, y);
        }

        final int y_ = snapToGrid(y);
        final String stickMode = getStickMode();
        final String valueMode = getValueMode();
        final Coordinates scale = getScale();
        final double timeValue = scale.toScaledValue(stickMode, x);
        final double priceValue = scale.toPercent(valueMode, y_);

        // Preview of the swing low; the level and end points are dragged along with it, as in the
        // second press.
        if(!lowPointSet) {
            final SensitivePoint highPoint = getPoint("Swing High Point");

            final SensitivePoint lowPoint = getPoint("Swing Low Point");
            lowPoint.setX(timeValue);
            lowPoint.setY(priceValue);

            final SensitivePoint levelPoint = getPoint("Retracement Level Point");
            levelPoint.setX(timeValue);
            levelPoint.setY(priceValue);

            final SensitivePoint endPoint = getPoint("Retracement End Point");
            endPoint.setX(timeValue);
            endPoint.setY(priceValue);

            final LineShape highLine = (LineShape) getPrimitive("Swing High Line");
            highLine.setEndX(lowPoint.getX());
            highLine.setEndY(highPoint.getY());

            highLine.setStartX(highPoint.getX());
            highLine.setStartY(highPoint.getY());

            final LineShape lowLine = (LineShape) getPrimitive("Swing Low Line");
            lowLine.setEndX(highPoint.getX());
            lowLine.setEndY(lowPoint.getY());

            lowLine.setStartX(lowPoint.getX());
            lowLine.setStartY(lowPoint.getY());

            final LineShape swingLine = (LineShape) getPrimitive("Swing Line");
            swingLine.setStartX(highPoint.getX());
            swingLine.setStartY(highPoint.getY());
            swingLine.setEndX(lowPoint.getX());
            swingLine.setEndY(lowPoint.getY());

            invalidateBounds();
        } else if(!seviyeKontrolk) {
            final SensitivePoint levelPoint = getPoint("Retracement Level Point");

            levelPoint.setX(timeValue);
            levelPoint.setY(priceValue);

            final LineShape connectLine = (LineShape) getPrimitive("Swing Retracement Line");
            final LineShape swingLine = (LineShape) getPrimitive("Swing Line");
            final SensitivePoint highPoint = getPoint("Swing High Point");
            final SensitivePoint lowPoint = getPoint("Swing Low Point");

            final int xDiff = (int) java.lang.Math.abs(levelPoint.getX() - highPoint.getX());
            final int xDiff2 = (int) java.lang.Math.abs(levelPoint.getX() - lowPoint.getX());
            double sX = swingLine.getStartX();
            double sY = swingLine.getStartY();

            if (xDiff > xDiff2) {
                sX = swingLine.getEndX();
                sY = swingLine.getEndY();
            }

            connectLine.setStartX(sX);
            connectLine.setStartY(sY);
            connectLine.setEndX(levelPoint.getX());
            connectLine.setEndY(levelPoint.getY());
            invalidateBounds();
        } else if(!bitisKontrolk) {
            final SensitivePoint levelPoint = getPoint("Retracement Level Point");
            final SensitivePoint endPoint = getPoint("Retracement End Point");

            endPoint.setX(timeValue);
            endPoint.setY(levelPoint.getY());

            updatePointLayout();
            invalidateBounds();
        }

        return true;
    }

    @Override
    protected void dragPrimitive(ChartElement prim,
                                 int eventX, int eventY) {
        // A whole-tool drag is ignored while any of the four points has active handles. It reaches
        // the superclass only when none of them does.
        if (((HandledPoint) getPoint("Swing High Point")).isHandlesActive()) {
            return;
        }

        if (((HandledPoint) getPoint("Swing Low Point")).isHandlesActive()) {
            return;
        }

        if (((HandledPoint) getPoint("Retracement Level Point")).isHandlesActive()) {
            return;
        }

        if (((HandledPoint) getPoint("Retracement End Point")).isHandlesActive()) {
            return;
        }

        super.dragPrimitive(prim, eventX, eventY);
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        // The superclass properties are visited first. Each property added here gets the tool's
        // property handler as a change listener before it is handed to the visitor.
        super.visitProperties(visitor);

        final PropertyListener handler = getPropertyHandler();
        final PropertyFactory factory = PropertyFactory.getInstance();

        Property p = factory.colorProperty("Swing High Line Color", Color.BLACK);
        p.addChangeListener(handler);
        visitor.visit(p);

        p = factory.colorProperty("Retracement Line Color", Color.RED);
        p.addChangeListener(handler);
        visitor.visit(p);

        p = factory.colorProperty("Oblique Lines Color", Color.GRAY);
        p.addChangeListener(handler);
        visitor.visit(p);

        p = factory.doubleProperty("Level1 Percentage", 38.0, 0.0, 1000.0);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.doubleProperty("Level2 Percentage", 50.0, 0.0, 1000.0);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.doubleProperty("Level3 Percentage", 61.0, 0.0, 1000.0);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.doubleProperty("Level4 Percentage", 100.0, 0.0, 1000.0);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.doubleProperty("Level5 Percentage", 138.0, 0.0, 1000.0);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.doubleProperty("Level6 Percentage", 150.0, 0.0, 1000.0);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.boolProperty("Show Percentage", true);
        p.addChangeListener(handler);
        visitor.visit(p);

        // One list of localized choices serves both style properties; each property receives its
        // own enumeration from elements().
        final Vector lineStyles = new Vector(2);
        lineStyles.addElement(Messages.getMessage("Charts", "Continuous"));
        lineStyles.addElement(Messages.getMessage("Charts", "Interrupted"));

        p = factory.stringProperty("Swing Lines Style", "Continuous", lineStyles.elements());
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.stringProperty("Retracement Lines Style", "Interrupted", lineStyles.elements());
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        // The weights range from 1 to 5. In onPropertyChanged, any weight above 1 also makes the
        // matching labels bold.
        p = factory.intProperty("Line Weight", 2, 1, 5);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.intProperty("Levels Weight", 2, 1, 5);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        p = factory.intProperty("Oblique Line Weight", 1, 1, 5);
        p.addChangeListener(getPropertyHandler());
        visitor.visit(p);

        // The three price properties start at 0.0 and use the scale's unit and unit size. After
        // each layout, ensurePointIndex overwrites them with the point prices.
        p = factory.priceProperty("Swing high price",
                getScale().getUnit(),
                getScale().getUnitSize(),
                0.0);
        p.addChangeListener(handler);
        visitor.visit(p);

        p = factory.priceProperty("Swing low price",
                getScale().getUnit(),
                getScale().getUnitSize(),
                0.0);
        p.addChangeListener(handler);
        visitor.visit(p);

        p = factory.priceProperty("Retracement price",
                getScale().getUnit(),
                getScale().getUnitSize(),
                0.0);
        p.addChangeListener(handler);
        visitor.visit(p);
    }

    @Override
    protected void onPropertyChanged(Property prop) {
        // While the mode is 2, changes to the percentage and price properties are ignored, so
        // geometry during drawing comes only from the mouse. Style, color and weight changes fall
        // through and apply in every mode.
        final boolean isDrawMode = (getMode() == 2) ? true : false;
        final String name = prop.getName();

        if (!isDrawMode) {
            if (name.equals("Level1 Percentage") ||
                    name.equals("Level2 Percentage") ||
                    name.equals("Level3 Percentage") ||
                    name.equals("Level4 Percentage") ||
                    name.equals("Level5 Percentage") ||
                    name.equals("Level6 Percentage")) {
                updateLevelLines();
                return;
            }

            // A price edit moves its point's price and rebuilds all the geometry from the points.
            if (name.equals("Swing high price")) {
                final SensitivePoint point = getPoint("Swing High Point");
                point.setY(((Double) prop.getValue()).doubleValue());
                updatePointLayout();
                return;
            }

            if (name.equals("Swing low price")) {
                final SensitivePoint point = getPoint("Swing Low Point");
                point.setY(((Double) prop.getValue()).doubleValue());
                updatePointLayout();
                return;
            }

            // The retracement price sets both the level and end points, so the retracement line
            // stays flat at the new price.
            if (name.equals("Retracement price")) {
                final SensitivePoint level = getPoint("Retracement Level Point");
                final SensitivePoint end = getPoint("Retracement End Point");
                final double priceValue = ((Double) prop.getValue()).doubleValue();

                level.setY(priceValue);
                end.setY(priceValue);
                updatePointLayout();
                return;
            }
        }

        // applyStyle stores this same Property object under a generic key in each listed line.
        // "Swing Lines Style" covers the high, low and retracement lines, and "Retracement Lines
        // Style" covers the six level lines.
        if (name.equals("Swing Lines Style")) {
            applyStyle("Swing Lines Style", prop, "Swing High Line", "Swing Low Line", "Retracement Line");
        } else if (name.equals("Retracement Lines Style")) {
            applyStyle("Retracement Lines Style",
                    prop,
                    "LEVEL1 Line",
                    "LEVEL2 Line",
                    "LEVEL3 Line",
                    "LEVEL4 Line",
                    "LEVEL5 Line",
                    "LEVEL6 Line");
        } else if (name.equals("Swing High Line Color")) {
            // The swing color also sets the text color of the three labels belonging to the lines
            // it colors.
            applyStyle("Swing High Line Color", prop, "Swing High Line", "Swing Low Line", "Retracement Line");
            TextLabel t = (TextLabel) getPrimitive("Swing High Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("Swing Low Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("Retracement Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
        } else if (name.equals("Retracement Line Color")) {
            applyStyle("Retracement Line Color",
                    prop,
                    "LEVEL1 Line",
                    "LEVEL2 Line",
                    "LEVEL3 Line",
                    "LEVEL4 Line",
                    "LEVEL5 Line",
                    "LEVEL6 Line");
            // The six level labels take the level line color.
            TextLabel t = (TextLabel) getPrimitive("LEVEL1 Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("LEVEL2 Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("LEVEL3 Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("LEVEL4 Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("LEVEL5 Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
            t = (TextLabel) getPrimitive("LEVEL6 Line Text");
            t.getProperties().getProperty("Text Color").setValue(prop.getValue());
        } else if (name.equals("Line Weight")) {
            // A weight of 1 leaves the labels plain, and any weight from 2 to 5 makes them bold.
            applyStyle("Line Weight", prop, "Swing High Line", "Swing Low Line", "Retracement Line");
            boolean bold = false;
            if (((Integer) prop.getValue()).intValue() > 1) {
                bold = true;
            }
            ((TextLabel) getPrimitive("Swing High Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("Swing Low Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("Retracement Line Text")).setBold(bold);
        } else if (name.equals("Levels Weight")) {
            applyStyle("Levels Weight",
                    prop,
                    "LEVEL1 Line",
                    "LEVEL2 Line",
                    "LEVEL3 Line",
                    "LEVEL4 Line",
                    "LEVEL5 Line",
                    "LEVEL6 Line");
            boolean bold = false;
            if (((Integer) prop.getValue()).intValue() > 1) {
                bold = true;
            }
            ((TextLabel) getPrimitive("LEVEL1 Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("LEVEL2 Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("LEVEL3 Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("LEVEL4 Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("LEVEL5 Line Text")).setBold(bold);
            ((TextLabel) getPrimitive("LEVEL6 Line Text")).setBold(bold);
        } else if (name.equals("Oblique Lines Color")) {
            // The oblique color and weight apply to the swing line and the connector, neither of
            // which has a label. The array is passed as the varargs list.
            applyStyle("Oblique Lines Color", prop, new String[]{"Swing Line", "Swing Retracement Line"});
        } else if (name.equals("Oblique Line Weight")) {
            applyStyle("Oblique Line Weight", prop, new String[]{"Swing Line", "Swing Retracement Line"});
        }
    }

    @Override
    public void applyProperties(PropertyContainer props) {
        // The three price values are saved before the superclass call and restored after it.
        // Whatever that call does to them, they end with the values they had before.
        final Object swingHighPrice = getProperties().getProperty("Swing high price").getValue();
        final Object swingLowPrice = getProperties().getProperty("Swing low price").getValue();
        final Object retracementPrice = getProperties().getProperty("Retracement price").getValue();

        super.applyProperties(props);

        getProperties().getProperty("Swing high price").setValue(swingHighPrice);
        getProperties().getProperty("Swing low price").setValue(swingLowPrice);
        getProperties().getProperty("Retracement price").setValue(retracementPrice);
    }

    /**
     * Copies the high, low and level point prices into the three price properties. A property is
     * written only when Double.compare reports a difference, so a repeat call with unchanged
     * points sets nothing. Double.compare treats NaN as equal to NaN and 0.0 as different from
     * -0.0.
     */
    private void ensurePointIndex() {
        final SensitivePoint highPoint = getPoint("Swing High Point");
        final SensitivePoint lowPoint = getPoint("Swing Low Point");
        final SensitivePoint levelPoint = getPoint("Retracement Level Point");

        final Property hp = getProperties().getProperty("Swing high price");
        final Property lp = getProperties().getProperty("Swing low price");
        final Property rp = getProperties().getProperty("Retracement price");

        final Double hpV = (Double) hp.getValue();
        final Double lpV = (Double) lp.getValue();
        final Double rpV = (Double) rp.getValue();

        final double hpY = highPoint.getY();
        final double lpY = lowPoint.getY();
        final double ref = levelPoint.getY();

        if (Double.compare(hpV.doubleValue(), hpY) != 0) {
            hp.setValue(new Double(hpY));
        }

        if (Double.compare(lpV.doubleValue(), lpY) != 0) {
            lp.setValue(new Double(lpY));
        }

        if (Double.compare(rpV.doubleValue(), ref) != 0) {
            rp.setValue(new Double(ref));
        }
    }

    private void updateLevelLines() {
        // No level lines are placed until updateDirection has found a trend.
        if (trendDirection == Direction.NOT_SET) {
            return;
        }

        final SensitivePoint highPoint = getPoint("Swing High Point");
        final SensitivePoint lowPoint = getPoint("Swing Low Point");
        final LineShape refLine = (LineShape) getPrimitive("Retracement Line");

        final double refStartX = refLine.getStartX();
        final double refEndX = refLine.getEndX();

        // dY is the swing height, negated for a DOWN trend, and every level is measured from the
        // retracement line's price. For example, with high 120, low 100 and the retracement at 105
        // on an UP trend: 50% gives 115, and 138% gives 132.6. On a DOWN trend, 50% gives 95
        // instead.
        double dY = java.lang.Math.abs(highPoint.getY() - lowPoint.getY());
        if ((trendDirection == Direction.DOWN)) {
            dY = 0 - dY;
        }

        double currentY = refLine.getStartY();
        double lineY;

        // Every level line spans the same time range as the retracement line and stays flat at its
        // computed price.
        final double level1Y = currentY + ((Double) getProperties().getProperty("Level1 Percentage").getValue()).doubleValue() * dY / 100.0;
        final LineShape level1Line = (LineShape) getPrimitive("LEVEL1 Line");
        level1Line.setStartX(refStartX);
        level1Line.setStartY(level1Y);
        level1Line.setEndX(refEndX);
        level1Line.setEndY(level1Y);

        lineY = currentY + ((Double) getProperties().getProperty("Level2 Percentage").getValue()).doubleValue() * dY / 100.0;
        final LineShape level2Line = (LineShape) getPrimitive("LEVEL2 Line");
        level2Line.setStartX(refStartX);
        level2Line.setStartY(lineY);
        level2Line.setEndX(refEndX);
        level2Line.setEndY(lineY);

        lineY = currentY + ((Double) getProperties().getProperty("Level3 Percentage").getValue()).doubleValue() * dY / 100.0;
        final LineShape level3Line = (LineShape) getPrimitive("LEVEL3 Line");
        level3Line.setStartX(refStartX);
        level3Line.setStartY(lineY);
        level3Line.setEndX(refEndX);
        level3Line.setEndY(lineY);

        lineY = currentY + ((Double) getProperties().getProperty("Level4 Percentage").getValue()).doubleValue() * dY / 100.0;
        final LineShape level4Line = (LineShape) getPrimitive("LEVEL4 Line");
        level4Line.setStartX(refStartX);
        level4Line.setStartY(lineY);
        level4Line.setEndX(refEndX);
        level4Line.setEndY(lineY);

        lineY = currentY + ((Double) getProperties().getProperty("Level5 Percentage").getValue()).doubleValue() * dY / 100.0;
        final LineShape level5Line = (LineShape) getPrimitive("LEVEL5 Line");
        level5Line.setStartX(refStartX);
        level5Line.setStartY(lineY);
        level5Line.setEndX(refEndX);
        level5Line.setEndY(lineY);

        lineY = currentY + ((Double) getProperties().getProperty("Level6 Percentage").getValue()).doubleValue() * dY / 100.0;
        final LineShape level6Line = (LineShape) getPrimitive("LEVEL6 Line");
        level6Line.setStartX(refStartX);
        level6Line.setStartY(lineY);
        level6Line.setEndX(refEndX);
        level6Line.setEndY(lineY);

        // Labels are refreshed here as well, so a percentage change that calls only this method
        // still updates the label texts and positions.
        updateLabels();
    }

    private void updateDirection() {
        // Reads the bars under the two ends of the swing high line, with the X values truncated to
        // int, and orders the lookup so that startBar is the earlier one.
        final Coordinates scale = getScale();
        final LineShape highLine = (LineShape) getPrimitive("Swing High Line");

        final int startX = (int) highLine.getStartX();
        final int endX = (int) highLine.getEndX();
        PriceBar startBar = null;
        PriceBar endBar = null;

        if (startX < endX) {
            startBar = scale.getBar(startX);
            endBar = scale.getBar(endX);
        } else {
            startBar = scale.getBar(endX);
            endBar = scale.getBar(startX);
        }

        // If either lookup returns null, the previous direction is kept. If no direction has been
        // found yet, that means NOT_SET, and no level lines are drawn.
        if ((startBar == null) || (endBar == null)) {
            return;
        }

        // hd and ld are the changes in bar high and bar low from the earlier bar to the later one.
        // The trend is UP when both are non-negative, or when one rises at least as much as the
        // other falls. DOWN is tested only afterwards, so ties go UP. For example, hd=+3 and ld=-1
        // give UP, since 3 >= 1. hd=-3 and ld=+1 give DOWN, since -3 <= -1. hd=0 and ld=0 give UP.
        final double hd = endBar.high - startBar.high;
        final double ld = endBar.low - startBar.low;

        if (((java.lang.Double.compare(hd, 0) >= 0) && (java.lang.Double.compare(ld, 0) >= 0)) ||
                ((java.lang.Double.compare(hd, 0) > 0) && (java.lang.Double.compare(hd, -ld) >= 0)) ||
                ((java.lang.Double.compare(ld, 0) > 0) && (java.lang.Double.compare(ld, -hd) >= 0))) {
            trendDirection = Direction.UP;
        } else if (((java.lang.Double.compare(hd, 0) <= 0) && (java.lang.Double.compare(ld, 0) <= 0)) ||
                ((java.lang.Double.compare(hd, 0) < 0) && (java.lang.Double.compare(hd, -ld) <= 0)) ||
                ((java.lang.Double.compare(ld, 0) < 0) && (java.lang.Double.compare(ld, -hd) <= 0))) {
            trendDirection = Direction.DOWN;
        } else {
            trendDirection = Direction.UP;
        }
    }

    private void updateLabels() {
        // When "Show Percentage" is off, the level labels show only the price. The swing and
        // retracement labels never show a percentage.
        final boolean displayPercentage = ((Boolean) getProperties().getProperty("Show Percentage").getValue()).booleanValue();

        // The swing high and swing low labels are shifted 2 units along the time axis; the other
        // labels sit at the line's start.
        updateLabel("Swing High Line", "Swing High Line Text", null, 2);
        updateLabel("Swing Low Line", "Swing Low Line Text", null, 2);
        updateLabel("Retracement Line", "Retracement Line Text", null, 0);
        updateLabel("LEVEL1 Line", "LEVEL1 Line Text", displayPercentage ? getPercentageValue("Level1 Percentage") : null, 0);
        updateLabel("LEVEL2 Line", "LEVEL2 Line Text", displayPercentage ? getPercentageValue("Level2 Percentage") : null, 0);
        updateLabel("LEVEL3 Line", "LEVEL3 Line Text", displayPercentage ? getPercentageValue("Level3 Percentage") : null, 0);
        updateLabel("LEVEL4 Line", "LEVEL4 Line Text", displayPercentage ? getPercentageValue("Level4 Percentage") : null, 0);
        updateLabel("LEVEL5 Line", "LEVEL5 Line Text", displayPercentage ? getPercentageValue("Level5 Percentage") : null, 0);
        updateLabel("LEVEL6 Line", "LEVEL6 Line Text", displayPercentage ? getPercentageValue("Level6 Percentage") : null, 0);
    }

    private void updateLabel(final String lineId,
                             final String textId,
                             final Double percentage,
                             final int xOffset) {
        // The label is placed at the earlier end of its line plus xOffset. Its Y is the line's
        // axis position moved by 3.0 and converted back to a chart value, so the text keeps a
        // fixed gap from the line on screen.
        final LineShape refLine = (LineShape) getPrimitive(lineId);
        final TextLabel refText = (TextLabel) getPrimitive(textId);
        final double minX = (refLine.getStartX() < refLine.getEndX()) ? refLine.getStartX() : refLine.getEndX();
        final String valueMode = getValueMode();
        final Coordinates scale = getScale();
        final double refY = scale.toPercent(valueMode, toAxisY(refLine.getStartY(), refLine.getStartYRatio()) - 3.0);

        // The text is the line's price formatted by the scale. A non-null percentage appends it in
        // brackets with a percent sign.
        String presentation = scale.format(toRatioY(refLine.getStartY(), refLine.getStartYRatio()));

        if (percentage != null) {
            presentation += " [" + DoubleStrings.formatDecimal(percentage.doubleValue(), 1) + "%]";
        }

        refText.setText(presentation);
        refText.setY(refY);
        refText.setX(minX + xOffset);
    }

    /**
     * Returns null when the property is missing or reading it throws anything, for example a value
     * that is not a Double. The label then shows only the price instead of failing.
     */
    private Double getPercentageValue(final String propertyName) {
        try {
            final Property property = getProperties().getProperty(propertyName);

            if (property == null) {
                return null;
            }

            return (Double) property.getValue();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * For each named line, the tool-level property name is mapped to the line's own key, and the
     * same Property object is stored in that line's container.
     */
    private void applyStyle(String propertyName,
                            Property prop,
                            String... lineNames) {
        for (int i = 0; i < lineNames.length; i++) {
            final String lineName = lineNames[i];
            final String targetPropertyName = styleKey(propertyName);
            final LineShape lineShape = (LineShape) getPrimitive(lineName);
            lineShape.getProperties().setProperty(targetPropertyName, prop);
        }
    }

    /**
     * Maps the three color names to "Line Color", the three weight names to "Line Weight" and the
     * two style names to "Line Style". Any other name is returned unchanged.
     */
    private String styleKey(final String propertyName) {
        if (propertyName.equals("Swing High Line Color") ||
                propertyName.equals("Retracement Line Color") ||
                propertyName.equals("Oblique Lines Color")) {
            return "Line Color";
        }

        if (propertyName.equals("Line Weight") ||
                propertyName.equals("Levels Weight") ||
                propertyName.equals("Oblique Line Weight")) {
            return "Line Weight";
        }

        if (propertyName.equals("Swing Lines Style") ||
                propertyName.equals("Retracement Lines Style")) {
            return "Line Style";
        }

        return propertyName;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void resetHover() {
    }

    @Override
    public void dragTo(int part, double clickX, double clickY) {
    }

    @Override
    public void render(TooltipSettings ts,
                       CharMapper inputs) {
    }

    @Override
    public void refreshLayout() {
    }

    @Override
    public void setSelected(boolean v) {
    }

    @Override
    public void onPointAdded(HandledPoint point) {
        // The level and end points share one price. Adding either one copies its price to the
        // other and disables the other's handles, so only one of the pair can be edited; a full
        // layout follows.
        if (point.getIdStr().equals("Retracement Level Point")) {
            final HandledPoint endPoint = (HandledPoint) getPoint("Retracement End Point");
            endPoint.setY(point.getY());
            endPoint.setHandlesEnabled(false);
        } else if (point.getIdStr().equals("Retracement End Point")) {
            final HandledPoint levelPoint = (HandledPoint) getPoint("Retracement Level Point");
            levelPoint.setY(point.getY());
            levelPoint.setHandlesEnabled(false);
        }

        updatePointLayout();
        invalidateBounds();
    }

    @Override
    public void onPointRemoved(HandledPoint point) {
        // Removing either point of the pair re-enables the other's handles. Only the bounds are
        // invalidated; the geometry is not rebuilt.
        if (point.getIdStr().equals("Retracement Level Point")) {
            final HandledPoint endPoint = (HandledPoint) getPoint("Retracement End Point");
            endPoint.setHandlesEnabled(true);
        } else if (point.getIdStr().equals("Retracement End Point")) {
            final HandledPoint levelPoint = (HandledPoint) getPoint("Retracement Level Point");
            levelPoint.setHandlesEnabled(true);
        }

        invalidateBounds();
    }

    @Override
    public void loadXml(XmlNode element) {
        // After the superclass has loaded the points, the handle state of the level and end pair
        // is restored. The end point is checked first, and whichever point has active handles
        // disables the other's.
        super.loadXml(element);
        final HandledPoint levelPoint = (HandledPoint) getPoint("Retracement Level Point");
        final HandledPoint endPoint = (HandledPoint) getPoint("Retracement End Point");
        if (endPoint.isHandlesActive()) {
            levelPoint.setHandlesEnabled(false);
        }
        if (levelPoint.isHandlesActive()) {
            endPoint.setHandlesEnabled(false);
        }
    }

}
