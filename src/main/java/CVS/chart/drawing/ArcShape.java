/*
 * Draws an open arc around a chart point and reports whether a pointer position is on it. Line
 * color, weight and style come from three properties. loadProperties reads them at construction,
 * and the shared ShapeListener calls it again on every change, turning them into a normal stroke
 * and a wider highlighted stroke. setGeometry stores the center, radius and angles. drawShape maps
 * the center to pixels, rebuilds the Arc2D and sets the bounds. draw and hitTest both use that
 * Arc2D, so they reflect the geometry only as of the last drawShape.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import app.chart.popup.ChartColors;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.util.Vector;

/**
 * An arc drawn around a center point.
 */

public class ArcShape extends ChartElement {
    private PrimitivePoint geometry;
    private double radius;
    private double startAngle;
    private double extent;
    private Stroke stroke;
    private Stroke selectedStroke;
    private Arc2D arc;
    private int weight;
    private Color color = null;


    public ArcShape(AbstractPrimitive chart, String key, String xMode, String yMode) {
        super(chart, key, xMode, yMode);
        this.geometry = new PrimitivePoint(getCoordinates());
        // Placeholder open arc with a zero frame and a 180-degree extent; each drawShape call
        // replaces its frame and angles with the stored geometry.
        this.arc = new Arc2D.Double(0.0, 0.0, 0.0, 0.0, 0.0, 180.0, Arc2D.OPEN);
        this.stroke = null;
        this.weight = 1;
        this.selectedStroke = null;
        // Runs last because this class's field initializers run only after the superclass
        // constructor returns; reading properties earlier would let the initializer of color reset
        // it to null.
        loadProperties();
    }

    @Override
    public void release() {
        getProperties().getProperty("Arc Color").removeChangeListener(getListener());
        getProperties().getProperty("Arc Weight").removeChangeListener(getListener());
        getProperties().getProperty("Arc Style").removeChangeListener(getListener());

        // The three listeners are detached first because the superclass release clears the
        // property group, after which getProperties returns null.
        super.release();
    }

    @Override
    protected void addProperties(PropertyVisitor visitor) {
        PropertyFactory propertyFactory = PropertyFactory.getInstance();

        Property arcColorProperty = propertyFactory.colorProperty("Arc Color", Color.WHITE);
        arcColorProperty.addChangeListener(getListener());
        visitor.visit(arcColorProperty);

        // Weight is an integer property created with 1, 1 and 5; both strokes and the hit-test
        // tolerance are derived from it.
        Property arcLineWeightProperty = propertyFactory.intProperty("Arc Weight", 1, 1, 5);
        arcLineWeightProperty.addChangeListener(getListener());
        visitor.visit(arcLineWeightProperty);

        Vector choices = new Vector(2);
        choices.addElement(Messages.getMessage("Charts", "Continuous"));
        choices.addElement(Messages.getMessage("Charts", "Interrupted"));

        // The default is the literal "Continuous" while the choices are localized text;
        // loadProperties treats every value other than the localized "Interrupted" as a solid
        // line.
        Property arcStyleProperty = propertyFactory.stringProperty("Arc Style",
                "Continuous", choices.elements());
        arcStyleProperty.addChangeListener(getListener());
        visitor.visit(arcStyleProperty);

    }

    @Override
    public void onPropertyChanged(Property property) {
        loadProperties();
    }

    @Override
    public boolean hitTest(int x, int y) {
        boolean contains = false;
        if (arc != null) {
            // The probe is centred on (x, y). For weight 1: distance 2 and a probe side of 4. For
            // weight 5: distance 4 and a side of 8.
            int distance = (weight >> 1) + 2;
            int tolerance = distance << 1;
            // Row of the arc center, found as the frame top plus half its height: frame y 30 and
            // height 40 give 50.
            double y1 = arc.getY() + (arc.getHeight() / 2);
            // isL holds when the pointer row is within 6 pixels above or below the center row.
            boolean isL = (((y + 6) >= (int) y1) && ((y - 6) <= (int) y1));
            if (isL) {
                // Left edge plus the height; setArcByCenter builds a square frame, so this is the
                // right edge. With center (100, 50) and radius 20, the left edge is 80 and x2 is
                // 120.
                double x2 = arc.getX() + arc.getHeight();
                // isR holds within 2 pixels of either edge. A pointer at (121, 52) gives isL true
                // (58 >= 50, 46 <= 50) and isR true (123 >= 120, 119 <= 120), so it hits if the
                // probe also meets the arc.
                boolean isR = (((x + 2) >= (int) arc.getX()) && ((x - 2) <= (int) arc.getX()))
                        || (((x + 2) >= (int) x2) && ((x - 2) <= (int) x2));
                contains = arc.intersects(x - distance, y - distance, tolerance, tolerance);
                contains = contains && isR;
            } else {
                // Away from the center row, a hit needs the probe to meet the arc without lying
                // wholly inside it, so points deep in the interior do not count.
                contains = arc.intersects(x - distance, y - distance, tolerance, tolerance);
                contains = contains && !arc.contains(x - distance, y - distance, tolerance, tolerance);
            }
        }
        // The hover flag set here feeds isHighlighted, which makes draw pick the wider stroke.
        setHovered(contains);
        return contains;
    }

