/*
 * Draws a channel of two line segments whose vertical spans mirror each other, with a filled
 * four-sided area between them and hover labels on both lines. While the tool is being created
 * (mode 2), it runs a click sequence: the first press anchors the upper line, a second press or a
 * drag release sets its end, mouse movement then positions the lower line, and a third press
 * switches to mode 1. The four sensitive points and the two lines hold the same coordinates.
 * updatePointLayout copies them from points to lines, updatePrimitiveLayout copies them from lines
 * to points, and ensurePointIndex then rebuilds the area. Most methods catch any Throwable and
 * report it through ErrorReporter instead of letting it escape.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.chart.InteractionMode;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.FillAreaOval;
import CVS.chart.drawing.FillableShape;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.order.tooltip.TooltipSettings;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Enumeration;

public class DisjointChannelTool extends MultiPointTool {

    /**
     * These are the corners of the channel: the first pair ends the upper line and the second pair
     * ends the lower one.
     */
    protected SensitivePoint startFirstPoint, stopFirstPoint;
    protected SensitivePoint startSecondPoint, stopSecondPoint;

    protected LabeledLine upLine, downLine;
    protected FillAreaOval area;

    /**
     * These flags track progress through the creation click sequence and are read only in mode 2.
     */
    protected boolean firstClickDone, secondClickDone;

    public DisjointChannelTool(String name, ChartContainer root) {
        super(name, root);
    }

    @Override
    protected void createPrimitives() {
        try {
            upLine = new LabeledLine(DisjointChannelTool.this,
                    "Up Line", getStickMode(), getValueMode());

            downLine = new LabeledLine(DisjointChannelTool.this,
                    "Down Line", getStickMode(), getValueMode());

            area = new FillAreaOval(DisjointChannelTool.this, "Area",
                    getStickMode(), getValueMode());

            addPrimitive(upLine);
            addPrimitive(downLine);
            addPrimitive(area);
        } catch (Throwable e) {
            // A failure is only reported, and any primitive not yet built stays null.
            ErrorReporter.report(e, getClass(), "Build Components Set");
        }
    }

    @Override
    protected void createPoints() {
        try {
            startFirstPoint = new SensitivePoint(DisjointChannelTool.this,
                    "Start First Point", getStickMode(), getValueMode());
            stopFirstPoint = new SensitivePoint(DisjointChannelTool.this,
                    "Stop First Point", getStickMode(), getValueMode());
            startSecondPoint = new SensitivePoint(DisjointChannelTool.this,
                    "Start Second Point", getStickMode(), getValueMode());
            stopSecondPoint = new SensitivePoint(DisjointChannelTool.this,
                    "Stop Second Point", getStickMode(), getValueMode());
            addPoint(startFirstPoint);
            addPoint(stopFirstPoint);
            addPoint(startSecondPoint);
            addPoint(stopSecondPoint);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Build sensitive points");
        }
    }

    /**
     * Only the upper line's and the area's properties are exposed, each as a copy with the
     * listener attached. The lower line gets its values through onPropertyChanged, which writes
     * every line setting to both lines.
     */
    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);
        try {
            PropertyListener listener = getPropertyHandler();
            PropertyFactory factory = PropertyFactory.getInstance();

            PropertyContainer ucontainer = upLine.getProperties();
            Enumeration opt = ucontainer.propertyNames();

            while (opt.hasMoreElements()) {
                String name = (String) opt.nextElement();
                Property property = ucontainer.getProperty(name);
                property = factory.copyProperty(property);
                property.addChangeListener(listener);
                visitor.visit(property);
            }

            PropertyContainer fcontainer = area.getProperties();
            Enumeration slider = fcontainer.propertyNames();

            while (slider.hasMoreElements()) {
                String name = (String) slider.nextElement();
                Property property = fcontainer.getProperty(name);
                property = factory.copyProperty(property);
                property.addChangeListener(listener);
                visitor.visit(property);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Create Properties Set");
        }
    }

    @Override
    protected void onPropertyChanged(Property property) {
        try {

            PropertyContainer ucontainer = upLine.getProperties();
            PropertyContainer dcontainer = downLine.getProperties();
            PropertyContainer fcontainer = area.getProperties();

            String id = property.getName();

            // A name known to the upper line's container is treated as a line setting and applied
            // to both lines. A Line Color change also becomes the area's fill color, so the fill
            // follows the lines.
            if (ucontainer.getProperty(id) != null) {
                ucontainer.setProperty(id, property);
                dcontainer.setProperty(id, property);

                if (id.equals("Line Color")) {
                    Color primary = (Color) property.getValue();
                    ((FillableShape) area).setFillColor(primary);
                }

            } else if (fcontainer.getProperty(id) != null) {
                // Otherwise an area setting is applied to the area alone, and anything else goes
                // to the parent.
                fcontainer.setProperty(id, property);
            } else {
                super.onPropertyChanged(property);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Primitive property changed event");
        }
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        try {
            // Outside creation mode 2, the parent handles the press.
            if (getMode() != 2) {
                return super.handleMouseDragStart(x, y);
            }

            String xm = getStickMode();
            String ym = getValueMode();
            Coordinates coordinates = getScale();
            double xPosition = coordinates.toScaledValue(xm, x);
            double yPosition = coordinates.toPercent(ym, y);

            // On the first press, the upper line collapses to a point at the click, both first
            // points move there, and the bounds start as the single pixel clicked.
            if (!firstClickDone) {
                upLine.setStartX(xPosition);
                upLine.setStartY(yPosition);

                upLine.setEndX(xPosition);
                upLine.setEndY(yPosition);

                startFirstPoint.setX(xPosition);
                startFirstPoint.setY(yPosition);

                stopFirstPoint.setX(xPosition);
                stopFirstPoint.setY(yPosition);

                setBoundsFromCorners(x, y, x, y);
                setCursorType(Cursor.CROSSHAIR_CURSOR);
                firstClickDone = true;
            } else if (!secondClickDone) {
                // On the second press, the upper line's end is fixed where the mouse is.
                upLine.setEndX(xPosition);
                upLine.setEndY(yPosition);

                stopFirstPoint.setX(xPosition);
                stopFirstPoint.setY(yPosition);

                invalidateBounds();
                setCursorType(Cursor.MOVE_CURSOR);
                secondClickDone = true;
            } else {
                // On the third press, the final shape is laid out from the points and the tool
                // returns to mode 1, ending creation.
                updatePointLayout();
                invalidateBounds();
                setMode((byte) 1);
                setCursorType(Cursor.DEFAULT_CURSOR);
            }

            return true;
        } catch (Throwable e) {
            // A failure is reported, and the press still counts as handled through the return
            // below.
            ErrorReporter.report(e, getClass(), "Mouse pressed event");
        }

        return true;
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        try {
            if (getMode() != 2) {
                return super.handleMouseDragEnd(x, y);
            }

            String xm = getStickMode();
            String ym = getValueMode();
            Coordinates coordinates = getScale();
            double xPosition = coordinates.toScaledValue(xm, x);
            double yPosition = coordinates.toPercent(ym, y);

            // A release closer than 5 units to the first corner in both axes is ignored as a plain
            // click, so the next press acts as the second click. The units are the scaled x value
            // and the y percent, not pixels; for example, a start at x 100, y 40 and a release at
            // x 103, y 42 is ignored.
            double distanceX = Math.abs(startFirstPoint.getX() - xPosition);
            double distanceY = Math.abs(startFirstPoint.getY() - yPosition);

            if ((distanceX < 5) && (distanceY < 5)) {
                return true;
            }

            // A release after a real drag completes the upper line at once and also places the
            // lower line's end there. Later mouse moves then shape the lower line, and the next
            // press ends creation.
            if (!secondClickDone) {
                upLine.setEndX(xPosition);
                upLine.setEndY(yPosition);
                stopFirstPoint.setX(xPosition);
                stopFirstPoint.setY(yPosition);
                stopSecondPoint.setX(xPosition);
                stopSecondPoint.setY(yPosition);
                invalidateBounds();
                setCursorType(Cursor.MOVE_CURSOR);
                secondClickDone = true;
            }

            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Mouse released event");
        }

        return true;
    }

    @Override
    public boolean handleMouseDragMove(int x, int y) {
        try {
            if (getMode() != 2) {
                return super.handleMouseDragMove(x, y);
            }

            // While the upper line is being drawn, its end follows the drag.
            if (firstClickDone && !secondClickDone) {
                String xm = getStickMode();
                String ym = getValueMode();
                Coordinates coordinates = getScale();
                double xPosition = coordinates.toScaledValue(xm, x);
                double yPosition = coordinates.toPercent(ym, y);

                upLine.setEndX(xPosition);
                upLine.setEndY(yPosition);
                stopFirstPoint.setX(xPosition);
                stopFirstPoint.setY(yPosition);
                invalidateBounds();
            }

            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Mouse dragged event");
        }

        return true;
    }

    @Override
    public boolean handleMouseMoved(int x, int y) {
        try {
            if (getMode() != 2) {
                return super.handleMouseMoved(x, y);
            }

            String xm = getStickMode();
            String ym = getValueMode();
            Coordinates coordinates = getScale();
            double xPosition = coordinates.toScaledValue(xm, x);
            double yPosition = coordinates.toPercent(ym, y);

            // Between the first and second clicks, a move rubber-bands the upper line. Otherwise,
            // including before the first click, the lower line's end follows the mouse and
            // updatePointLayout derives its start.
            if (firstClickDone && !secondClickDone) {
                upLine.setEndX(xPosition);
                upLine.setEndY(yPosition);

                stopFirstPoint.setX(xPosition);
                stopFirstPoint.setY(yPosition);

                invalidateBounds();
            } else {
                stopSecondPoint.setX(xPosition);
                stopSecondPoint.setY(yPosition);
                updatePointLayout();
                invalidateBounds();
            }

            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Mouse moved event");
        }

        return true;
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        try {
            String xm = getStickMode();
            String ym = getValueMode();
            Coordinates coordinates = getScale();
            double xPosition = coordinates.toScaledValue(xm, x);
            double yPosition = coordinates.toPercent(ym, y);

            // The point is moved to the mouse position and the other line is realigned. Dragging a
            // start point adjusts the opposite line's start, dragging the first stop point adjusts
            // the lower line's end, and dragging the second stop point adjusts the lower line's
            // start.
            point.setX(xPosition);
            point.setY(yPosition);

            if (point.getIdStr().equals("Start First Point")) {
                updateStartPosition(startFirstPoint, stopFirstPoint, startSecondPoint, stopSecondPoint);
            }

            if (point.getIdStr().equals("Start Second Point")) {
                updateStartPosition(startSecondPoint, stopSecondPoint, startFirstPoint, stopFirstPoint);
            }

            if (point.getIdStr().equals("Stop First Point")) {
                updateStopFirstPosition(startFirstPoint, stopFirstPoint, startSecondPoint, stopSecondPoint);
            }

            if (point.getIdStr().equals("Stop Second Point")) {
                setCursorType(Cursor.N_RESIZE_CURSOR);
                updateStopSecondPosition(startFirstPoint, stopFirstPoint, startSecondPoint, stopSecondPoint);
            }

            updatePointLayout();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Sensitive point dragged");
        }
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        PrimitivePropertiesDialog dialog = new PrimitivePropertiesDialog(
                Messages.getMessage("Charts", "id_disjoint_channel_preferences"), getProperties());
        return dialog;
    }

    @Override
    public void updatePrimitiveLayout() {
        try {
            // This is the inverse of updatePointLayout: points are read back from the line
            // endpoints, and the area is then rebuilt from them.
            startFirstPoint.setX(upLine.getStartX());
            startFirstPoint.setY(upLine.getStartY());
            stopFirstPoint.setX(upLine.getEndX());
            stopFirstPoint.setY(upLine.getEndY());

            startSecondPoint.setX(downLine.getStartX());
            startSecondPoint.setY(downLine.getStartY());
            stopSecondPoint.setX(downLine.getEndX());
            stopSecondPoint.setY(downLine.getEndY());
            ensurePointIndex();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update sensitive points postion");
        }
    }

    /**
     * Keeps both lines at the same vertical span with mirrored direction. The third point takes
     * the first point's x and sits that span away from the fourth point, on the side that reverses
     * the first line's slope, and the fourth point takes the second point's x. For example, first
     * y 50, second y 30 and fourth y 10 give a distance of 20 and a third y of -10, so the line
     * falling from 50 to 30 pairs with one rising from -10 to 10.
     */
    private void updateStartPosition(SensitivePoint theFirst, SensitivePoint theSecond, SensitivePoint theThird, SensitivePoint theForth) {
        try {
            double distance = Math.abs(theFirst.getY() - theSecond.getY());
            double currentY = theFirst.getY();
            double suposedY = theSecond.getY();
          
            if (currentY > suposedY) {
                theThird.setX(theFirst.getX());  
                theThird.setY(theForth.getY() - distance);
            } else {
                theThird.setX(theFirst.getX());  
                theThird.setY(theForth.getY() + distance);
            }
            theForth.setX(theSecond.getX());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update start point position");
        }
    }

    /**
     * Mirrors updateStartPosition but keeps the third point's y fixed. The fourth point takes the
     * second point's x and is placed the span away from the third point; for example, first y 50,
     * second y 30 and third y 0 give a fourth y of 20.
     */
    private void updateStopFirstPosition(SensitivePoint theFirst, SensitivePoint theSecond, SensitivePoint theThird, SensitivePoint theForth) {
        try {
            double distance = Math.abs(theFirst.getY() - theSecond.getY());
            double currentY = theFirst.getY();
            double suposedY = theSecond.getY();

            if (currentY > suposedY) {
                theForth.setX(theSecond.getX());
                theForth.setY(theThird.getY() + distance);
            } else {
                theForth.setX(theSecond.getX());
                theForth.setY(theThird.getY() - distance);
            }
            theThird.setX(theFirst.getX());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update stop first position");
        }
    }

    /**
     * Computes exactly as updateStartPosition does. Called for the stop-second drag, it moves the
     * lower line's start so the mirrored span follows the dragged end.
     */
    private void updateStopSecondPosition(SensitivePoint theFirst, SensitivePoint theSecond, SensitivePoint theThird, SensitivePoint theForth) {
        try {
            double distance = Math.abs(theFirst.getY() - theSecond.getY());
            double currentY = theFirst.getY();
            double suposedY = theSecond.getY();
          
            if (currentY > suposedY) {
                theThird.setX(theFirst.getX());  
                theThird.setY(theForth.getY() - distance);
            } else {
                theThird.setX(theFirst.getX());
                theThird.setY(theForth.getY() + distance);
            }
            theForth.setX(theSecond.getX());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update stop second position");
        }
    }

    @Override
    public void updatePointLayout() {
        try {
            upLine.setStartX(startFirstPoint.getX());
            upLine.setEndX(stopFirstPoint.getX());
            upLine.setStartY(startFirstPoint.getY());
            upLine.setEndY(stopFirstPoint.getY());

            // During creation, the lower line's start is derived from the upper line and the lower
            // line's end, so the mouse never sets it directly.
            if (getMode() == 2) {
                updateStartPosition(startFirstPoint, stopFirstPoint, startSecondPoint, stopSecondPoint);
            }

            downLine.setEndX(stopSecondPoint.getX());
            downLine.setEndY(stopSecondPoint.getY());
            downLine.setStartX(startSecondPoint.getX());
            downLine.setStartY(startSecondPoint.getY());
            ensurePointIndex();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Update components position");
        }
    }

    @Override
    public void paint(Graphics gr, InteractionMode process, Color bg) {
        // The labels are drawn after the parent's paint so they appear over the shapes.
        super.paint(gr, process, bg);
        upLine.drawLabel(gr);
        downLine.drawLabel(gr);
    }

    /**
     * Rebuilds the fill polygon only when the lower line's start x is not NaN. The corners are
     * ordered start first, stop first, stop second, start second, so the outline runs along the
     * upper line and back along the lower one instead of crossing between them. Each point's
     * ratios are passed in the same order.
     */
    protected void ensurePointIndex() {
        if (!Double.isNaN(downLine.getStartX())) {
            try {
                double startFirst_X = startFirstPoint.getX();
                double startFirst_Y = startFirstPoint.getY();

                double stopFirst_X = stopFirstPoint.getX();
                double stopFirst_Y = stopFirstPoint.getY();

                double stopSecond_X = stopSecondPoint.getX();
                double stopSecond_Y = stopSecondPoint.getY();

                double startSecond_X = startSecondPoint.getX();
                double startSecond_Y = startSecondPoint.getY();

                double area_X[] = new double[] {startFirst_X, stopFirst_X, stopSecond_X, startSecond_X};
                double area_Y[] = new double[] {startFirst_Y, stopFirst_Y, stopSecond_Y, startSecond_Y};

                double xMap[] = new double[] {startFirstPoint.getXRatio(), stopFirstPoint.getXRatio(), stopSecondPoint.getXRatio(), startSecondPoint.getXRatio()};
                double yMap[] = new double[] {startFirstPoint.getYRatio(), stopFirstPoint.getYRatio(), stopSecondPoint.getYRatio(), startSecondPoint.getYRatio()};

                area.setPoints(area_X, area_Y, xMap, yMap);
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Update area component bounds");
            }
        }
    }

    @Override
    public void onPointAdded(HandledPoint point) {
    }

    @Override
    public void onPointRemoved(HandledPoint point) {
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    /**
     * The hover-label hooks below act on both lines the same way: labels are hidden, updated with
     * the row and coordinates, set up with the tooltip settings and char mapper, disposed, and
     * enabled by selection.
     */
    @Override
    public void resetHover() {
        upLine.hideLabel();
        downLine.hideLabel();
    }

    @Override
    public void dragTo(int row, double x, double y) {
        upLine.updateLabel(row, x, y);
        downLine.updateLabel(row, x, y);
    }

    @Override
    public void render(TooltipSettings settings, CharMapper charMapper) {
        upLine.initLabel(settings, charMapper);
        downLine.initLabel(settings, charMapper);
    }

    @Override
    public void refreshLayout() {
        upLine.disposeLabel();
        downLine.disposeLabel();
    }

    @Override
    public void setSelected(boolean state) {
        upLine.setLabelEnabled(state);
        downLine.setLabelEnabled(state);
    }

    @Override
    protected void applyColor(PropertyContainer pcontainer, Color color) {
    }

}
