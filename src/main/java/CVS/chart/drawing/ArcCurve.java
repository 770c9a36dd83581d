/*
 * Draws a three-point arc on a chart as a quadratic curve, and can fill the area it encloses with
 * a translucent colour. Six properties registered in addProperties drive it; each carries the
 * shared listener, so any change calls onPropertyChanged, which re-reads all six into cached
 * colour, weight and stroke fields. drawShape turns the three stored points into pixels and
 * rebuilds the cached QuadCurve2D and bounds, and draw and hitTest work only from that cached
 * curve, so drawShape must run after any point or axis change before they reflect it.
 * toModelCoords and toScreenCoords move each point between its stored values and its axis ratios,
 * in opposite directions.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import app.chart.popup.ChartColors;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.MathUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.QuadCurve2D;
import java.util.Vector;

public class ArcCurve extends ChartElement {
    /**
     * The three points share this element's Coordinates and hold a value and a ratio per axis,
     * both passed to the chart's toAxisX/toAxisY. In drawShape, controlPoint becomes the curve's
     * second end and endPoint the point the arc passes through at its middle.
     */
    private PrimitivePoint startPoint = new PrimitivePoint(this.getCoordinates());
    private PrimitivePoint controlPoint = new PrimitivePoint(this.getCoordinates());
    private PrimitivePoint endPoint = new PrimitivePoint(this.getCoordinates());
    private Color fillColor = null;
    private Color lineColor = null;
    private Stroke lineStroke = null;
    private Stroke selectedStroke = null;
    private boolean fillBackground = false;
    private int lineWeight = 1;
    /**
     * Range 0..100 from "Background Transparency"; draw uses it directly as an alpha percentage.
     */
    private int transparency;
    /**
     * Pixel-space curve, replaced in place by each drawShape and read by draw and hitTest.
     */
    private QuadCurve2D curve;

    public ArcCurve(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
        this.curve = new QuadCurve2D.Double();
        // Fills the cached colours and strokes before the first draw; the six properties must
        // already be in the container at this point, or the lookups inside fail.
        this.updateFromProperties();
    }

    @Override
    public void release() {
        // Detaches the listener from each of the six properties registered in addProperties before
        // super.release, so later property changes no longer call back into this element.
        this.getProperties().getProperty("Arc Fill Color").removeChangeListener(this.getListener());
        this.getProperties().getProperty("Fill Background").removeChangeListener(this.getListener());
        this.getProperties().getProperty("Arc Line Color").removeChangeListener(this.getListener());
        this.getProperties().getProperty("Arc Line Style").removeChangeListener(this.getListener());
        this.getProperties().getProperty("Arc Line Weight").removeChangeListener(this.getListener());
        this.getProperties().getProperty("Background Transparency").removeChangeListener(this.getListener());
        super.release();
    }

    @Override
    protected void addProperties(PropertyVisitor propertyVisitor) {
        // Each property gets the element's listener before it is visited. Transparency is limited
        // to 0..100 with default 100, and weight to 1..5 with default 1.
        PropertyFactory factory = PropertyFactory.getInstance();
        Property fillColorProperty = factory.colorProperty("Arc Fill Color", Color.WHITE);
        fillColorProperty.addChangeListener(this.getListener());
        propertyVisitor.visit(fillColorProperty);
        Property fillingMode = factory.boolProperty("Fill Background", false);
        fillingMode.addChangeListener(this.getListener());
        propertyVisitor.visit(fillingMode);
        Property transparencyProperty = factory.intProperty("Background Transparency", 100, 0, 100);
        transparencyProperty.addChangeListener(this.getListener());
        propertyVisitor.visit(transparencyProperty);
        Property lineColor = factory.colorProperty("Arc Line Color", Color.BLACK);
        lineColor.addChangeListener(this.getListener());
        propertyVisitor.visit(lineColor);
        // The choices are localized strings while the default is the literal "Continuous";
        // updateFromProperties only looks for the localized "Interrupted", so any other value
        // gives a solid line.
        Vector items = new Vector(2);
        items.addElement(Messages.getMessage("Charts", "Continuous"));
        items.addElement(Messages.getMessage("Charts", "Interrupted"));
        Property styles = factory.stringProperty("Arc Line Style", "Continuous", items.elements());
        styles.addChangeListener(this.getListener());
        propertyVisitor.visit(styles);
        Property lineWeight = factory.intProperty("Arc Line Weight", 1, 1, 5);
        lineWeight.addChangeListener(this.getListener());
        propertyVisitor.visit(lineWeight);
    }

    @Override
    public void onPropertyChanged(Property property) {
        // Any single change rebuilds every cached field, not only the one tied to the changed
        // property.
        this.updateFromProperties();
    }

    private void updateFromProperties() {
        PropertyContainer container = this.getProperties();
        // The casts assume each value keeps the type its property was created with; a different
        // type throws ClassCastException.
        this.lineWeight = (Integer) container.getProperty("Arc Line Weight").getValue();
        String lineStyle = (String) container.getProperty("Arc Line Style").getValue();
        this.fillColor = (Color) container.getProperty("Arc Fill Color").getValue();
        this.lineColor = (Color) container.getProperty("Arc Line Color").getValue();
        this.fillBackground = (Boolean) container.getProperty("Fill Background").getValue();
        this.transparency = (Integer) container.getProperty("Background Transparency").getValue();
        if (lineStyle.equals(Messages.getMessage("Charts", "Interrupted"))) {
            // The dash pattern is three weights on and one off: weight 2 gives 6 px dashes with 2
            // px gaps. The miter limit is set to the weight. The selected stroke keeps the same
            // dash array but is two pixels wider, 4 px for weight 2.
            float[] dashes = new float[]{(float) (this.lineWeight * 3), (float) this.lineWeight};
            this.lineStroke = new BasicStroke((float) this.lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, (float) this.lineWeight, dashes, 0.0F);
            this.selectedStroke = new BasicStroke((float) (this.lineWeight + 2), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, (float) this.lineWeight,
                    dashes, 0.0F);
        } else {
            // Solid strokes: the weight in pixels, and weight+2 for the highlighted state.
            this.lineStroke = new BasicStroke((float) this.lineWeight, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
            this.selectedStroke = new BasicStroke((float) (this.lineWeight + 2), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
        }

    }

    @Override
    public void drawShape(Graphics g) {
        // The casts to int drop the fractional part of each pixel coordinate.
        int x1 = (int) this.getChart().toAxisX(this.startPoint.getX(), this.startPoint.getXRatio());
        int y1 = (int) this.getChart().toAxisY(this.startPoint.getY(), this.startPoint.getYRatio());
        int x2 = (int) this.getChart().toAxisX(this.controlPoint.getX(), this.controlPoint.getXRatio());
        int y2 = (int) this.getChart().toAxisY(this.controlPoint.getY(), this.controlPoint.getYRatio());
        int x3 = (int) this.getChart().toAxisX(this.endPoint.getX(), this.endPoint.getXRatio());
        int y3 = (int) this.getChart().toAxisY(this.endPoint.getY(), this.endPoint.getYRatio());
        // Mirror the chord midpoint through the third point so the curve passes through it
        int midX2 = (x1 + x2) / 2;
        int midY2 = (y1 + y2) / 2;
        int dx = x3 - midX2;
        int dy = y3 - midY2;
        // Example: start (0,0), control (100,0), third point (50,40) gives midpoint (50,0) and
        // control (50,80). The quadratic curve's middle is a quarter of each end plus half the
        // control, which lands on (50,40). Integer division rounds the midpoint toward zero.
        int x4 = x3 + dx;
        int y4 = y3 + dy;
        // Argument order is end, control, end: (x1,y1) and (x2,y2) are the curve's ends and the
        // mirrored (x4,y4) steers it.
        this.curve.setCurve(x1, y1, x4, y4, x2, y2);
        // Bounds cover both ends and the control point, which encloses the whole curve but reaches
        // past its apex, up to y 80 in the example above.
        this.setBounds(MathUtil.minOf(new int[]{x1, x2, x4}), MathUtil.minOf(new int[]{y1, y2, y4}), MathUtil
                .maxOf(new int[]{x1, x2, x4}), MathUtil.maxOf(new int[]{y1, y2, y4}));
    }

    @Override
    public void draw(Graphics g, InteractionMode paintMode, Color color) {
        Graphics2D g2D = (Graphics2D) g;
        // Composite and stroke are saved so that the fill's alpha and the line stroke do not carry
        // into later drawing; the colour is not restored.
        Composite oldcomposite = g2D.getComposite();
        Stroke oldStroke = g2D.getStroke();
        Color currentColor;
        if (this.isFillBackground()) {
            currentColor = this.getFillColor();
            // When the fill colour equals the colour passed in, a darkened copy is used so the two
            // can be told apart.
            if (currentColor.equals(color)) {
                currentColor = ColorUtil.darken(currentColor);
            }

            // The percentage becomes alpha: 100 gives 1.0 (opaque), 35 gives 0.35, and 0 leaves
            // the fill invisible. Filling a QuadCurve2D closes it with the straight chord, so the
            // painted area lies between the arc and the line joining its ends.
            g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) this.getTransparency() / 100.0F));
            g2D.setColor(currentColor);
            g2D.fill(this.curve);
            g2D.setComposite(oldcomposite);
        }

        currentColor = this.getLineColor();
        if (currentColor.equals(color)) {
            currentColor = ColorUtil.darken(currentColor);
        }

        // In selection mode the line takes the fixed foreground colour, and the line colour worked
        // out above is ignored.
        if (paintMode == InteractionMode.SELECTION) {
            g2D.setColor(ChartColors.FOREGROUND);
        } else {
            g2D.setPaint(currentColor);
        }

        // Highlighted elements use the stroke built two pixels wider in updateFromProperties.
        if (this.isHighlighted()) {
            g2D.setStroke(this.getSelectedStroke());
        } else {
            g2D.setStroke(this.getLineStroke());
        }

        g2D.draw(this.curve);
        g2D.setStroke(oldStroke);
    }

    @Override
    public boolean hitTest(int x, int y) {
        boolean hovered = false;
        if (this.curve != null) {
            // The aperture is half the line weight plus 2, and the box side is twice the
            // aperture. For example, weight 5 gives aperture 4 and an 8 px box starting at (x-4,
            // y-4).
            int pickAperture = (this.getLineWeight() >> 1) + 2;
            int pickBox = pickAperture << 1;
            // A hit needs the 1 px outline of the arc to cross the square around (x,y), while the
            // square must not lie wholly inside the curve's enclosed area. A click deep inside the
            // filled region is therefore not a hit.
            hovered = new BasicStroke(1.0F).createStrokedShape(this.curve)
                    .intersects(x - pickAperture, y - pickAperture, pickBox, pickBox)
                    && !this.curve.contains(x - pickAperture, y - pickAperture, pickBox, pickBox);
        }

        // The flag is written on every call, so it goes back to false once the pointer leaves the
        // arc, and it stays false while there is no curve.
        this.setHovered(hovered);
        return hovered;
    }

    @Override
    public void translate(double translateX, double translateY) {
        // All three points move by the same delta so the arc keeps its shape; the cached curve
        // shows the move only after the next drawShape.
        this.startPoint.setX(this.startPoint.getX() + translateX);
        this.startPoint.setY(this.startPoint.getY() + translateY);
        this.controlPoint.setX(this.controlPoint.getX() + translateX);
        this.controlPoint.setY(this.controlPoint.getY() + translateY);
        this.endPoint.setX(this.endPoint.getX() + translateX);
        this.endPoint.setY(this.endPoint.getY() + translateY);
    }

    /**
     * The value and the ratio of each axis are set separately through the WithoutRatio setter and
     * the ratio setter, so neither one is computed from the other here; setControlPoint and
     * setEndPoint follow the same pattern.
     */
    public void setStartPoint(double startX, double startXRatio, double startY, double startYRatio) {
        this.startPoint.setXWithoutRatio(startX);
        this.startPoint.setXRatio(startXRatio);
        this.startPoint.setYWithoutRatio(startY);
        this.startPoint.setYRatio(startYRatio);
    }

    public void setControlPoint(double controlX, double controlXRatio, double controlY, double controlYRatio) {
        this.controlPoint.setXWithoutRatio(controlX);
        this.controlPoint.setXRatio(controlXRatio);
        this.controlPoint.setYWithoutRatio(controlY);
        this.controlPoint.setYRatio(controlYRatio);
    }

    public void setEndPoint(double endX, double endXRatio, double endY, double endYRatio) {
        this.endPoint.setXWithoutRatio(endX);
        this.endPoint.setXRatio(endXRatio);
        this.endPoint.setYWithoutRatio(endY);
        this.endPoint.setYRatio(endYRatio);
    }

    public double getStartX() {
        return this.startPoint.getX();
    }

    public double getStartY() {
        return this.startPoint.getY();
    }

    public void setStartX(double startX) {
        this.startPoint.setX(startX);
    }

    public void setStartY(double startY) {
        this.startPoint.setY(startY);
    }

    public double getControlX() {
        return this.controlPoint.getX();
    }

    public double getControlY() {
        return this.controlPoint.getY();
    }

    public void setControlX(double controlX) {
        this.controlPoint.setX(controlX);
    }

    public void setControlY(double controlY) {
        this.controlPoint.setY(controlY);
    }

    public double getEndX() {
        return this.endPoint.getX();
    }

    public double getEndY() {
        return this.endPoint.getY();
    }

    public void setEndX(double endX) {
        this.endPoint.setX(endX);
    }

    public void setEndY(double endY) {
        this.endPoint.setY(endY);
    }

    protected Color getLineColor() {
        return this.lineColor;
    }

    protected Stroke getLineStroke() {
        return this.lineStroke;
    }

    protected Stroke getSelectedStroke() {
        return this.selectedStroke;
    }

    protected boolean isFillBackground() {
        return this.fillBackground;
    }

    protected Color getFillColor() {
        return this.fillColor;
    }

    /**
     * Also sets the pick aperture in hitTest.
     */
    protected int getLineWeight() {
        return this.lineWeight;
    }

    /**
     * Percentage 0..100, turned into an alpha value in draw.
     */
    protected int getTransparency() {
        return this.transparency;
    }

    @Override
    public void toScreenCoords() {
        // Only the ratios are read here: x goes through pixelToValue and y through ratioToValue to
        // become values.
        double startScreenX = this.startPoint.getXRatio();
        double startScreenY = this.startPoint.getYRatio();
        double controlScreenX = this.controlPoint.getXRatio();
        double controlScreenY = this.controlPoint.getYRatio();
        double endScreenX = this.endPoint.getXRatio();
        double endScreenY = this.endPoint.getYRatio();
        Coordinates coordinates = this.getCoordinates();
        double startModelX = coordinates.pixelToValue(startScreenX);
        double startModelY = coordinates.ratioToValue(startScreenY);
        double controlModelX = coordinates.pixelToValue(controlScreenX);
        double controlModelY = coordinates.ratioToValue(controlScreenY);
        double endModelX = coordinates.pixelToValue(endScreenX);
        double endModelY = coordinates.ratioToValue(endScreenY);
        // The WithoutRatio setters store the new values and leave the ratios just read untouched.
        this.startPoint.setXWithoutRatio(startModelX);
        this.startPoint.setYWithoutRatio(startModelY);
        this.controlPoint.setXWithoutRatio(controlModelX);
        this.controlPoint.setYWithoutRatio(controlModelY);
        this.endPoint.setXWithoutRatio(endModelX);
        this.endPoint.setYWithoutRatio(endModelY);
    }

    @Override
    public void toModelCoords() {
        Coordinates coordinates = this.getCoordinates();
        // Each point's ratios are computed from its current values (x by valueToWidthRatio, y by
        // valueToRatio) and stored, and the values stay unchanged.
        double startScreenX = coordinates.valueToWidthRatio(this.startPoint.getX());
        double startScreenY = coordinates.valueToRatio(this.startPoint.getY());
        this.startPoint.setXRatio(startScreenX);
        this.startPoint.setYRatio(startScreenY);
        double controlScreenX = coordinates.valueToWidthRatio(this.controlPoint.getX());
        double controlScreenY = coordinates.valueToRatio(this.controlPoint.getY());
        this.controlPoint.setXRatio(controlScreenX);
        this.controlPoint.setYRatio(controlScreenY);
        double endScreenX = coordinates.valueToWidthRatio(this.endPoint.getX());
        double endScreenY = coordinates.valueToRatio(this.endPoint.getY());
        this.endPoint.setXRatio(endScreenX);
        this.endPoint.setYRatio(endScreenY);
    }
}
