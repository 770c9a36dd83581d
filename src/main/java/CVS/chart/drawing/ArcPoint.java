/*
 * Draws a chart annotation as a pie-shaped arc around a center point kept as values plus ratios,
 * with three properties controlling an optional translucent fill. setArc stores the center and arc
 * geometry, drawShape turns them into a pixel arc and element bounds, and draw fills that arc only
 * when "Fill Background" is on. Both drawShape and draw rebuild the shared arcShape, and hitTest
 * tests whichever shape was built last. Property changes recompute the fill composite and
 * invalidate the chart bounds.
 */
package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.charts.primitives.Coordinates;
import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;

/**
 * A chart element drawn as an arc around a center point, optionally filled with a translucent color.
 */
 public class ArcPoint extends ChartElement
{
    private PrimitivePoint center;
    private double arcRadius;
    private double startAngle;
    private double arcExtent;
    private int backgroundTransparency;
    /**
     * Reused by drawShape, draw and hitTest instead of allocating a new shape on each call.
     */
    private Arc2D.Double arcShape = new Arc2D.Double();
    /**
     * Cached alpha composite for the fill, rebuilt only by updateArcComposite.
     */
    private Composite fillComposite;

    public ArcPoint(AbstractPrimitive parentPoint, String idStr, String xConvertionType,
                    String yConvertionType)
    {
        super(parentPoint, idStr, xConvertionType, yConvertionType);
        center = new PrimitivePoint(getCoordinates());

        // Reads the "Background Transparency" property, so getProperties() must already hold it
        // when this constructor runs.
        updateArcComposite();
    }

    @Override
    protected void addProperties(PropertyVisitor visitor)
    {
        PropertyFactory factory = PropertyFactory.getInstance();

        Property arcFillColor = factory.colorProperty("Arc Fill Color", Color.WHITE);
        arcFillColor.addChangeListener(getListener());

        visitor.visit(arcFillColor);

        Property fillBackground = factory.boolProperty("Fill Background", false);
        fillBackground.addChangeListener(getListener());
        visitor.visit(fillBackground);

        // Default 35, limited to 0 to 100; updateArcComposite turns it into the fill alpha.
        Property transparency = factory.intProperty("Background Transparency", 35, 0, 100);
        transparency.addChangeListener(getListener());
        visitor.visit(transparency);
    }

    /**
     * Sets only the center values, without recomputing ratios, and does not rebuild arcShape; that
     * waits for the next drawShape or draw.
     */
    public void setArc(double x, double y, double radius, double startAngle, double arcExtent)
    {
        center.setXWithoutRatio(x);
        center.setYWithoutRatio(y);

        this.arcRadius = radius;
        this.startAngle = startAngle;
        this.arcExtent = arcExtent;
    }

    @Override
    public void drawShape(Graphics graphics)
    {
        // The center is converted to pixels and truncated to int here, so these bounds can be a
        // fraction of a pixel off the shape that draw fills.
        int x = (int)getChart().toAxisX(center.getX(), center.getXRatio());
        int y = (int)getChart().toAxisY(center.getY(), center.getYRatio());
        arcShape.setArcByCenter(x, y, arcRadius, startAngle, arcExtent, Arc2D.PIE);
        Rectangle bounds = arcShape.getBounds();

        // The arguments are corner coordinates: x and y, then x plus width and y plus height.
        setBounds(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);
    }

    @Override
    public void draw(Graphics graphics, InteractionMode mode, Color backgroundColor)
    {
        PropertyContainer properties = getProperties();

        Boolean fillBackground = ((Boolean)properties.getProperty("Fill Background").getValue());
        // A null or false flag leaves the canvas untouched and keeps arcShape as drawShape last
        // built it.
        if ((fillBackground == null) || (!fillBackground)) return;

        Graphics2D graphics2D = (Graphics2D)graphics;
        Object oldAntialias = graphics2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        double x = getChart().toAxisX(center.getX(), center.getXRatio());
        double y = getChart().toAxisY(center.getY(), center.getYRatio());

        // The fill radius is half a pixel larger than in drawShape, and after a fill this larger
        // shape is also what hitTest checks.
        arcShape.setArcByCenter(x, y, arcRadius + 0.5, startAngle, arcExtent, Arc2D.PIE);

        Color fillColor = (Color)properties.getProperty("Arc Fill Color").getValue();
        Composite oldComposite = graphics2D.getComposite();
        graphics2D.setComposite(fillComposite);
        graphics2D.setColor(fillColor);
        graphics2D.fill(arcShape);

        // Composite and antialiasing are restored so later painting on the shared Graphics is
        // unaffected.
        graphics2D.setComposite(oldComposite);
        graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialias);
    }

    @Override
    public void onPropertyChanged(Property property)
    {
        if (property.getName().equals("Background Transparency"))
        {
            backgroundTransparency = ((Integer)property.getValue()).intValue();
            updateArcComposite();
        }

        // Any property change, not only transparency, asks the chart to recompute bounds.
        getChart().invalidateBounds();
    }

    @Override
    public void toScreenCoords()
    {
        Coordinates coordinates = getCoordinates();

        // Rebuilds the center values from the stored ratios; toModelCoords performs the reverse
        // conversion.
        center.setXWithoutRatio(coordinates.pixelToValue(center.getXRatio()));
        center.setYWithoutRatio(coordinates.ratioToValue(center.getYRatio()));
    }

    @Override
    public void toModelCoords()
    {
        Coordinates coordinates = getCoordinates();

        center.setXRatio(coordinates.valueToWidthRatio(center.getX()));
        center.setYRatio(coordinates.valueToRatio(center.getY()));
    }

    @Override
    public boolean hitTest(int x, int y)
    {
        return arcShape.contains(x, y);
    }

    @Override
    public void translate(double xDiff, double yDiff)
    {
        center.setX(center.getX() + xDiff);
        center.setY(center.getY() + yDiff);
    }

    private void updateArcComposite()
    {
        backgroundTransparency = ((Integer)getProperties().getProperty("Background Transparency").getValue()).intValue();
        // The property value is used directly as opacity: the default 35 gives alpha 0.35, 0 makes
        // the fill invisible and 100 makes it fully opaque.
        fillComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, backgroundTransparency / 100F);
    }
}
