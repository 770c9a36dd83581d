/*
 * Draws a triangle from three draggable points, A, B and C, joined by three line shapes and a
 * filled polygon. While the mode is 2, mouse events place the points one by one, and moving the
 * mouse drags the next unplaced point and any points not yet placed, so the triangle stretches
 * with the cursor; placing C switches the mode to 1. After that, point drags change a point and
 * updatePointLayout rebuilds the lines and polygon from the points, while updatePrimitiveLayout
 * copies line endpoints back into the points. Only Line AB's and the polygon's properties are
 * offered for editing; changes to line properties are copied onto all three lines.
 */
package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.FilledPolygon;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.FillColorPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;

public class TriangleDrawing extends AbstractPrimitive {

    public TriangleDrawing(String id, ChartContainer pc) {
        super(id, pc);
    }

    @Override
    protected void createPrimitives() {
        // The names given here are the keys later used with getPrimitive, so they must match
        // exactly.
        addPrimitive(new LineShape(this, "Line AB", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Line BC", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Line CA", getStickMode(), getValueMode()));
        addPrimitive(new FilledPolygon(this, "Filled Triangle", getStickMode(), getValueMode()));
    }

    @Override
    protected void createPoints() {
        // These three handles are the single source of the triangle's corners; the lines and
        // polygon are rebuilt from them.
        addPoint(new SensitivePoint(this, "Point A", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point B", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point C", getStickMode(), getValueMode()));
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        // Each press in mode 2 fixes one more point; the three branches run in order across three
        // separate presses.
        if (getMode() == 2) {
            Coordinates coord = getScale();
            String stick = getStickMode();
            String value = getValueMode();
            double xVal = coord.toScaledValue(stick, x);
            double yVal = coord.toPercent(value, y);
            SensitivePoint pA = getPoint("Point A");
            SensitivePoint pB = getPoint("Point B");
            if (!pointAPlaced) {
                // All three corners start on the press location, so the triangle is degenerate
                // until later events move B and C.
                setPoints(xVal, yVal, xVal, yVal, xVal, yVal);
                setBoundsFromCorners(x, y, x, y);
                setCursorType(Cursor.CROSSHAIR_CURSOR);
                pointAPlaced = true;
            } else if (!pointBPlaced) {
                // A keeps its stored value and B and C both move to the press, so C keeps
                // following the cursor until it is fixed.
                setPoints(pA.getX(), pA.getY(), xVal, yVal, xVal, yVal);
                invalidateBounds();
                pointBPlaced = true;
            } else if (!pointCPlaced) {
                setPoints(pA.getX(), pA.getY(), pB.getX(), pB.getY(), xVal, yVal);
                // Placing C ends placement; later mouse events go to the superclass handlers.
                setMode((byte) 1);
                setCursorType(Cursor.DEFAULT_CURSOR);
                pointCPlaced = true;
            }
            return true;
        }
        return super.handleMouseDragStart(x, y);
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        if (getMode() == 2) {
            String stick = getStickMode();
            String value = getValueMode();
            Coordinates coord = getScale();
            double xval = coord.toScaledValue(stick, x);
            double yval = coord.toPercent(value, y);
            if (!pointAPlaced) {
                // Returning false here, before A exists, lets the caller treat the release as
                // unhandled.
                return false;
            }
            SensitivePoint pA = getPoint("Point A");
            // A release close to A, in converted chart values rather than pixels, is treated as a
            // plain click: B is not placed, so the next press places it instead. For example, a
            // release whose x and y both differ from A's by 3 leaves B unplaced.
            if ((Math.abs(pA.getX() - xval) < 5) && (Math.abs(pA.getY() - yval) < 5)) {
                return true;
            }
            if (!pointBPlaced) {
                // A release far enough from A places B there, so A and B can be set in one
                // press-drag-release.
                setPoints(pA.getX(), pA.getY(), xval, yval, xval, yval);
                invalidateBounds();
                pointBPlaced = true;
            }
            return true;
        }
        return super.handleMouseDragEnd(x, y);
    }

