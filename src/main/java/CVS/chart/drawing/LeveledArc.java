/*
 * Lays a row of adjacent arcs along the x axis, twice as many for each step up in dimension, and
 * draws them as one group. buildArcs works out each arc's centre and half-span from startTime and
 * the t values. It converts the centre through toXMode, then stores every arc in arcs and
 * registers it on the canvas. drawShape then paints the stored arcs and sets this shape's bounds
 * to their union, so buildArcs must run first. isMarked decides whether dimensions 4 and 5 get any
 * geometry.
 */
package CVS.chart.drawing;

import CVS.collections.ObjectList;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Groups the child ArcShape objects. It has no hit area of its own, since hitTest always returns
 * false, and its marked flag decides whether dimensions 4 and 5 are laid out.
 */
public class LeveledArc extends ArcShape {
    /**
     * Arcs from the latest buildArcs call, in index order. It is null until the first call and is
     * replaced, not appended to, on each later call.
     */
    ObjectList arcs;
    /**
     * Canvas that each new arc is created on and added to; it is the same object handed to the
     * superclass.
     */
    private AbstractPrimitive canvas;

    public LeveledArc(AbstractPrimitive canvas, String id, String xMode, String yMode) {
        super(canvas, id, xMode, yMode);
        this.canvas = canvas;
        // Properties are loaded here, again after each arc is built, and on every property change.
        loadProperties();
    }