    @Override
    public void drawShape(Graphics g) {
        AbstractPrimitive chart = getChart();
        // The center goes through the chart's axis mapping with both its value and its ratio; the
        // radius is used as stored, in pixels.
        double x = chart.toAxisX(geometry.getX(), geometry.getXRatio());
        double y = chart.toAxisY(geometry.getY(), geometry.getYRatio());

        arc.setArcByCenter(x, y, radius, startAngle, extent, Arc2D.OPEN);

        int left = (int) Math.round(x - radius);
        int top = (int) Math.round(y - radius);
        int right = (int) Math.round(x + radius);
        int bottom = (int) Math.round(y + radius);

        // Bounds are the full circle's square, whatever the angles. x 100.4 and radius 10 round to
        // left 90 and right 110, and setBounds adds one, giving width 21.
        setBounds(left, top, right, bottom);

    }

    public void loadProperties() {
        PropertyContainer properties = getProperties();
        // Line weight

        Integer lineWeight = (Integer) properties.getProperty("Arc Weight").getValue();
        String lineStyle = (String) properties.getProperty("Arc Style").getValue();
        color = (Color) properties.getProperty("Arc Color").getValue();

        weight = lineWeight.intValue();

        // Line style
        if (lineStyle.equals(Messages.getMessage("Charts", "Interrupted"))) {
            // A dash of three weights followed by a gap of one weight: weight 2 gives 6 pixels on
            // and 2 off. The miter limit is also set to the weight.
            float[] dash_pattern = new float[2];
            dash_pattern[0] = weight * 3;
            dash_pattern[1] = weight;
            stroke = new BasicStroke(weight, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL, weight, dash_pattern, 0.0f);
            // The highlighted stroke is two pixels wider and keeps the same dash, so hovering
            // shows a thicker line.
            selectedStroke = new BasicStroke(weight + 2, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL, weight, dash_pattern, 0.0f);
        } else {
            stroke = new BasicStroke(weight, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL);
            selectedStroke = new BasicStroke(weight + 2, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL);
        }
    }

    @Override
    public void draw(Graphics g, InteractionMode mode, Color backColor) {
        Graphics2D g2 = (Graphics2D) g;
        Stroke keep = g2.getStroke();

        // A color equal to the background is replaced in the field itself, so the adjusted color
        // stays until the next loadProperties.
        if (color.equals(backColor)) {
            color = ColorUtil.chooseAdjustedColor(color);
        }

        // Selection mode paints in the common foreground color instead of the arc color.
        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(color);
        }

        if (isHighlighted()) {
            g2.setStroke(selectedStroke);
        } else {
            g2.setStroke(stroke);
        }
        g2.draw(arc);
        // Only the stroke is restored; the paint set above stays on the graphics object.
        g2.setStroke(keep);
    }

    public double getRadius() {
        return radius;
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getExtent() {
        return extent;
    }

    /**
     * Stores the center value and the arc parameters; the drawn arc only changes on the next
     * drawShape. The angles go to Arc2D, so they are in degrees.
     */
    public void setGeometry(double x, double y, double radius, double startAngle, double extent) {
        this.geometry.setX(x);
        this.geometry.setY(y);
        this.radius = radius;
        this.startAngle = startAngle;
        this.extent = extent;
    }

    @Override
    public void setUnits(String xMode, String yMode) {
        Coordinates coordinates = getCoordinates();

        // Each axis is converted only when its mode changes; getXMode still returns the old mode
        // here because super.setUnits runs last. A target of "absolute" converts from relative and
        // any other target converts from absolute. The radius is not converted.
        if (!getXMode().equals(xMode)) {
            if (xMode.equals("absolute")) {
                geometry.setX(coordinates.relativeToAbsolute(geometry.getX()));
            } else {
                geometry.setX(coordinates.absoluteToRelative(geometry.getX()));
            }
        }

        if (!getYMode().equals(yMode)) {
            if (yMode.equals("absolute")) {
                geometry.setY(coordinates.percentToValue(geometry.getY()));
            } else {
                geometry.setY(coordinates.valueToPercent(geometry.getY()));
            }
        }
        super.setUnits(xMode, yMode);
    }

    @Override
    public void translate(double dX, double dY) {
        geometry.setX(geometry.getX() + dX);
        geometry.setY(geometry.getY() + dY);
    }

    @Override
    public void toScreenCoords() {
        // Rebuilds the center values from the stored ratios; the WithoutRatio setters leave the
        // ratios as they are. toModelCoords does the reverse.
        double xValue = geometry.getXRatio();
        double yValue = geometry.getYRatio();

        Coordinates coordinates = getCoordinates();
        xValue = coordinates.pixelToValue(xValue);
        yValue = coordinates.ratioToValue(yValue);

        geometry.setXWithoutRatio(xValue);
        geometry.setYWithoutRatio(yValue);
    }

    @Override
    public void toModelCoords() {
        Coordinates coordinates = getCoordinates();
        double xValue = coordinates.valueToWidthRatio(geometry.getX());
        double yValue = coordinates.valueToRatio(geometry.getY());
        geometry.setXRatio(xValue);
        geometry.setYRatio(yValue);
    }

    /**
     * Package-level flag that neither drawing nor hit-testing in this class reads.
     */
    boolean isMarked() {
        return marked;
    }

    void setMarked(boolean s) {
        this.marked = s;
    }

    boolean marked = false;
}