    @Override
    public boolean handleMouseDragMove(int x, int y) {
        if (getMode() == 2) {
            String stick = getStickMode();
            String value = getValueMode();
            Coordinates coord = getScale();
            double xval = coord.toScaledValue(stick, x);
            double yval = coord.toPercent(value, y);
            SensitivePoint pA = getPoint("Point A");
            SensitivePoint pB = getPoint("Point B");
            // Only the next unplaced point and the points after it follow the cursor; fixed points
            // are reread from the handles.
            if (pointAPlaced && !pointBPlaced) {
                setPoints(pA.getX(), pA.getY(), xval, yval, xval, yval);
            } else if (pointAPlaced && pointBPlaced && !pointCPlaced) {
                setPoints(pA.getX(), pA.getY(), pB.getX(), pB.getY(), xval, yval);
            }
            // Bounds are invalidated on every move in mode 2, even when no point changed.
            invalidateBounds();
            return true;
        }
        return super.handleMouseDragMove(x, y);
    }

    @Override
    public boolean handleMouseMoved(int x, int y) {
        if (getMode() == 2) {
            Coordinates coord = getScale();
            String stick = getStickMode();
            String value = getValueMode();
            double xval = coord.toScaledValue(stick, x);
            double yval = coord.toPercent(value, y);
            SensitivePoint pA = getPoint("Point A");
            SensitivePoint pB = getPoint("Point B");
            if (pointAPlaced) {
                if (!pointBPlaced) {
                    // Same rubber-band update as during a drag, so the triangle also follows the
                    // cursor between presses.
                    setPoints(pA.getX(), pA.getY(), xval, yval, xval, yval);
                } else if (!pointCPlaced) {
                    setPoints(pA.getX(), pA.getY(), pB.getX(), pB.getY(), xval, yval);
                }
            }
            invalidateBounds();
            return true;
        }
        return super.handleMouseMoved(x, y);
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        String stick = getStickMode();
        String value = getValueMode();
        Coordinates coord = getScale();
        double xval = coord.toScaledValue(stick, x);
        double yval = coord.toPercent(value, y);
        // Only the dragged handle changes; the lines and polygon are then rebuilt from all three
        // handles.
        point.setX(xval);
        point.setY(yval);
        updatePointLayout();
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new FillColorPanel(Messages.getMessage("Charts", "Triangle Properties"), getProperties());
    }

    @Override
    public void updatePointLayout() {
        SensitivePoint p0 = getPoint("Point A");
        SensitivePoint p1 = getPoint("Point B");
        SensitivePoint p2 = getPoint("Point C");
        LineShape lineAB = (LineShape) getPrimitive("Line AB");
        LineShape lineBC = (LineShape) getPrimitive("Line BC");
        LineShape lineCA = (LineShape) getPrimitive("Line CA");
        // Each line starts at one corner and ends at the next (A to B, B to C, C to A), carrying
        // both values and ratios, so the three lines always share endpoints.
        lineAB.setStart(p0.getX(), p0.getY(), p0.getXRatio(), p0.getYRatio());
        lineAB.setEnd(p1.getX(), p1.getY(), p1.getXRatio(), p1.getYRatio());
        lineBC.setStart(p1.getX(), p1.getY(), p1.getXRatio(), p1.getYRatio());
        lineBC.setEnd(p2.getX(), p2.getY(), p2.getXRatio(), p2.getYRatio());
        lineCA.setStart(p2.getX(), p2.getY(), p2.getXRatio(), p2.getYRatio());
        lineCA.setEnd(p0.getX(), p0.getY(), p0.getXRatio(), p0.getYRatio());
        // The polygon is refreshed last so it matches the handles just copied into the lines.
        resetHover();
    }

    @Override
    public void updatePrimitiveLayout() {
        LineShape lineAB = (LineShape) getPrimitive("Line AB");
        LineShape lineBC = (LineShape) getPrimitive("Line BC");
        SensitivePoint p0 = getPoint("Point A");
        // Only lines AB and BC are read: AB gives A and B, BC's end gives C, and CA adds no new
        // corner. Ratios are not copied back here.
        p0.setX(lineAB.getStartX());
        p0.setY(lineAB.getStartY());
        SensitivePoint p1 = getPoint("Point B");
        p1.setX(lineAB.getEndX());
        p1.setY(lineAB.getEndY());
        SensitivePoint p2 = getPoint("Point C");
        p2.setX(lineBC.getEndX());
        p2.setY(lineBC.getEndY());
    }

    @Override
    protected void applyColor(PropertyContainer props, Color background) {
        // White lines when the background calls for white text, otherwise a darkened blue.
        Color foreground = Color.WHITE;
        if (!ColorUtil.shouldUseWhiteText(background)) {
            foreground = ColorUtil.darken(Color.BLUE);
        }
        props.getProperty("Line Color").setValue(foreground);
    }

