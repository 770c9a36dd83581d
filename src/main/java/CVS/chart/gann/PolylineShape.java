/*
 * Builds a polyline or closed polygon on a chart from user clicks and keeps its vertices, line
 * segments and fill in step with each other. While the mode is 2, mouse handlers add numbered
 * sensitive points and a trailing rubber-band segment that follows the cursor. Drawing ends when
 * the user clicks near the first vertex, which closes the shape, or when a plain click drops the
 * trailing segment and leaves it open. Later point drags, property edits and XML loading go
 * through updatePointLayout, onPropertyChanged and rebuildSegments. These keep segment i running
 * from point i to point i+1, or to point 0 for the closing segment.
 */
package CVS.chart.gann;

import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.FilledPolygon;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.settings.MedianLinePanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class PolylineShape extends AbstractPrimitive {
    /**
     * Set once the first vertex is placed; after that, drag starts extend the line instead of
     * starting it.
     */
    private boolean started;
    /**
     * Set by closing or by the finishing click; after that, drag starts in mode 2 are swallowed
     * and drag ends return false.
     */
    private boolean finished;
    /**
     * When true, the last segment joins the last point back to point 0 and the background polygon
     * is filled; it is saved as the isClosed attribute.
     */
    private boolean closed;

    /**
     * Every LineShape passed to addPrimitive, in the order added, so a segment's list index is its
     * position along the line.
     */
    private final List segments = new ArrayList();

    public PolylineShape(String chartId, ChartContainer host) {
        super(chartId, host);
    }

    @Override
    protected void applyColor(PropertyContainer properties, Color color) {
        // Keeps the line white for a bright color and switches to an adjusted blue for a dark one,
        // so the line stays visible against the given color.
        Color lineColor = Color.WHITE;

        if (!ColorUtil.isBright(color))
            lineColor = ColorUtil.chooseAdjustedColor(Color.BLUE);

        properties.getProperty("Line Color").setValue(lineColor);
    }

    @Override
    protected void createPrimitives() {
        // The shape's single fill; resetHover only gives it vertices once the shape is closed.
        FilledPolygon fillCloud = new FilledPolygon(this, "Polyline Background", getStickMode(), getValueMode());
        addPrimitive(fillCloud);
    }

    /**
     * Points come only from clicks or from loadPoint, so the shape starts with none.
     */
    @Override
    protected void createPoints() {// no default points
    }

    /**
     * Each press while drawing either starts the polyline, fixes the current segment's end at the
     * press and opens a new one, or closes the shape.
     */
    @Override
    public boolean handleMouseDragStart(int mouseX, int mouseY) {
        // mode 2: the polyline is still being drawn
        if (getMode() != 2)
            return super.handleMouseDragStart(mouseX, mouseY);

        // Mouse pixels become logical values here; stored points and segments keep logical
        // coordinates, not pixels.
        Coordinates coordinates = getScale();

        double logicX = coordinates.toScaledValue(getStickMode(), mouseX);
        double logicY = coordinates.toPercent(getValueMode(), mouseY);

        // The first press places point 0 and a zero-length segment whose end then follows the
        // mouse.
        if (!started) {
            SensitivePoint sp = new SensitivePoint(this, "Polyline_Point_" + getPointCount(), getStickMode(), getValueMode());
            sp.setX(logicX);
            sp.setY(logicY);
            addPoint(sp);

            LineShape shape = createSegment(logicX, logicY, logicX, logicY, "Polyline_Line_" + getSegmentCount());

            addPrimitive(shape);

            addOrderedPrimitive(shape);

            started = true;
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            return true;
        } else if (!finished) {
            LineShape shape = getSegment(getSegmentCount() - 1);

            shape.setEndX(logicX);
            shape.setEndY(logicY);

            SensitivePoint sp = new SensitivePoint(this, "Polyline_Point_" + getPointCount(), getStickMode(), getValueMode());
            sp.setX(logicX);
            sp.setY(logicY);
            addPoint(sp);

            SensitivePoint firstSp = getPointAt(0);

            // The first point is turned back into screen coordinates so that the 10 test below is
            // measured in mouse pixels.
            double firstX = toAxisX(firstSp.getX(), firstSp.getXRatio());
            double firstY = toAxisY(firstSp.getY(), firstSp.getYRatio());

            // clicking near the first point closes the polyline

            if (getPointCount() > 3 && Math.abs(firstX - mouseX) < 10 && Math.abs(firstY - mouseY) < 10) {
                closed = true;

                // The point just added duplicates the first one. Removing it leaves the counts
                // equal. For example, after points 0, 1 and 2 a press near point 0 adds point 3,
                // removes it again, and segment 2 then ends at point 0, giving 3 points and 3
                // segments.
                removePoint(sp.getIdStr());

                shape.setEndX(firstSp.getX());
                shape.setEndY(firstSp.getY());

                finished = true;

                // Leaving mode 2 means later mouse events go to the superclass handlers. It also
                // stops handleMouseClicked from stripping a segment off the closed shape.
                setMode((byte) 1);
                setCursorType(Cursor.DEFAULT_CURSOR);
                updatePointLayout();
                invalidateBounds();

                return true;
            }

            // A fresh zero-length segment starting at the new vertex becomes the rubber band for
            // the next point.
            shape = createSegment(logicX, logicY, logicX, logicY, "Polyline_Line_" + getSegmentCount());

            addPrimitive(shape);

            addOrderedPrimitive(shape);

            invalidateBounds();

            return true;
        } else {
            return true;
        }
    }

    /**
     * Releasing away from where the current segment started turns a press-drag-release into a
     * finished segment plus a new vertex. A release near the start is taken as a simple click and
     * adds nothing.
     */
    @Override
    public boolean handleMouseDragEnd(int mouseX, int mouseY) {
        if (getMode() != 2)
            return super.handleMouseDragEnd(mouseX, mouseY);

        if (!started || finished)
            return false;

        Coordinates coordinates = getScale();

        double logicX = coordinates.toScaledValue(getStickMode(), mouseX);
        double logicY = coordinates.toPercent(getValueMode(), mouseY);

        LineShape shape = getSegment(getSegmentCount() - 1);

        // Both sides are logical values here, unlike the pixel test in handleMouseDragStart.
        if (Math.abs(shape.getStartX() - logicX) < 10 && Math.abs(shape.getStartY() - logicY) < 10)
            return true;

        shape.setEndX(logicX);
        shape.setEndY(logicY);

        SensitivePoint sp = new SensitivePoint(this, "Polyline_Point_" + getPointCount(), getStickMode(), getValueMode());
        sp.setX(logicX);
        sp.setY(logicY);
        addPoint(sp);

        shape = createSegment(logicX, logicY, logicX, logicY, "Polyline_Line_" + getSegmentCount());

        addPrimitive(shape);

        addOrderedPrimitive(shape);

        invalidateBounds();

        return true;
    }

    /**
     * While drawing, the trailing segment's end follows the cursor. Before the first press there
     * is no segment and the event is not consumed.
     */
    @Override
    public boolean handleMouseMoved(int mouseX, int mouseY) {
        if (getMode() != 2)
            return super.handleMouseMoved(mouseX, mouseY);

        if (getSegmentCount() == 0)
            return false;

        Coordinates coordinates = getScale();

        double logicX = coordinates.toScaledValue(getStickMode(), mouseX);
        double logicY = coordinates.toPercent(getValueMode(), mouseY);

        LineShape shape = getSegment(getSegmentCount() - 1);

        shape.setEndX(logicX);
        shape.setEndY(logicY);

        invalidateBounds();

        return true;
    }

    /**
     * Same rubber-band update as handleMouseMoved, for movement with the button held.
     */
    @Override
    public boolean handleMouseDragMove(int mouseX, int mouseY) {
        if (getMode() != 2)
            return super.handleMouseDragMove(mouseX, mouseY);

        if (getSegmentCount() == 0)
            return false;

        Coordinates coordinates = getScale();

        double logicX = coordinates.toScaledValue(getStickMode(), mouseX);
        double logicY = coordinates.toPercent(getValueMode(), mouseY);

        LineShape shape = getSegment(getSegmentCount() - 1);

        shape.setEndX(logicX);
        shape.setEndY(logicY);

        invalidateBounds();

        return true;
    }

    @Override
    public boolean handleMouseClicked(int mouseX, int mouseY) {
        // With at least two points a click ends the open polyline. The trailing rubber-band
        // segment has no end vertex, so it is dropped: points 0, 1, 2 with segments 0, 1, 2 become
        // an open line with segments 0 and 1.
        if (getMode() == 2 && getPointCount() >= 2) {
            LineShape shape = getSegment(getSegmentCount() - 1);

            // The segment is taken out of the ordered list, the primitive map and segments, so
            // drawing, lookup and index order all stay consistent.
            removeOrderedPrimitive(shape);
            removePrimitive(shape.getKey());

            segments.remove(shape);

            finished = true;

            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            updatePointLayout();
            invalidateBounds();

            // Only this finishing path hands the shape to the chart container.
            getChartContainer().addPrimitive(this);

            return true;
        }

        return super.handleMouseClicked(mouseX, mouseY);
    }

    /**
     * Before moving the dragged point, a shape whose last point sits within 10 pixels of its
     * first, with more than 3 points, is closed the same way as during drawing.
     */
    @Override
    protected void beginPointDrag(SensitivePoint point, int mouseX, int mouseY) {
        Coordinates coordinates = getScale();

        double logicX = coordinates.toScaledValue(getStickMode(), mouseX);
        double logicY = coordinates.toPercent(getValueMode(), mouseY);

        SensitivePoint firstSp = getPointAt(0);
        SensitivePoint lastSp = getPointAt(getPointCount() - 1);

        double firstX = toAxisX(firstSp.getX(), firstSp.getXRatio());
        double firstY = toAxisY(firstSp.getY(), firstSp.getYRatio());

        double lastX = toAxisX(lastSp.getX(), lastSp.getXRatio());
        double lastY = toAxisY(lastSp.getY(), lastSp.getYRatio());

        if (Math.abs(firstX - lastX) < 10 && Math.abs(firstY - lastY) < 10 && getPointCount() > 3) {
            closed = true;

            // Removing the last point keeps point ids contiguous, because its index is the
            // highest.
            removePoint(lastSp.getIdStr());

            LineShape shape = getSegment(getSegmentCount() - 1);

            shape.setEndX(firstSp.getX());
            shape.setEndY(firstSp.getY());
        }

        // The dragged point takes the mouse position in logical units, and onPointMoved carries
        // that into the segments touching it.
        point.setX(logicX);
        point.setY(logicY);

        onPointMoved(point);
    }

    @Override
    protected PrimitivePropertiesDialog createEditor() {
        return new MedianLinePanel(Messages.getMessage("Charts", "id_polyline_properties"), getProperties());
    }

    /**
     * The reverse of updatePointLayout: it copies segment endpoints back into points i and i+1.
     */
    @Override
    public void updatePrimitiveLayout() {
        for (int i = 0; i < getSegmentCount() && i < getPointCount(); i++) {
            LineShape shape = getSegment(i);
            SensitivePoint sp0 = getPointAt(i);
            SensitivePoint sp1 = getPointAt(i + 1);

            // For a closed shape point i+1 is missing at the last segment, so that segment is
            // skipped and point 0 keeps its value from segment 0.
            if (shape == null || sp0 == null || sp1 == null)
                continue;

            sp0.setX(shape.getStartX());
            sp0.setY(shape.getStartY());

            sp1.setX(shape.getEndX());
            sp1.setY(shape.getEndY());
        }
    }

    /**
     * Rewrites every segment from the points, so the points are the source of truth after a drag.
     * It then refreshes the fill.
     */
    @Override
    public void updatePointLayout() {
        if (getPointCount() < 2)
            return;

        for (int i = 0; i < getSegmentCount(); i++) {
            LineShape shape = getSegment(i);

            if (shape == null)
                continue;

            SensitivePoint sp0 = getPointAt(i);
            SensitivePoint sp1;

            // The closing segment wraps to point 0. For an open line the last segment ends at
            // point i+1.
            if (i == getSegmentCount() - 1 && closed) {
                sp1 = getPointAt(0);
            } else {
                sp1 = getPointAt(i + 1);
            }

            if (sp0 == null || sp1 == null)
                continue;

            shape.setStartX(sp0.getX());
            shape.setStartY(sp0.getY());

            shape.setEndX(sp1.getX());
            shape.setEndY(sp1.getY());
        }

        resetHover();
    }

    /**
     * Each background property is exposed as a copy with the shape's change handler attached, so
     * edits reach onPropertyChanged, which writes them into the polygon.
     */
    protected void addPropertiesFrom(PropertyVisitor visitor, PropertyContainer properties) {
        Enumeration names = properties.propertyNames();
        PropertyFactory factory = PropertyFactory.getInstance();

        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();

            Property property = factory.copyProperty(properties.getProperty(name));

            property.addChangeListener(getPropertyHandler());

            visitor.visit(property);
        }
    }

    /**
     * Adds the line settings that createSegment and onPropertyChanged read by name, then the
     * background polygon's own properties.
     */
    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);

        PropertyFactory factory = PropertyFactory.getInstance();
        Property prop;

        prop = factory.colorProperty("Line Color", Color.BLACK);
        prop.addChangeListener(getPropertyHandler());

        visitor.visit(prop);

        prop = factory.intProperty("Line Weight", 1, 1, 5);
        prop.addChangeListener(getPropertyHandler());

        visitor.visit(prop);

        Vector values = new Vector(2);
        values.addElement(Messages.getMessage("Charts", "Continuous"));
        values.addElement(Messages.getMessage("Charts", "Interrupted"));
        prop = factory.stringProperty("Line Style", "Continuous", values.elements());

        prop.addChangeListener(getPropertyHandler());

        visitor.visit(prop);

        addPropertiesFrom(visitor, getPrimitive("Polyline Background").getProperties());
    }

    /**
     * Line settings are pushed to every existing segment. Properties the background owns are
     * copied into it, and anything else goes to the superclass.
     */
    @Override
    protected void onPropertyChanged(Property property) {
        String propName = property.getName();

        PropertyContainer container = getPrimitive("Polyline Background").getProperties();

        if ("Line Color".equals(propName) || "Line Style".equals(propName) || "Line Weight".equals(propName)) {
            Object value = property.getValue();

            // Only segments now in the list change; later segments pick up the values when
            // createSegment copies them.
            for (int i = 0; i < segments.size(); i++) {
                LineShape shape = (LineShape) segments.get(i);

                Property lineProp = shape.getProperties().getProperty(propName);

                lineProp.setValue(value);
            }

            invalidateBounds();
        } else if (container.getProperty(property.getName()) != null) {
            container.setProperty(property.getName(), property);

            invalidateBounds();
        } else {
            super.onPropertyChanged(property);
        }
    }

    /**
     * Creates a point with the saved id when none exists, so the superclass can fill in its
     * coordinates during loading.
     */
    @Override
    void loadPoint(XmlNode e) {
        String idStr = e.getAttribute("id");

        SensitivePoint point = getPoint(idStr);

        if (point == null) {
            point = new SensitivePoint(this, idStr, getStickMode(), getValueMode());

            addPoint(point);
        }

        super.loadPoint(e);
    }

    @Override
    public XmlNode toXml() {
        XmlNode e = super.toXml();
        e.setAttribute("isClosed", String.valueOf(closed));
        return e;
    }

    /**
     * The closed flag must be read before rebuildSegments, which uses it to decide whether to add
     * the closing segment.
     */
    @Override
    public void loadXml(XmlNode elem) {
        super.loadXml(elem);

        String value = elem.getAttribute("isClosed");

        if (value != null) {
            closed = Boolean.parseBoolean(value);
        }

        rebuildSegments();
    }

    /**
     * Rebuilds segments from loaded points: count-1 open segments plus one closing segment when
     * closed and at least 3 points. Four closed points give Polyline_Line_0 to Polyline_Line_3.
     */
    private void rebuildSegments() {
        int count = getPointCount();

        if (count < 2)
            return;

        for (int i = 0; i < count - 1; i++) {
            SensitivePoint p0 = getPointAt(i);
            SensitivePoint p1 = getPointAt(i + 1);
            LineShape shape = createSegment(p0.getX(), p0.getY(), p1.getX(), p1.getY(), "Polyline_Line_" + i);

            addPrimitive(shape);

            addOrderedPrimitive(shape);
        }

        // resetHover is called only here because the fill is needed only for a closed shape.
        if (closed && count >= 3) {
            SensitivePoint p0 = getPointAt(count - 1);
            SensitivePoint p1 = getPointAt(0);
            LineShape shape = createSegment(p0.getX(), p0.getY(), p1.getX(), p1.getY(), "Polyline_Line_" + (count - 1));

            addPrimitive(shape);

            addOrderedPrimitive(shape);

            resetHover();
        }

        invalidateBounds();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    /**
     * New segments take the shape's current color, style and weight, so they match segments
     * already drawn.
     */
    private LineShape createSegment(double startX, double startY, double endX, double endY, String name) {
        LineShape result = new LineShape(this, name, getStickMode(), getValueMode());

        // use logic coord
        result.setStartX(startX);
        result.setStartY(startY);
        result.setEndX(endX);
        result.setEndY(endY);

        Color lineColor = (Color) getProperties().getProperty("Line Color").getValue();
        String lineStyle = (String) getProperties().getProperty("Line Style").getValue();
        Integer lineWeight = (Integer) getProperties().getProperty("Line Weight").getValue();

        result.getProperties().getProperty("Line Color").setValue(lineColor);
        result.getProperties().getProperty("Line Style").setValue(lineStyle);
        result.getProperties().getProperty("Line Weight").setValue(Integer.valueOf(lineWeight.intValue()));

        return result;
    }

    /**
     * Tracking LineShapes here lets every path that adds a segment keep segments in order without
     * extra bookkeeping.
     */
    @Override
    public void addPrimitive(ChartElement primitive) {
        super.addPrimitive(primitive);

        if (primitive instanceof LineShape)
            segments.add(primitive);
    }

    /**
     * Returns null out of range rather than throwing; some callers check for null and some do not.
     */
    private LineShape getSegment(int index) {
        if (index < 0 || index >= segments.size())
            return null;

        return (LineShape) segments.get(index);
    }

    private int getSegmentCount() {
        return segments.size();
    }

    /**
     * Points are found by id, so index i means the id Polyline_Point_i, not a position in a list.
     */
    private SensitivePoint getPointAt(int i) {
        return getPoint("Polyline_Point_" + i);
    }

    /**
     * Moves the ends of the segment before and after the point, plus the closing segment for the
     * first or last point of a closed shape. It then lets updatePointLayout rewrite all segments
     * from the points.
     */
    public void onPointMoved(SensitivePoint point) {
        int pointIdx = parsePointIndex(point.getIdStr());

        int lastSegment = getSegmentCount();

        // Point 0 has no incoming segment except the closing one, which is handled below.
        if (pointIdx > 0) {
            LineShape shape = getSegment(pointIdx - 1);

            shape.setEndX(point.getX());
            shape.setEndY(point.getY());
        }

        // When the index equals the segment count, the point is the end of an open line and has no
        // outgoing segment.
        if (pointIdx < lastSegment) {
            LineShape shape = getSegment(pointIdx);

            shape.setStartX(point.getX());
            shape.setStartY(point.getY());
        }

        if (closed) {
            SensitivePoint first = getPointAt(0);
            SensitivePoint last = getPointAt(getPointCount() - 1);

            if (point == first && lastSegment > 0) {
                LineShape shape = getSegment(lastSegment - 1);

                shape.setEndX(point.getX());
                shape.setEndY(point.getY());
            } else if (point == last && lastSegment > 0) {
                LineShape shape = getSegment(lastSegment - 1);

                shape.setStartX(point.getX());
                shape.setStartY(point.getY());
            }
        }

        updatePointLayout();

        invalidateBounds();
    }

    /**
     * Reads the number after the Polyline_Point_ prefix, so Polyline_Point_7 gives 7. A null id or
     * a suffix that is not a number gives -1, and a failed parse is reported.
     */
    private int parsePointIndex(String pointId) {
        if (Objects.isNull(pointId)) {
            return -1;
        }

        int idx = -1;

        try {
            idx = Integer.parseInt(pointId.substring("Polyline_Point_".length()));
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Get point index from ID - " + pointId);
        }

        return idx;
    }

    /**
     * Gives the fill polygon one vertex per point, in point order, with values and ratios. An open
     * shape or one with fewer than 3 points leaves the polygon as it is.
     */
    protected void resetHover() {
        FilledPolygon polygon = (FilledPolygon) getPrimitive("Polyline Background");

        if (!closed)
            return;

        int pointCount = getPointCount();

        if (pointCount < 3)
            return;

        double[] xValues = new double[pointCount];
        double[] yValues = new double[pointCount];
        double[] xRatios = new double[pointCount];
        double[] yRatios = new double[pointCount];

        for (int i = 0; i < pointCount; i++) {
            SensitivePoint point = getPointAt(i);

            // A missing point leaves its slot at zero, so the arrays still line up with the point
            // indices.
            if (point != null) {
                xValues[i] = point.getX();
                yValues[i] = point.getY();

                xRatios[i] = point.getXRatio();
                yRatios[i] = point.getYRatio();
            }
        }

        polygon.setPoints(xValues, yValues, xRatios, yRatios);
    }
}
