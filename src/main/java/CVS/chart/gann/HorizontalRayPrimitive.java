/*
 * Draws a horizontal ray that starts at a chosen point and runs to the right edge, with a text
 * label showing its price. The "Price" property is the source of truth for the vertical position:
 * mouse presses, point drags and whole-ray drags write it through setPrice, and updateBounds reads
 * it back to place the line, the sensitive point and the label. Two sync methods move positions in
 * opposite directions: updatePointLayout copies the sensitive point onto the line, and
 * updatePrimitiveLayout copies the line start onto the sensitive point. In fixed-position mode the
 * price is instead derived from the line's stored Y ratio.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.properties.Alignment;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.util.ErrorReporter;

import java.awt.Cursor;
import java.awt.Graphics;

public class HorizontalRayPrimitive extends TrendLinePrimitive {
    /**
     * Price label; its "Price Alignment" property also drives the alignment entry shown in the
     * property set.
     */
    private TextLabel textLabel;
    /**
     * The ray itself; its end X is always set to positive infinity so it reaches the far right of
     * the chart.
     */
    private LabeledLine startPoint;
    /**
     * Single drag handle sitting on the ray's start.
     */
    private SensitivePoint sensitivePoint;

    public HorizontalRayPrimitive(String propertyID, ChartContainer chart) {
        super(propertyID, chart);
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        // Inherited properties are offered first, then the price and the alignment entries are
        // added after them.
        super.visitProperties(visitor);

        try {
            PropertyListener listener = getPropertyHandler();
            PropertyFactory factory = PropertyFactory.getInstance();

            // price
            Property price = factory.priceProperty("Price", getScale().getUnit(), getScale().getUnitSize(), 0.0d);
            price.addChangeListener(listener);
            visitor.visit(price);

            // text alignment
            Property align = factory.copyProperty(textLabel.getProperties().getProperty("Price Alignment"));
            align.addChangeListener(listener);
            visitor.visit(align);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Create Properties Set");
        }
    }

    @Override
    protected void createPrimitives() {
        try {
            super.createPrimitives();

            // price level line
            startPoint = new LabeledLine(this, "Start Point", getStickMode(), getValueMode());
            textLabel = new TextLabel(this, "Text", getStickMode(), getValueMode());

            addPrimitive(startPoint);
            addPrimitive(textLabel);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Build Components Set");
        }
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog(Messages.getMessage("Charts", "id_horizontal_ray_properties"), getProperties());
    }

    @Override
    protected void onPropertyChanged(Property changedPrp) {
        try {
            boolean isPrimitive = false;
            PropertyContainer line = startPoint.getProperties();
            PropertyContainer text = textLabel.getProperties();

            // A price change only invalidates bounds, and updateBounds then repositions everything
            // from the new price.
            if (changedPrp.getName().equals("Price")) {
                invalidateBounds();
            } else if (line.getProperty(changedPrp.getName()) != null) {
                line.setProperty(changedPrp.getName(), changedPrp);

                // Line colour is mirrored into the label's text colour so the price text matches
                // the ray.
                if (changedPrp.getName().equals("Line Color")) {
                    text.getProperty("Text Color").setValue(changedPrp.getValue());
                }

                if (changedPrp.getName().equals("Line Weight")) {
                    // For example, weight 2 turns the label bold and weight 1 turns it back to
                    // normal.
                    if (((Integer) changedPrp.getValue()).intValue() > 1) {
                        textLabel.setBold(true);
                    } else {
                        textLabel.setBold(false);
                    }
                }
                isPrimitive = true;
            }

            // Not an else branch: a name defined on both the line and the label is applied to
            // both.
            if (text.getProperty(changedPrp.getName()) != null) {
                text.setProperty(changedPrp.getName(), changedPrp);
                isPrimitive = true;
            }

            if (!isPrimitive) {
                super.onPropertyChanged(changedPrp);
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Primitive property changed");
        }
    }

    @Override
    public void applyProperties(PropertyContainer propSrc) {
        // The current price is saved and restored around the bulk apply, so copying settings from
        // another primitive changes its style but never moves the ray.
        Object price = getProperties().getProperty("Price").getValue();
        super.applyProperties(propSrc);
        getProperties().getProperty("Price").setValue(price);
    }

    @Override
    protected void createPoints() {
        try {
            sensitivePoint = new SensitivePoint(this, "Start Point", getStickMode(), getValueMode());
            addPoint(sensitivePoint);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Build sensitive points");
        }
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        try {
            // In any mode other than 2 the inherited press handling runs; in mode 2 this press
            // places the whole ray at once and then switches to mode 1.
            if (getMode() != 2) return super.handleMouseDragStart(x, y);

            Coordinates scale = getScale();
            double xPos = scale.toScaledValue(getStickMode(), x);
            double yPos = scale.toPercent(getValueMode(), y);
            setPrice(scale.toPercent(getValueMode(), y));
            startPoint.setStartX(xPos);
            startPoint.setStartY(yPos);
            startPoint.setEndX(Double.POSITIVE_INFINITY);
            startPoint.setEndY(yPos);

            // update helper point
            sensitivePoint.setX(xPos);
            sensitivePoint.setY(yPos);

            // text position
            double text_pty = toAxisY(yPos, sensitivePoint.getYRatio()) - 5;
            double text_py = scale.toPercent(getValueMode(), text_pty);
            textLabel.setText(scale.format(yPos));
            textLabel.setX(xPos);
            textLabel.setY(text_py);

            // Zero-size bounds at the press point are used until updateBounds recomputes them.
            setBoundsFromCorners(x, y, x, y);

            setCursorType(Cursor.CROSSHAIR_CURSOR);
            setMode((byte) 1);
            return true;

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Mouse pressed event");
        }
        return true;
    }

    /**
     * Failures are reported and swallowed, so callers keep going with the old price.
     */
    private void setPrice(double price) {
        try {
            getProperties().getProperty("Price").setValue(price);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Set price");
        }
    }

    @Override
    public void updatePointLayout() {
        try {
            // update line y position
            startPoint.setStartX(sensitivePoint.getX());
            startPoint.setStartY(sensitivePoint.getY());
            startPoint.setEndX(Double.POSITIVE_INFINITY);
            startPoint.setEndY(sensitivePoint.getY());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Update components position");
        }
    }

    @Override
    public void updateBounds(Graphics g) {
        try {
            Coordinates scale = getScale();

            // update price from moved line
            if (getPositioningSettings().isFixedPosition()) {
                setPrice(scale.ratioToValue(startPoint.getStartYRatio()));
            }

            // update line y position from price
            double priceVertical = ((Double) getProperties().getProperty("Price").getValue()).doubleValue();
            // A NaN price falls back to the value at axis position 1.0, so the line still gets a
            // finite Y.
            if (Double.isNaN(priceVertical)) {
                priceVertical = scale.toPercent(getValueMode(), 1.0);
            }
            sensitivePoint.setY(priceVertical);
            startPoint.setStartY(priceVertical);
            startPoint.setEndY(priceVertical);

            // update text
            double text_pty = toAxisY(priceVertical, startPoint.getStartYRatio()) - 5;
            double text_py = scale.toPercent(getValueMode(), text_pty);
            textLabel.setText(scale.format(priceVertical));
            textLabel.setY(text_py);

            double pointX = toAxisX(startPoint.getStartX(), startPoint.getStartXRatio());
            // If the pixel for positive infinity lies left of the ray's start, the start is off
            // the right edge, so the label is pinned to the start instead of using the alignment
            // setting.
            if (scale.toPixelX(getStickMode(), Double.POSITIVE_INFINITY) < pointX) {
                textLabel.setX(pointX);

            } else if (textLabel.getProperties().getProperty("Price Alignment").getValue().equals(Alignment.LEFT)) {
                textLabel.setAlignment(Alignment.LEFT);
                // For left alignment the label goes 2 units right of the start; for right
                // alignment it goes to the far end.
                textLabel.setX(startPoint.getStartX() + 2);

            } else {
                textLabel.setAlignment(Alignment.RIGHT);
                textLabel.setX(Double.POSITIVE_INFINITY);
            }

            super.updateBounds(g);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Update primitives bounds");
        }
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        try {
            // A drag with no grabbed point is ignored.
            if (point == null) return;

            Coordinates scale = getScale();
            double py = scale.toPercent(getValueMode(), y);
            setPrice(py);
            updateFromPoint(point, py);

            super.beginPointDrag(point, x, y);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Sensitive point dragged");
        }
    }

    /**
     * Has an effect only in fixed-position mode: the value is turned into a ratio, written to both
     * line ends and the point, and the label's model Y is placed 5 pixels above it.
     */
    private void updateFromPoint(SensitivePoint point, double pixel) {
        Coordinates scale = getScale();
        // update price from moved line
        if (getPositioningSettings().isFixedPosition()) {
            double price = scale.valueToRatio(pixel);
            startPoint.setStartYRatio(price);
            startPoint.setEndYRatio(price);

            point.setYRatio(price);

            // text
            double text_py = scale.ratioToPixel(price) - 5;
            double text_pry = scale.valueToRatio(scale.toPercent(getValueMode(), text_py));
            textLabel.setModelY(text_pry);
        }
    }

    @Override
    protected void dragPrimitive(ChartElement comp, int dx, int dy) {
        try {
            // The vertical drag offset is converted to value space and stored as the price before
            // the handle and the ratios are realigned.
            double py = getScale().toPercent(getValueMode(), dy);

            setPrice(py);
            updatePrimitiveLayout();
            updateFromPoint(sensitivePoint, py);

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Component dragged");
        }
    }

    @Override
    public boolean handleMouseDragEnd(int x, int y) {
        try {
            if (getMode() != 2) return super.handleMouseDragEnd(x, y);

            Coordinates scale = getScale();
            double xPos = scale.toScaledValue(getStickMode(), x);
            double yPos = scale.toPercent(getValueMode(), y);
            // A release within 5 units of the press on both axes, in scaled X and value Y, returns
            // early and leaves the mode unchanged, so a plain click does not finish placement.
            if ((Math.abs(sensitivePoint.getX() - xPos) < 5) && (Math.abs(sensitivePoint.getY() - yPos) < 5)) return true;

            // set end x
            startPoint.setEndX(Double.POSITIVE_INFINITY);

            // set end y
            startPoint.setEndY(yPos);

            invalidateBounds();

            setMode((byte) 1);
            setCursorType(Cursor.DEFAULT_CURSOR);
            return true;

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Mouse released");
        }
        return true;
    }

    @Override
    public void updatePrimitiveLayout() {
        try {
            // update line helper point position
            sensitivePoint.setX(startPoint.getStartX());
            sensitivePoint.setY(startPoint.getStartY());

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Update sensitive points position");
        }
    }
}