    @Override
    protected void visitProperties(PropertyVisitor v) {
        super.visitProperties(v);
        // Line BC and Line CA are not listed because onPropertyChanged copies Line AB's property
        // changes onto them.
        PropertyContainer props = getPrimitive("Line AB").getProperties();
        addAllProperties(v, props);
        props = getPrimitive("Filled Triangle").getProperties();
        addAllProperties(v, props);
    }

    private void addAllProperties(PropertyVisitor v, PropertyContainer props) {
        Property prop;
        PropertyFactory factory = PropertyFactory.getInstance();
        Enumeration propNames = props.propertyNames();
        while (propNames.hasMoreElements()) {
            String name = (String) propNames.nextElement();
            // Each property is a copy wired to the property handler, so edits come back through
            // onPropertyChanged instead of changing the line or polygon directly.
            prop = factory.copyProperty(props.getProperty(name));
            prop.addChangeListener(getPropertyHandler());
            v.visit(prop);
        }
    }

    @Override
    protected void onPropertyChanged(Property prop) {
        PropertyContainer p1 = getPrimitive("Line AB").getProperties();
        PropertyContainer p2 = getPrimitive("Line BC").getProperties();
        PropertyContainer p3 = getPrimitive("Line CA").getProperties();
        PropertyContainer p4 = getPrimitive("Filled Triangle").getProperties();
        // A name found on Line AB is applied to all three lines; the polygon is only checked when
        // the name is not a line property, and the superclass handles names found on neither.
        if (p1.getProperty(prop.getName()) != null) {
            p1.setProperty(prop.getName(), prop);
            p2.setProperty(prop.getName(), prop);
            p3.setProperty(prop.getName(), prop);
        } else if (p4.getProperty(prop.getName()) != null) {
            p4.setProperty(prop.getName(), prop);
        } else {
            super.onPropertyChanged(prop);
        }
    }

    protected void resetHover() {
        SensitivePoint p0 = getPoint("Point A");
        SensitivePoint p1 = getPoint("Point B");
        SensitivePoint p2 = getPoint("Point C");
        // The arrays list the corners in A, B, C order, with values and ratios at matching
        // indexes.
        double[] xPoints = {p0.getX(), p1.getX(), p2.getX()};
        double[] yPoints = {p0.getY(), p1.getY(), p2.getY()};
        double[] xPoints2 = {p0.getXRatio(), p1.getXRatio(), p2.getXRatio()};
        double[] yPoints2 = {p0.getYRatio(), p1.getYRatio(), p2.getYRatio()};
        FilledPolygon polygon = (FilledPolygon) getPrimitive("Filled Triangle");
        polygon.setPoints(xPoints, yPoints, xPoints2, yPoints2);
    }

    @Override
    public boolean isInteractive() {
        // Always false for this drawing.
        return false;
    }

    private void setPoints(double x0, double y0, double x1, double y1, double x2, double y2) {
        SensitivePoint p0 = getPoint("Point A");
        SensitivePoint p1 = getPoint("Point B");
        SensitivePoint p2 = getPoint("Point C");
        // Handle values are set first; the lines then take these values with each handle's current
        // ratios.
        p0.setX(x0);
        p0.setY(y0);
        p1.setX(x1);
        p1.setY(y1);
        p2.setX(x2);
        p2.setY(y2);
        LineShape lineAB = (LineShape) getPrimitive("Line AB");
        LineShape lineBC = (LineShape) getPrimitive("Line BC");
        LineShape lineCA = (LineShape) getPrimitive("Line CA");
        lineAB.setStart(x0, y0, p0.getXRatio(), p0.getYRatio());
        lineAB.setEnd(x1, y1, p1.getXRatio(), p1.getYRatio());
        lineBC.setStart(x1, y1, p1.getXRatio(), p1.getYRatio());
        lineBC.setEnd(x2, y2, p2.getXRatio(), p2.getYRatio());
        lineCA.setStart(x2, y2, p2.getXRatio(), p2.getYRatio());
        lineCA.setEnd(x0, y0, p0.getXRatio(), p0.getYRatio());
        // Keeps the filled polygon in step with the lines after every placement update.
        resetHover();
    }

    //Point Sequences
    private boolean pointAPlaced;
    /**
     * Placement progress flags, set in the order A, B, C while the mode is 2; handlers test them
     * to pick which point the mouse controls.
     */
    private boolean pointBPlaced;
    private boolean pointCPlaced;

}
