/*
 * Draws an unfilled ellipse on a chart, framed by two corner points, with colour, weight and a
 * dashed or solid style taken from three properties. Each property carries the shared listener, so
 * a change calls onPropertyChanged, which rebuilds the cached colour, weight and both strokes.
 * drawShape maps the corners to pixels, orders them, and passes the resulting frame and bounds to
 * the superclass. setUnits converts the stored coordinates when an axis switches between absolute
 * and relative mode, and toModelCoords and toScreenCoords move points between values and axis
 * ratios. The overridden getters supply the outline colour, strokes and weight, and report no fill
 * with zero opacity.
 */
package CVS.chart.drawing;

import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Stroke;
import java.util.Vector;

public class Ellipse extends StyledElement {
    /**
     * Opposite corners of the frame, in either order; drawShape sorts them.
     */
    private PrimitivePoint start;
    private PrimitivePoint end;
    private Color color;
    private Stroke strokeNormal;
    private Stroke strokeSelected;
    /**
     * Line weight 1..5, copied from "Ellipse Weight" by updateFromProperties.
     */
    private int weight;

    public Ellipse(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
        this.start = new PrimitivePoint(this.getCoordinates());
        this.end = new PrimitivePoint(this.getCoordinates());
        this.color = null;
        this.strokeNormal = null;
        this.weight = 1;
        this.strokeSelected = null;
        // Replaces the null colour and strokes set just above with values read from the
        // properties, which must already be in the container at this point.
        this.updateFromProperties();
    }

    @Override
    public void release() {
        // Detaches the listener from the three properties registered in addProperties before
        // super.release.
        this.getProperties().getProperty("Ellipse Color")
                .removeChangeListener(this.getListener());
        this.getProperties().getProperty("Ellipse Weight")
                .removeChangeListener(this.getListener());
        this.getProperties().getProperty("Ellipse Style")
                .removeChangeListener(this.getListener());
        super.release();
    }

    @Override
    protected void addProperties(PropertyVisitor propertyVisitor) {
        PropertyFactory factory = PropertyFactory.getInstance();
        // The default colour is white and the weight range is 1..5 with default 1. The style
        // default is the literal "Continuous", while the choices are localized strings.
        Property colorProperty = factory.colorProperty("Ellipse Color", Color.WHITE);
        colorProperty.addChangeListener(this.getListener());
        propertyVisitor.visit(colorProperty);
        Property weightProperty = factory.intProperty("Ellipse Weight", 1, 1, 5);
        weightProperty.addChangeListener(this.getListener());
        propertyVisitor.visit(weightProperty);
        Vector items = new Vector(2);
        items.addElement(Messages.getMessage("Charts", "Continuous"));
        items.addElement(Messages.getMessage("Charts", "Interrupted"));
        Property styles = factory.stringProperty("Ellipse Style", "Continuous", items.elements());
        styles.addChangeListener(this.getListener());
        propertyVisitor.visit(styles);
    }

    @Override
    public void onPropertyChanged(Property property) {
        // Every change rebuilds all cached fields, whichever property changed.
        this.updateFromProperties();
    }

    @Override
    public void drawShape(Graphics g) {
        AbstractPrimitive primitive = this.getChart();
        int x1 = (int) primitive.toAxisX(this.start.getX(), this.start.getXRatio());
        int y1 = (int) primitive.toAxisY(this.start.getY(), this.start.getYRatio());
        int x2 = (int) primitive.toAxisX(this.end.getX(), this.end.getXRatio());
        int y2 = (int) primitive.toAxisY(this.end.getY(), this.end.getYRatio());
        int tmp;
        // The swaps put the smaller coordinate first on each axis so that width and height are
        // never negative. Example: start (120,40) and end (20,90) give the frame (20,40,100,50).
        if (x1 > x2) {
            tmp = x1;
            x1 = x2;
            x2 = tmp;
        }

        if (y1 > y2) {
            tmp = y1;
            y1 = y2;
            y2 = tmp;
        }

        // setFrame takes corner, width and height, while setBounds takes the two ordered corners.
        this.setFrame((double) x1, (double) y1, (double) (x2 - x1), (double) (y2 - y1));
        this.setBounds(x1, y1, x2, y2);
    }

