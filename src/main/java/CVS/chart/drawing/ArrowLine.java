package CVS.chart.drawing;

import CVS.chart.gann.AbstractPrimitive;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.GeneralPath;

/**
 * A PathLine that can also draw a second arrow head at its end point, controlled by the "Show
 * Opposite Arrow" property.
 */
public class ArrowLine extends PathLine {
    private GeneralPath arrowPath = new GeneralPath();

    public ArrowLine(AbstractPrimitive primitive, String id, String shortName, String longName) {
        super(primitive, id, shortName, longName);
    }

    @Override
    public void drawShape(Graphics g) {
        // super.paint runs first, so the line and bounds already exist before they are adjusted
        // here.
        super.drawShape(g);

        try {
            // Without the opposite arrow, the geometry from super.paint is left unchanged.
            if (!this.isShowOpposite()) {
                return;
            }

            AbstractPrimitive primitive = this.getChart();
            // The opposite arrow (the path tool's start arrow) is computed from the end point with
            // the flag inverted, so its tip sits at the start point, pointing away from the end
            double x1 = primitive.toAxisX(this.getEndX(), this.getEndXRatio());
            double y1 = primitive.toAxisY(this.getEndY(), this.getEndYRatio());
            double x2 = primitive.toAxisX(this.getStartX(), this.getStartXRatio());
            double y2 = primitive.toAxisY(this.getStartY(), this.getStartYRatio());
            // The reversed flag is inverted because this head faces the other way. arrowPath is
            // the path paintArrow draws later.
            Point point = computeArrowHead(this.arrowPath, !this.isReversed(), x1, y1, x2, y2);
            // A null point leaves the line as super.paint set it. Otherwise the line's first
            // endpoint is kept, its second endpoint is replaced and the bounds are recomputed from
            // the updated line.
            if (point != null) {
                x1 = (double) point.x;
                y1 = (double) point.y;
                this.line.setLine(this.line.getX1(), this.line.getY1(), x1, y1);
                this.setBounds((int) this.line.getX1(), (int) this.line.getY1(), (int) x1, (int) y1);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Update components bounds");
        }

    }

    @Override
    protected void paintHead(Graphics2D g) {
        // Reuses the arrowPath computed in paint, so paint must run before this method.
        super.paintHead(g);
        if (this.isShowOpposite()) {
            this.drawPath(g, this.arrowPath);
        }

    }

    @Override
    protected void addProperties(PropertyVisitor propertyVisitor) {
        super.addProperties(propertyVisitor);
        PropertyFactory pf = PropertyFactory.getInstance();
        Property showOpposite = pf.boolProperty("Show Opposite Arrow", false);
        propertyVisitor.visit(showOpposite);
    }

    public void setShowOpposite(boolean state) {
        // An unchanged value never reaches setValue.
        if (this.isShowOpposite() == state) {
            return;
        }

        PropertyContainer container = this.getProperties();
        container.getProperty("Show Opposite Arrow").setValue(Boolean.valueOf(state));
    }

    private boolean isShowOpposite() {
        PropertyContainer container = this.getProperties();
        Property property = container.getProperty("Show Opposite Arrow");
        // The property value must be a Boolean. A null value throws when it is unboxed.
        return ((Boolean) property.getValue()).booleanValue();
    }

    private boolean isReversed() {
        PropertyContainer container = this.getProperties();
        Property property = container.getProperty("Reverse arrow");
        return ((Boolean) property.getValue()).booleanValue();
    }
}
