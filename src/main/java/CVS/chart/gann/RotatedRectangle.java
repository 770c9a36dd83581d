/*
 * Draws a rectangle that can lie at any angle on the chart, built from a baseline B–B1 and four
 * corners: A and C on opposite sides of B, and A1 and C1 on the matching sides of B1, all at one
 * shared distance from the baseline. Four edge lines and a filled area are drawn from these
 * corners. In mode 2, three clicks set B, then B1, then the half-width, and mouse moves preview
 * each stage; afterwards, dragging a point moves it and the others are recomputed. Every geometry
 * step reads points through toAxisX/toAxisY, does vector math in that space, and writes results
 * back through the scale's toScaledValue/toPercent. After points change, updatePointLayout copies
 * the corners into the lines and polygon, followed by invalidateBounds.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.FillColorPropertiesPanel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.FilledPolygon;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

public class RotatedRectangle extends AbstractPrimitive {
    /**
     * Placement stage flags, set in order by successive presses in mode 2; nothing in this class
     * clears them, so the three-click sequence runs once per instance.
     */
    private boolean firstPlaced;
    private boolean secondPlaced;
    private boolean thirdPlaced;

    public RotatedRectangle(String n, ChartContainer c) {
        super(n, c);
    }

    @Override
    protected void createPrimitives() {
        // These names are the keys later passed to getPrimitive, so renaming one breaks the
        // lookups in updatePointLayout, resetHover, onPropertyChanged and visitProperties.
        addPrimitive(new LineShape(this, "Top Line", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Bottom Line", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Left Line", getStickMode(), getValueMode()));
        addPrimitive(new LineShape(this, "Right Line", getStickMode(), getValueMode()));
        addPrimitive(new FilledPolygon(this, "Background Area", getStickMode(), getValueMode()));
    }

    @Override
    protected void createPoints() {
        // B and B1 are the baseline ends. The names are lookup keys for getPoint and for the id
        // string checks in beginPointDrag and moveEdgePoint.
        addPoint(new SensitivePoint(this, "Point B", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point B1", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point A", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point C", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point A1", getStickMode(), getValueMode()));
        addPoint(new SensitivePoint(this, "Point C1", getStickMode(), getValueMode()));
    }

    /**
     * In mode 2 each press advances placement by one stage. The first puts all six points on the
     * click, the second fixes B1 and collapses the corners onto the baseline, and the third sets
     * the width and switches to mode 1. Other modes defer to the base class.
     */
    @Override
    public boolean handleMouseDragStart(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragStart(x, y);
        }
        Coordinates s = getScale();
        // Mouse pixels are converted into the points' stored units: x through the stick mode, and
        // y into a percent through the value mode.
        double ax = s.toScaledValue(getStickMode(), x);
        double by = s.toPercent(getValueMode(), y);
        if (!firstPlaced) {
            initPoints(ax, by);
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            firstPlaced = true;
        } else if (!secondPlaced) {
            SensitivePoint b1 = getPoint("Point B1");
            b1.setX(ax);
            b1.setY(by);
            updateParallelPoints();
            updatePointLayout();
            invalidateBounds();
            secondPlaced = true;
        } else if (!thirdPlaced) {
            // The raw pixel x and y go in unconverted, because moveLinesTo compares them directly
            // with the toAxisX/toAxisY results for B and B1.
            moveLinesTo(x, y);
            updatePointLayout();
            invalidateBounds();
            // Mode 1 ends placement, so later mouse events take the base-class path.
            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            thirdPlaced = true;
        }
        return true;
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragEnd(x, y);
        }
        // Releasing after the second click recomputes the corners from B and B1 only. This puts A
        // and C back on B, and A1 and C1 on B1, until the width is set; a release after only the
        // first click changes nothing.
        if (secondPlaced) {
            setCursorType(Cursor.CROSSHAIR_CURSOR);
            updateParallelPoints();
            updatePointLayout();
            invalidateBounds();
        }
        return true;
    }

    /**
     * Previews the current stage while the button is held. Before the second click, B1 tracks the
     * cursor with a zero-width rectangle; between the second and third clicks, the width tracks
     * the cursor. Layout and bounds refresh on every move, even before the first click.
     */
    @Override
    public boolean handleMouseDragMove(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseDragMove(x, y);
        }
        Coordinates s = getScale();
        double ax = s.toScaledValue(getStickMode(), x);
        double by = s.toPercent(getValueMode(), y);
        if (firstPlaced && !secondPlaced) {
            SensitivePoint b1 = getPoint("Point B1");
            b1.setX(ax);
            b1.setY(by);
            updateParallelPoints();
        } else if (firstPlaced && secondPlaced && !thirdPlaced) {
            moveLinesTo(x, y);
        }
        updatePointLayout();
        invalidateBounds();
        return true;
    }

    /**
     * Runs the same preview as handleMouseDragMove, so placement can be followed with or without
     * the button held.
     */
    @Override
    public boolean handleMouseMoved(int x, int y) {
        if (getMode() != 2) {
            return super.handleMouseMoved(x, y);
        }
        Coordinates s = getScale();
        double ax = s.toScaledValue(getStickMode(), x);
        double by = s.toPercent(getValueMode(), y);
        if (firstPlaced && !secondPlaced) {
            SensitivePoint b1 = getPoint("Point B1");
            b1.setX(ax);
            b1.setY(by);
            updateParallelPoints();
        } else if (firstPlaced && secondPlaced && !thirdPlaced) {
            moveLinesTo(x, y);
        }
        updatePointLayout();
        invalidateBounds();
        return true;
    }

    /**
     * Puts all six points on one location so the shape starts degenerate; later stages move B1 and
     * then the corners away from it.
     */
    private void initPoints(double x, double y) {
        SensitivePoint b = getPoint("Point B");
        SensitivePoint b1 = getPoint("Point B1");
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint a1 = getPoint("Point A1");
        SensitivePoint c1 = getPoint("Point C1");
        b.setX(x);
        b.setY(y);
        b1.setX(x);
        b1.setY(y);
        a.setX(x);
        a.setY(y);
        c.setX(x);
        c.setY(y);
        a1.setX(x);
        a1.setY(y);
        c1.setX(x);
        c1.setY(y);
    }

    /**
     * Places A and C on B and A1 and C1 on B1, giving zero width. Each value goes through
     * toAxisX/toAxisY and back through the scale rather than being copied field to field.
     */
    private void updateParallelPoints() {
        SensitivePoint b = getPoint("Point B");
        SensitivePoint b1 = getPoint("Point B1");
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint a1 = getPoint("Point A1");
        SensitivePoint c1 = getPoint("Point C1");
        Coordinates s = getScale();
        String xm = getStickMode();
        String ym = getValueMode();
        double bx = toAxisX(b.getX(), b.getXRatio());
        double by = toAxisY(b.getY(), b.getYRatio());
        double b1x = toAxisX(b1.getX(), b1.getXRatio());
        double b1y = toAxisY(b1.getY(), b1.getYRatio());
        double ax = bx;
        double ay = by;
        double cx = bx;
        double cy = by;
        double a1x = b1x;
        double a1y = b1y;
        double c1x = b1x;
        double c1y = b1y;
        a.setX(s.toScaledValue(xm, ax));
        a.setY(s.toPercent(ym, ay));
        c.setX(s.toScaledValue(xm, cx));
        c.setY(s.toPercent(ym, cy));
        a1.setX(s.toScaledValue(xm, a1x));
        a1.setY(s.toPercent(ym, a1y));
        c1.setX(s.toScaledValue(xm, c1x));
        c1.setY(s.toPercent(ym, c1y));
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new FillColorPropertiesPanel(Messages.getMessage("Charts", "id_rotated_rectangle_properties"), getProperties());
    }

    /**
     * Converts the pixel position to stored units for B and B1, while corner drags pass the raw
     * pixels to moveEdgePoint. Dragging B or B1 keeps the current half-width and rebuilds the
     * corners around the new baseline. Ids other than these six change no point but still refresh
     * layout and bounds.
     */
    @Override
    protected void beginPointDrag(SensitivePoint p, int x, int y) {
        Coordinates s = getScale();
        double ax = s.toScaledValue(getStickMode(), x);
        double by = s.toPercent(getValueMode(), y);
        SensitivePoint b = getPoint("Point B");
        SensitivePoint b1 = getPoint("Point B1");
        SensitivePoint a = getPoint("Point A");
        SensitivePoint ca = getPoint("Point A1");

        if (p.getIdStr().equals("Point B")) {
            b.setX(ax);
            b.setY(by);
            // A1 is the corner paired with B1, so its distance from B1 supplies the half-width to
            // keep.
            updateSidePoints(b, b1, ca);
        } else if (p.getIdStr().equals("Point B1")) {
            b1.setX(ax);
            b1.setY(by);
            // Here A, paired with B, supplies the half-width, measured from B.
            updateSidePoints(b1, b, a);
        } else if (p.getIdStr().equals("Point A") || p.getIdStr().equals("Point C") ||
                p.getIdStr().equals("Point A1") || p.getIdStr().equals("Point C1")) {
            moveEdgePoint(p, x, y);
        }
        updatePointLayout();
        invalidateBounds();
    }

    private void updateSidePoints(SensitivePoint src1, SensitivePoint d1, SensitivePoint d2) {
        // Update parallel points from one edge point
        // src1 is the point being dragged, d1 the opposite base point, d2 the corner giving the width
        SensitivePoint b = getPoint("Point B");
        SensitivePoint b1 = getPoint("Point B1");
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint ca = getPoint("Point A1");
        SensitivePoint cc = getPoint("Point C1");
        Coordinates s = getScale();
        String xm = getStickMode();
        String ym = getValueMode();

        double sx = toAxisX(src1.getX(), src1.getXRatio());
        double sy = toAxisY(src1.getY(), src1.getYRatio());
        double d1x = toAxisX(d1.getX(), d1.getXRatio());
        double d1y = toAxisY(d1.getY(), d1.getYRatio());
        double d2x = toAxisX(d2.getX(), d2.getXRatio());
        double d2y = toAxisY(d2.getY(), d2.getYRatio());
        double bx = toAxisX(b.getX(), b.getXRatio());
        double by = toAxisY(b.getY(), b.getYRatio());
        double b1x = toAxisX(b1.getX(), b1.getXRatio());
        double b1y = toAxisY(b1.getY(), b1.getYRatio());

        // The half-width is the distance from the opposite base point to its corner. It is
        // unsigned, so which side A lands on comes from the normal alone.
        double width = Point2D.distance(d2x, d2y, d1x, d1y);
        double dx = sx - d1x;
        double dy = sy - d1y;
        double d = Math.sqrt(dx*dx + dy*dy);
        // Unit normal to the direction from d1 to the dragged point. Dragging B reverses that
        // direction compared with dragging B1, so the normal and the sides of A and C swap. If
        // both base points coincide, the normal is zero and the corners fall onto B and B1.
        double nx = d == 0 ? 0 : -dy / d;
        double ny = d == 0 ? 0 : dx / d;

        // Example: B=(0,0), B1 dragged to (10,0), old A=(0,4). The width is 4 and the normal is
        // (0,1), so A=(0,4), C=(0,-4), A1=(10,4), C1=(10,-4).
        double ax = bx + width * nx;
        double ay = by + width * ny;
        double cx = bx - width * nx;
        double cy = by - width * ny;
        double a1x = b1x + width * nx;
        double a1y = b1y + width * ny;
        double c1x = b1x - width * nx;
        double c1y = b1y - width * ny;

        a.setX(s.toScaledValue(xm, ax));
        a.setY(s.toPercent(ym, ay));
        c.setX(s.toScaledValue(xm, cx));
        c.setY(s.toPercent(ym, cy));
        ca.setX(s.toScaledValue(xm, a1x));
        ca.setY(s.toPercent(ym, a1y));
        cc.setX(s.toScaledValue(xm, c1x));
        cc.setY(s.toPercent(ym, c1y));
    }

    /**
     * Moves one corner along the perpendicular through its own base point (B for A and C, B1 for
     * A1 and C1) to the cursor's distance from the baseline. Its partner is mirrored to the same
     * distance on the other side. The other base point's pair is then shifted by the baseline
     * vector, so the four corners stay a rectangle.
     */
    private void moveEdgePoint(SensitivePoint dragged, int x, int y) {
        SensitivePoint b = getPoint("Point B");
        SensitivePoint b1 = getPoint("Point B1");
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint ca = getPoint("Point A1");
        SensitivePoint cc = getPoint("Point C1");
        Coordinates s = getScale();
        String xm = getStickMode();
        String ym = getValueMode();

        double bx = toAxisX(b.getX(), b.getXRatio());
        double by = toAxisY(b.getY(), b.getYRatio());
        double b1x = toAxisX(b1.getX(), b1.getXRatio());
        double b1y = toAxisY(b1.getY(), b1.getYRatio());
        double ox;
        double oy;
        if (dragged.getIdStr().equals("Point A") || dragged.getIdStr().equals("Point C")) {
            ox = bx;
            oy = by;
        } else {
            ox = b1x;
            oy = b1y;
        }

        // The baseline direction B→B1 fixes the normal, so the cursor's component along the
        // baseline is discarded.
        double dx = b1x - bx;
        double dy = b1y - by;
        double len = Point2D.distance(bx, by, b1x, b1y);
        double nx = -dy / len;
        double ny = dx / len;

        // Signed distance of the cursor from the baseline along the normal. Example: B=(0,0),
        // B1=(10,0), A dragged to (5,6): mr=6, so A=(0,6) and C=(0,-6), then A1=(10,6) and
        // C1=(10,-6).
        double mr = (x - ox) * nx + (y - oy) * ny;
        double nax = ox + mr * nx;
        double nay = oy + mr * ny;
        double ncx = ox - mr * nx;
        double ncy = oy - mr * ny;

        dragged.setX(s.toScaledValue(xm, nax));
        dragged.setY(s.toPercent(ym, nay));

        // The partner on the same base point takes the mirrored position.
        if (dragged.getIdStr().equals("Point A")) {
            c.setX(s.toScaledValue(xm, ncx));
            c.setY(s.toPercent(ym, ncy));
        } else if (dragged.getIdStr().equals("Point C")) {
            a.setX(s.toScaledValue(xm, ncx));
            a.setY(s.toPercent(ym, ncy));
        } else if (dragged.getIdStr().equals("Point A1")) {
            cc.setX(s.toScaledValue(xm, ncx));
            cc.setY(s.toPercent(ym, ncy));
        } else {
            ca.setX(s.toScaledValue(xm, ncx));
            ca.setY(s.toPercent(ym, ncy));
        }

        // The other pair is rebuilt from the corners just written, adding the baseline vector, or
        // subtracting it when the dragged corner belongs to B1. A, C or A1, C1 are read back from
        // storage, so this must follow the writes above.
        if (dragged.getIdStr().equals("Point A") || dragged.getIdStr().equals("Point C")) {
            double shiftX = dx;
            double shiftY = dy;
            double bax = toAxisX(a.getX(), a.getXRatio());
            double bay = toAxisY(a.getY(), a.getYRatio());
            double bcx = toAxisX(c.getX(), c.getXRatio());
            double bcy = toAxisY(c.getY(), c.getYRatio());
            ca.setX(s.toScaledValue(xm, bax + shiftX));
            ca.setY(s.toPercent(ym, bay + shiftY));
            cc.setX(s.toScaledValue(xm, bcx + shiftX));
            cc.setY(s.toPercent(ym, bcy + shiftY));
        } else {
            double shiftX = -dx;
            double shiftY = -dy;
            double bax = toAxisX(ca.getX(), ca.getXRatio());
            double bay = toAxisY(ca.getY(), ca.getYRatio());
            double bcx = toAxisX(cc.getX(), cc.getXRatio());
            double bcy = toAxisY(cc.getY(), cc.getYRatio());
            a.setX(s.toScaledValue(xm, bax + shiftX));
            a.setY(s.toPercent(ym, bay + shiftY));
            c.setX(s.toScaledValue(xm, bcx + shiftX));
            c.setY(s.toPercent(ym, bcy + shiftY));
        }
    }

    /**
     * Does nothing; line and area geometry is set in updatePointLayout instead.
     */
    @Override
    public void updatePrimitiveLayout() {
    }

    /**
     * Visits a copy of each property in the container, each wired to this primitive's property
     * handler, so edits are reported through onPropertyChanged, which writes them into the
     * container.
     */
    protected void copyProperties(PropertyVisitor v, PropertyContainer c) {
        Enumeration en = c.propertyNames();
        PropertyFactory f = PropertyFactory.getInstance();
        while (en.hasMoreElements()) {
            String name = (String) en.nextElement();
            Property p = c.getProperty(name);
            p = f.copyProperty(p);
            p.addChangeListener(getPropertyHandler());
            v.visit(p);
        }
    }

    /**
     * Adds the shared line settings after the base properties, then the background area's
     * properties. Line Style's choices are localized messages, while its default is the plain word
     * Continuous.
     */
    @Override
    protected void visitProperties(PropertyVisitor v) {
        super.visitProperties(v);
        PropertyFactory f = PropertyFactory.getInstance();
        Property lc = f.colorProperty("Line Color", Color.BLACK);
        lc.addChangeListener(getPropertyHandler());
        v.visit(lc);
        Property w = f.intProperty("Line Weight", 1, 1, 5);
        w.addChangeListener(getPropertyHandler());
        v.visit(w);
        Vector vec = new Vector(2);
        vec.addElement(Messages.getMessage("Charts", "Continuous"));
        vec.addElement(Messages.getMessage("Charts", "Interrupted"));

        Property t = f.stringProperty("Line Style", "Continuous", vec.elements());
        t.addChangeListener(getPropertyHandler());
        v.visit(t);
        // Fill properties come from the Background Area primitive itself, so the editor shows
        // whatever that primitive defines.
        PropertyContainer props = getPrimitive("Background Area").getProperties();
        copyProperties(v, props);
    }

    /**
     * Line settings go to all four lines, so the same Property object ends up in each. Names the
     * background area already has go to it, followed by invalidateBounds. Anything else goes to
     * the base class.
     */
    @Override
    protected void onPropertyChanged(Property p) {
        String name = p.getName();
        PropertyContainer props = getPrimitive("Background Area").getProperties();
        if (name.equals("Line Color") || name.equals("Line Weight") || name.equals("Line Style")) {
            LineShape glyph1 = (LineShape) getPrimitive("Top Line");
            LineShape glyph2 = (LineShape) getPrimitive("Bottom Line");
            LineShape glyph3 = (LineShape) getPrimitive("Left Line");
            LineShape glyph4 = (LineShape) getPrimitive("Right Line");
            glyph1.getProperties().setProperty(p.getName(), p);
            glyph2.getProperties().setProperty(p.getName(), p);
            glyph3.getProperties().setProperty(p.getName(), p);
            glyph4.getProperties().setProperty(p.getName(), p);
        } else if (props.getProperty(p.getName()) != null) {
            props.setProperty(p.getName(), p);
            invalidateBounds();
        } else {
            super.onPropertyChanged(p);
        }
    }

    /**
     * A bright color gives white lines, and a dark one gives an adjusted blue. Only Line Color is
     * touched, and it must exist in props.
     */
    @Override
    protected void applyColor(PropertyContainer props, Color c) {
        Color lc = Color.WHITE;
        if (!ColorUtil.isBright(c)) {
            lc = ColorUtil.chooseAdjustedColor(Color.BLUE);
        }
        props.getProperty("Line Color").setValue(lc);
    }


    /**
     * Draws the perimeter in the order A, C, C1, A1 (top A→C, right C→C1, bottom C1→A1, left
     * A1→A), passing stored values with their ratios. It then refreshes the area so it matches the
     * same corners.
     */
    @Override
    public void updatePointLayout() {
        SensitivePoint p1 = getPoint("Point A");
        SensitivePoint p2 = getPoint("Point C");
        SensitivePoint p3 = getPoint("Point A1");
        SensitivePoint p4 = getPoint("Point C1");
        LineShape glyph1 = (LineShape) getPrimitive("Top Line");
        LineShape glyph2 = (LineShape) getPrimitive("Bottom Line");
        LineShape glyph3 = (LineShape) getPrimitive("Left Line");
        LineShape glyph4 = (LineShape) getPrimitive("Right Line");
        glyph1.setStart(p1.getX(), p1.getY(), p1.getXRatio(), p1.getYRatio());
        glyph1.setEnd(p2.getX(), p2.getY(), p2.getXRatio(), p2.getYRatio());
        glyph4.setStart(p2.getX(), p2.getY(), p2.getXRatio(), p2.getYRatio());
        glyph4.setEnd(p4.getX(), p4.getY(), p4.getXRatio(), p4.getYRatio());
        glyph2.setStart(p4.getX(), p4.getY(), p4.getXRatio(), p4.getYRatio());
        glyph2.setEnd(p3.getX(), p3.getY(), p3.getXRatio(), p3.getYRatio());
        glyph3.setStart(p3.getX(), p3.getY(), p3.getXRatio(), p3.getYRatio());
        glyph3.setEnd(p1.getX(), p1.getY(), p1.getXRatio(), p1.getYRatio());
        resetHover();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }


    /**
     * Gives the polygon the corners in the same A, C, C1, A1 order as the lines; the order A, C,
     * A1, C1 would make the filled area cross itself.
     */
    protected void resetHover() {
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint a1 = getPoint("Point A1");
        SensitivePoint c1 = getPoint("Point C1");
        double[] x1 = new double[]{a.getX(), c.getX(), c1.getX(), a1.getX()};
        double[] y1 = new double[]{a.getY(), c.getY(), c1.getY(), a1.getY()};
        double[] x2 = new double[]{a.getXRatio(), c.getXRatio(), c1.getXRatio(), a1.getXRatio()};
        double[] y2 = new double[]{a.getYRatio(), c.getYRatio(), c1.getYRatio(), a1.getYRatio()};
        FilledPolygon forest = (FilledPolygon) getPrimitive("Background Area");
        forest.setPoints(x1, y1, x2, y2);
    }

    /**
     * Realigns the corners on each bounds update. A's position is projected back onto the
     * perpendicular through B, and C, A1 and C1 are rebuilt from it. The old stored values are
     * saved first, so relayout and invalidation happen only when a coordinate actually changed.
     */
    @Override
    public void updateBounds(Graphics g) {
        super.updateBounds(g);
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint ca = getPoint("Point A1");
        SensitivePoint cc = getPoint("Point C1");
        double a1 = a.getX();
        double a2 = a.getY();
        double c1 = c.getX();
        double c2 = c.getY();
        double ca1 = ca.getX();
        double ca2 = ca.getY();
        double cc1 = cc.getX();
        double cc2 = cc.getY();
        double ax = toAxisX(a.getX(), a.getXRatio());
        double ay = toAxisY(a.getY(), a.getYRatio());
        moveLinesTo(ax, ay);

        // Double.compare treats NaN as equal to NaN, so a NaN coordinate does not count as a
        // change; it also treats 0.0 and -0.0 as different.
        if (Double.compare(a.getX(), a1) != 0 || Double.compare(a.getY(), a2) != 0 ||
                Double.compare(c.getX(), c1) != 0 || Double.compare(c.getY(), c2) != 0 ||
                Double.compare(ca.getX(), ca1) != 0 || Double.compare(ca.getY(), ca2) != 0 ||
                Double.compare(cc.getX(), cc1) != 0 || Double.compare(cc.getY(), cc2) != 0) {
            updatePointLayout();
            invalidateBounds();
        }
    }

    /**
     * Builds the rectangle from the baseline and a target position. x and y are taken in the same
     * space as toAxisX/toAxisY and projected onto the baseline's normal. The distance found is
     * used on both sides of B, and A1 and C1 are copied along the baseline vector.
     */
    private void moveLinesTo(double x, double y) {
        Coordinates s = getScale();
        String xm = getStickMode();
        String ym = getValueMode();
        SensitivePoint b = getPoint("Point B");
        SensitivePoint b1 = getPoint("Point B1");
        SensitivePoint a = getPoint("Point A");
        SensitivePoint c = getPoint("Point C");
        SensitivePoint ca = getPoint("Point A1");
        SensitivePoint cc = getPoint("Point C1");

        double bx = toAxisX(b.getX(), getPoint("Point B").getXRatio());
        double by = toAxisY(b.getY(), getPoint("Point B").getYRatio());
        double b1x = toAxisX(b1.getX(), getPoint("Point B1").getXRatio());
        double b1y = toAxisY(b1.getY(), getPoint("Point B1").getYRatio());

        double dx = b1x - bx;
        double dy = b1y - by;
        double d = Point2D.distance(bx, by, b1x, b1y);
        // When B and B1 coincide, the normal is zero, which collapses all four corners onto B.
        double nx = d == 0 ? 0 : -dy / d;
        double ny = d == 0 ? 0 : dx / d;

        // Example: B=(0,0), B1=(10,0), target (3,4). Here dx=10, dy=0, the normal is (0,1) and
        // mr=4, so A=(0,4), C=(0,-4), A1=(10,4), C1=(10,-4); the target's position along the
        // baseline is ignored.
        double mr = (x - bx) * nx + (y - by) * ny;
        double nax = bx + mr * nx;
        double nay = by + mr * ny;
        double ncx = bx - mr * nx;
        double ncy = by - mr * ny;

        double nc1ax = nax + dx;
        double nc1ay = nay + dy;
        double nc1cx = ncx + dx;
        double nc1cy = ncy + dy;

        a.setX(s.toScaledValue(xm, nax));
        a.setY(s.toPercent(ym, nay));
        c.setX(s.toScaledValue(xm, ncx));
        c.setY(s.toPercent(ym, ncy));
        ca.setX(s.toScaledValue(xm, nc1ax));
        ca.setY(s.toPercent(ym, nc1ay));
        cc.setX(s.toScaledValue(xm, nc1cx));
        cc.setY(s.toPercent(ym, nc1cy));

    }
}