    /**
     * Creates 2^(dimension - 1) arcs, splitting the spans by depthRatio percent,
     * and adds each of them to the canvas.
     */
    public ObjectList buildArcs(int dimension, double arcX, double startValue, double xOffset, double t1, double t2, double t3, double t4, double t5, double t6, double t7, double t8, double startTime, double magnifierCurve, double primaryZoom, double secondaryZoom, Double depthRatio) {
        // A fresh list for each call; arcs that an earlier call registered on the canvas are not
        // removed here.
        arcs = new ObjectList();
        String xCoord = getXMode();
        Coordinates coords = getCoordinates();
        // Math.pow returns a double, so dimension 0 gives 0.5, which truncates to 0 arcs and an
        // empty list. Dimension 32 or more saturates at Integer.MAX_VALUE.
        int arcCount = (int) Math.pow(2, dimension - 1);
        // Partial spans are set in one iteration and read in a later one (s4 is set at i 2 and
        // read at i 3), so the loop must run in ascending i order.
        double s2 = 0.0D;
        double s3 = 0.0D;
        double s4 = 0.0D;
        double s5 = 0.0D;
        double s6 = 0.0D;
        double s7 = 0.0D;
        double s8 = 0.0D;
        double s9 = 0.0D;
        double s10 = 0.0D;
        double s11 = 0.0D;
        double s12 = 0.0D;
        double s13 = 0.0D;

        // Each split pair divides a span by depthRatio percent: the even index takes the first
        // depthRatio percent and the odd index the rest. Every centre is startTime plus the span
        // start plus half the arc's length, and that half-length is passed as its size.
        for (int i = 0; i < arcCount; i++) {
            String arcId = "Cyclic Arc_" + i + "_" + dimension;
            ArcShape arcShape = new ArcShape(this.canvas, arcId, this.getXMode(), this.getYMode());
            // Only dimension 1 uses the arcX argument as given; higher dimensions overwrite it
            // with a computed centre.
            if (dimension == 1) {
                arcShape.setGeometry(arcX, startValue, xOffset / 2.0D, primaryZoom, secondaryZoom);
            }

            if (dimension == 2) {
                if (i == 0) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset / 2.0D);
                    arcShape.setGeometry(arcX, startValue, xOffset / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 1) {
                    // The second arc covers xOffset to t1, so t1 is an offset from startTime, not
                    // a length.
                    double secondLoop = t1 - xOffset;
                    arcX = toXMode(coords, xCoord, startTime + xOffset + (t1 - xOffset) / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }
            }

            // Example with startTime 100, xOffset 10, t1 30, t8 70 and depthRatio 25: the centres
            // are 105, 120, 135 and 155 with half-spans 5, 10, 5 and 15, so the four arcs tile 100
            // to 170 end to end.
            if (dimension == 3) {
                if (i == 0) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset / 2.0D);
                    arcShape.setGeometry(arcX, startValue, xOffset / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 1) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset + (t1 - xOffset) / 2.0D);
                    arcShape.setGeometry(arcX, startValue, (t1 - xOffset) / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 2) {
                    s3 = t8 - t1;
                    // depthRatio is first unboxed here, so a null value throws only from dimension
                    // 3 on.
                    s4 = s3 * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + s4 / 2.0D + t1);
                    arcShape.setGeometry(arcX, startValue, s4 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 3) {
                    double secondLoop = s3 - s4;
                    arcX = toXMode(coords, xCoord, startTime + s4 + t1 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }
            }

            // Dimensions 4 and 5 get geometry only while marked. Unmarked, and for any dimension
            // above 5, the arcs are still created and added, but setGeometry is never called on
            // them.
            if (dimension == 4 && this.isMarked()) {
                if (i == 0) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset / 2.0D);
                    arcShape.setGeometry(arcX, startValue, xOffset / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 1) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset + (t1 - xOffset) / 2.0D);
                    arcShape.setGeometry(arcX, startValue, (t1 - xOffset) / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 2) {
                    // In dimension 4, t2 is an offset and t4 a length: the splits run t1 to t2, t2
                    // to t2 plus t4, and t2 plus t4 to t8.
                    s5 = (t2 - t1) * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + s5 / 2.0D + t1);
                    arcShape.setGeometry(arcX, startValue, s5 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 3) {
                    double secondLoop = t2 - t1 - s5;
                    arcX = toXMode(coords, xCoord, startTime + s5 + t1 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 4) {
                    s7 = t4 * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t2 + s7 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s7 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 5) {
                    double secondLoop = t4 - s7;
                    arcX = toXMode(coords, xCoord, startTime + t2 + s7 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 6) {
                    s8 = (t8 - t2 - t4) * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t2 + t4 + s8 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s8 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 7) {
                    double secondLoop = t8 - t2 - t4 - s8;
                    arcX = toXMode(coords, xCoord, startTime + t2 + t4 + s8 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }
            }

            if (dimension == 5 && this.isMarked()) {
                if (i == 0) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset / 2.0D);
                    arcShape.setGeometry(arcX, startValue, xOffset / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 1) {
                    arcX = toXMode(coords, xCoord, startTime + xOffset + (t1 - xOffset) / 2.0D);
                    arcShape.setGeometry(arcX, startValue, (t1 - xOffset) / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 2) {
                    s5 = (t2 - t1) * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + s5 / 2.0D + t1);
                    arcShape.setGeometry(arcX, startValue, s5 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 3) {
                    double secondLoop = t2 - t1 - s5;
                    arcX = toXMode(coords, xCoord, startTime + s5 + t1 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 4) {
                    s7 = t4 * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t2 + s7 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s7 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 5) {
                    double secondLoop = t4 - s7;
                    arcX = toXMode(coords, xCoord, startTime + t2 + s7 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 6) {
                    // Dimension 5 ends this half at t3 rather than t8. It then splits t3 to t3+t5,
                    // t3+t5 to t3+t6, t3+t6 to t3+t6+t7, and that point to t8.
                    s8 = (t3 - (t2 + t4)) * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t2 + t4 + s8 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s8 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 7) {
                    double secondLoop = t3 - (t2 + t4 + s8);
                    arcX = toXMode(coords, xCoord, startTime + t2 + t4 + s8 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 8) {
                    s9 = t5 * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t3 + s9 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s9 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 9) {
                    double secondLoop = t5 - s9;
                    arcX = toXMode(coords, xCoord, startTime + t3 + s9 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 10) {
                    s10 = (t6 - t5) * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t3 + t5 + s10 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s10 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 11) {
                    // s11 is kept across iterations because indices 12 and 13 start at t3 + t5 +
                    // s10 + s11, which equals t3 + t6.
                    s11 = t6 - t5 - s10;
                    arcX = toXMode(coords, xCoord, startTime + t3 + t5 + s10 + s11 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s11 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 12) {
                    s12 = t7 * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t3 + t5 + s10 + s11 + s12 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s12 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 13) {
                    double secondLoop = t7 - s12;
                    arcX = toXMode(coords, xCoord, startTime + t3 + t5 + s10 + s11 + s12 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 14) {
                    s13 = (t8 - t3 - t6 - t7) * depthRatio / 100.0D;
                    arcX = toXMode(coords, xCoord, startTime + t3 + t6 + t7 + s13 / 2.0D);
                    arcShape.setGeometry(arcX, startValue, s13 / 2.0D, primaryZoom, secondaryZoom);
                }

                if (i == 15) {
                    double secondLoop = t8 - t3 - t6 - t7 - s13;
                    arcX = toXMode(coords, xCoord, startTime + t3 + t6 + t7 + s13 + secondLoop / 2.0D);
                    arcShape.setGeometry(arcX, startValue, secondLoop / 2.0D, primaryZoom, secondaryZoom);
                }
            }


            // Every arc is stored and registered whether or not a branch set its geometry.
            // loadProperties then reloads this group's own properties once per arc.
            this.arcs.add(arcShape);
            this.canvas.addPrimitive(arcShape);
            this.loadProperties();
        }


        return this.arcs;
    }

    /**
     * An absolute x value in the given x mode: kept for "absolute", else made relative.
     */
    private static double toXMode(Coordinates coords, String xMode, double absoluteX) {
        // Any mode other than exactly "absolute" (case-sensitive) goes through the relative
        // conversion.
        return xMode.equals("absolute") ? absoluteX : coords.absoluteToRelative(absoluteX);
    }

    public ObjectList getArcs() {
        // Null until buildArcs has run; callers receive the same list object the field holds.
        return this.arcs;
    }

    @Override
    public void drawShape(Graphics g) {
        // With no arcs, or only null entries, these sentinels reach setBounds unchanged: min at
        // Integer.MAX_VALUE and max at Integer.MIN_VALUE.
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;


        // Reads arcs directly, so buildArcs must have run first; each arc is drawn before its
        // bounds are read.
        for (int i = 0; i < this.arcs.size(); i++) {
            ArcShape arcShape = (ArcShape) this.arcs.get(i);
            if (arcShape != null) {
                arcShape.drawShape(g);
                Rectangle r = arcShape.getBounds();
                // Example: arc bounds (10,20,30,40) and (50,5,10,10) give min 10 and 5, and max 60
                // and 60.
                minX = Math.min(minX, r.x);
                minY = Math.min(minY, r.y);
                maxX = Math.max(maxX, r.x + r.width);
                maxY = Math.max(maxY, r.y + r.height);
            }
        }

        // Passes the union's far corner, not a width and height.
        this.setBounds(minX, minY, maxX, maxY);
    }

    @Override
    public void onPropertyChanged(Property property) {
        // Reloads only this group's properties; the child arcs are not touched here.
        this.loadProperties();
    }

    @Override
    public boolean hitTest(int x, int y) {
        // The group never reports a hit itself; each child arc is registered on the canvas as its
        // own primitive.
        return false;
    }

    @Override
    boolean isMarked() {
        // Read by buildArcs, so setMarked must be called before it for dimensions 4 and 5 to get
        // geometry.
        return this.marked;
    }

    @Override
    public void setMarked(boolean highlighted) {
        this.marked = highlighted;
    }
}
