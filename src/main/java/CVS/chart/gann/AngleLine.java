/*
 * Extends a trend line with an angle readout: an arc of radius 40.0 at the line's start, a dashed
 * horizontal base line from that start, and a text label showing the angle in degrees. Each bounds
 * update and each added point runs the same order of steps. updateArc fills the angle field,
 * updateBaseLine places the base line, and ensurePointIndex writes the label from that field. Line
 * colour changes are copied to the arc and the base line.
 */
package CVS.chart.gann;

import CVS.chart.drawing.ArcShape;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Property;

import java.awt.Graphics;

public class AngleLine extends TrendLinePrimitive {
    /**
     * Signed angle in degrees, written only by updateArc and read by ensurePointIndex, so
     * updateArc must run before the label is set.
     */
    private double angle;

    public AngleLine(String primitiveName, ChartContainer decorator) {
        super(primitiveName, decorator);
    }

    @Override
    protected void onPropertyChanged(Property property) {
        super.onPropertyChanged(property);
        updateAngleArc(property);
    }

    /**
     * Acts only when the changed name also exists on the "Line" primitive, and then only for "Line
     * Color", which is copied to the arc and the base line so all three share one colour.
     */
    private void updateAngleArc(Property property) {
        String propertyName = property.getName();
        Property lineProperty = getPrimitive("Line").getProperties().getProperty(propertyName);
        if (lineProperty == null) return;
        if (lineProperty.getName().equals("Line Color")) {
            getPrimitive("Angle Arc").getProperties().getProperty("Arc Color").setValue(lineProperty.getValue());
            getPrimitive("Angle Base Line").getProperties().getProperty("Line Color").setValue(lineProperty.getValue());
        }
    }

    @Override
    protected void createPrimitives() {
        super.createPrimitives();

        // These shapes are fetched later with getPrimitive by these exact names, so a rename here
        // must be matched there.
        ArcShape arcShape = new ArcShape(this, "Angle Arc", getStickMode(), getValueMode());
        addPrimitive(arcShape);

        LabeledLine baseLine = new LabeledLine(this, "Angle Base Line", getStickMode(), getValueMode());
        addPrimitive(baseLine);

        TextLabel angleText = new TextLabel(this, "Angle Text", getStickMode(), getValueMode());
        addPrimitive(angleText);
    }

    @Override
    public void updateBounds(Graphics g) {
        super.updateBounds(g);
        updateArc();
        updateBaseLine();
        ensurePointIndex();
    }

    private void ensurePointIndex() {
        LineShape line = (LineShape)getPrimitive("Line");
        TextLabel text = (TextLabel)getPrimitive("Angle Text");
        Coordinates scale = getScale();

        double startX = toRatioX(line.getStartX(), line.getStartXRatio());
        double startY = toRatioY(line.getStartY(), line.getStartYRatio());
        String stickMode = getStickMode();

        // Converts the start X to pixels with a zero offset and back, so the label sits at the
        // line's start.
        double ratioX = scale.toPixelX(stickMode, startX) + 0;

        double pixelX = scale.toScaledValue(stickMode, ratioX);
        // Rounds to two decimals: 33.6901 becomes 3369 / 100 = 33.69, shown as "33.69°".
        text.setText(String.valueOf(Math.round(angle*100)/(double)100) + "\u00B0");
        text.setX(pixelX);
        text.setY(startY);
    }

    private void updateArc() {
        String stickMode = getStickMode();
        String valueMode = getValueMode();

        Coordinates c = getScale();
        LineShape line = (LineShape)getPrimitive("Line");
        double x1 = toAxisX(line.getStartX(), line.getStartXRatio());
        double y1 = toAxisY(line.getStartY(), line.getStartYRatio());
        double x2 = toAxisX(line.getEndX(), line.getEndXRatio());
        double y2 = toAxisY(line.getEndY(), line.getEndYRatio());

        // angle of the line against the horizontal, in degrees
        angle = (180 / Math.PI) * Math.atan(Math.abs( (y2 - y1)/(x2 - x1) ));

        double pixelX1 = c.toScaledValue(stickMode, x1);
        double pixelY1 = c.toPercent(valueMode, y1);

        ArcShape arc = (ArcShape)getPrimitive("Angle Arc");

        // The atan of the absolute slope lies between 0 and 90 degrees; a rise of 3 over a run of
        // 4 gives 36.87. A line drawn leftward is mirrored to 180 - angle, so 36.87 becomes
        // 143.13. A vertical line has an infinite ratio, which gives 90.
        if (x1 > x2) {
            angle = (180 - angle);
        }
        // When the end Y exceeds the start Y, the arc starts at 360 - angle and sweeps angle
        // degrees, and the label value is negated. For 36.87 the arc starts at 323.13 and the
        // label shows -36.87.
        if (y1 < y2) {
           arc.setGeometry(pixelX1, pixelY1, 40.0, 360 - angle, angle);
           angle = angle * -1;
        } else {
           arc.setGeometry(pixelX1, pixelY1, 40.0, 0, angle);
        }
        // The "Interrupted" style is set again on every update, so it replaces any style the user
        // set on these two shapes.
        getPrimitive("Angle Arc").getProperties().getProperty("Arc Style").setValue("Interrupted");
        getPrimitive("Angle Base Line").getProperties().getProperty("Line Style").setValue("Interrupted");
    }

    private void updateBaseLine() {
        LineShape line = (LineShape)getPrimitive("Line");
        LineShape baseLine = (LineShape)getPrimitive("Angle Base Line");
        Coordinates scale = getScale();

        double startX = toRatioX(line.getStartX(), line.getStartXRatio());
        double endX = toRatioX(line.getEndX(), line.getEndXRatio());
        double startY = toRatioY(line.getStartY(), line.getStartYRatio());
        String stickMode = getStickMode();

        // The base line reaches at least 40 pixels, the arc radius, right of the start, or the
        // end's pixel X if that lies further right. A start at 100 with an end at 120 ends at 140;
        // with an end at 300 it ends at 300.
        double ratioX = scale.toPixelX(stickMode, startX) + 40.0;

        double maxX = Math.max(ratioX, scale.toPixelX(stickMode, endX));
        double pixelX = scale.toScaledValue(stickMode, maxX);

        baseLine.setStartX(startX);
        baseLine.setStartY(startY);
        baseLine.setEndX(pixelX);
        baseLine.setEndY(startY);

    }

    @Override
    public void onPointAdded(HandledPoint point) {
        // Runs the same steps as updateBounds after a point layout update, then invalidates
        // bounds.
        updatePointLayout();
        updateArc();
        updateBaseLine();
        ensurePointIndex();
        invalidateBounds();
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog(Messages.getMessage(
                "Charts", "id_trend_angle_properties"), getProperties());
    }

}