    private void updateFromProperties() {
        PropertyContainer container = this.getProperties();
        int weight = (Integer) container.getProperty("Ellipse Weight").getValue();
        String style = (String) container.getProperty("Ellipse Style").getValue();
        this.color = (Color) container.getProperty("Ellipse Color").getValue();
        this.weight = weight;
        // Only the localized "Interrupted" gives dashes, three weights on and one off (3 px and 1
        // px for weight 1); any other style is solid. The selected stroke is two pixels wider and
        // uses the same dash array.
        if (style.equals(Messages.getMessage("Charts", "Interrupted"))) {
            float[] dashes = new float[]{(float) (weight * 3), (float) weight};
            this.strokeNormal = new BasicStroke((float) weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, (float) weight, dashes, 0.0F);
            this.strokeSelected = new BasicStroke((float) (weight + 2), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, (float) weight, dashes, 0.0F);
        } else {
            this.strokeNormal = new BasicStroke((float) weight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            this.strokeSelected = new BasicStroke((float) (weight + 2), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        }

    }

    public double getStartX() {
        return this.start.getX();
    }

    public double getStartY() {
        return this.start.getY();
    }

    public void setStartX(double x) {
        this.start.setX(x);
    }

    public void setStartY(double y) {
        this.start.setY(y);
    }

    public double getEndX() {
        return this.end.getX();
    }

    public double getEndY() {
        return this.end.getY();
    }

    public void setEndX(double x) {
        this.end.setX(x);
    }

    public void setEndY(double y) {
        this.end.setY(y);
    }

    @Override
    public void setUnits(String horizontalAnchor, String verticalAnchor) {
        Coordinates coordinates = this.getCoordinates();
        // An axis is converted only when the requested mode differs from what getXMode or getYMode
        // reports; super.setUnits runs after both conversions.
        if (!this.getXMode().equals(horizontalAnchor)) {
            // Only the exact string "absolute" takes this branch. Any other value is converted as
            // relative: x through absoluteToRelative and y through valueToPercent.
            if (horizontalAnchor.equals("absolute")) {
                this.start.setX(coordinates.relativeToAbsolute(this.start.getX()));
                this.end.setX(coordinates.relativeToAbsolute(this.end.getX()));
            } else {
                this.start.setX(coordinates.absoluteToRelative(this.start.getX()));
                this.end.setX(coordinates.absoluteToRelative(this.end.getX()));
            }
        }

        if (!this.getYMode().equals(verticalAnchor)) {
            if (verticalAnchor.equals("absolute")) {
                this.start.setY(coordinates.percentToValue(this.start.getY()));
                this.end.setY(coordinates.percentToValue(this.end.getY()));
            } else {
                this.start.setY(coordinates.valueToPercent(this.start.getY()));
                this.end.setY(coordinates.valueToPercent(this.end.getY()));
            }
        }

        super.setUnits(horizontalAnchor, verticalAnchor);
    }

    @Override
    public void translate(double translateX, double translateY) {
        // Both corners move by the same delta, so the ellipse keeps its size.
        this.start.setX(this.start.getX() + translateX);
        this.start.setY(this.start.getY() + translateY);
        this.end.setX(this.end.getX() + translateX);
        this.end.setY(this.end.getY() + translateY);
    }

    @Override
    public void toScreenCoords() {
        // Ratios are read and turned into values (x by pixelToValue, y by ratioToValue), then
        // stored with the WithoutRatio setters so the ratios stay as they were.
        double startScreenX = this.start.getXRatio();
        double startScreenY = this.start.getYRatio();
        double endScreenX = this.end.getXRatio();
        double endScreenY = this.end.getYRatio();
        Coordinates coordinates = this.getCoordinates();
        double startModelX = coordinates.pixelToValue(startScreenX);
        double startModelY = coordinates.ratioToValue(startScreenY);
        double endModelX = coordinates.pixelToValue(endScreenX);
        double endModelY = coordinates.ratioToValue(endScreenY);
        this.start.setXWithoutRatio(startModelX);
        this.start.setYWithoutRatio(startModelY);
        this.end.setXWithoutRatio(endModelX);
        this.end.setYWithoutRatio(endModelY);
    }

    @Override
    public void toModelCoords() {
        Coordinates coordinates = this.getCoordinates();
        // This is the reverse of toScreenCoords: ratios are computed from the current values, and
        // the values are left unchanged.
        double startScreenX = coordinates.valueToWidthRatio(this.start.getX());
        double startScreenY = coordinates.valueToRatio(this.start.getY());
        this.start.setXRatio(startScreenX);
        this.start.setYRatio(startScreenY);
        double endScreenX = coordinates.valueToWidthRatio(this.end.getX());
        double endScreenY = coordinates.valueToRatio(this.end.getY());
        this.end.setXRatio(endScreenX);
        this.end.setYRatio(endScreenY);
    }

    @Override
    protected Color getOutlineColor() {
        return this.color;
    }

    @Override
    protected Stroke getNormalStroke() {
        return this.strokeNormal;
    }

    @Override
    protected Stroke getSelectedStroke() {
        return this.strokeSelected;
    }

    @Override
    protected boolean isFilled() {
        // The ellipse is outline only: isFilled is false, the fill colour is null and opacity is
        // zero.
        return false;
    }

    @Override
    protected Color getFillColor() {
        return null;
    }

    @Override
    protected int getLineWeight() {
        return this.weight;
    }

    @Override
    protected int getOpacity() {
        return 0;
    }
}
