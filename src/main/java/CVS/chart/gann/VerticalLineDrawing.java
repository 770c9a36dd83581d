/*
 * Draws a vertical line across the full chart height at one x position, with a date label beside
 * it. One handle holds the position: placing, dragging the handle or dragging any element sets its
 * x, and updatePointLayout then moves the line, copies the position into the Bars property and
 * refreshes the label. Editing Bars moves the handle the other way, and the barsSyncing flag skips
 * that branch while updatePointLayout is writing Bars itself. Most methods catch any Throwable and
 * pass it to ErrorReporter rather than throwing it.
 */
package CVS.chart.gann;

import CVS.chart.PriceBar;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.i18n.Messages;
import CVS.properties.Alignment;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.util.Enumeration;

public class VerticalLineDrawing extends AbstractPrimitive {
    /**
     * Kept as a field so onPropertyChanged can switch bold on and off without a lookup.
     */
    private TextLabel dateText;
    /**
     * True only while updatePointLayout writes the Bars property, so a change to Bars made then
     * does not move the handle again.
     */
    private boolean barsSyncing = false;

    public VerticalLineDrawing(String id, ChartContainer container) {
        super(id, container);
    }

    @Override
    protected void createPrimitives() {
        try {
            LineShape line = new LineShape(this, "Vertical Line", getStickMode(), getValueMode());
            // Infinite y limits make the line span the whole plot height, whatever the value
            // range.
            line.setStartY(Double.NEGATIVE_INFINITY);
            line.setEndY(Double.POSITIVE_INFINITY);
            addPrimitive(line);

            dateText = new TextLabel(this, "Date Text", getStickMode(), getValueMode());
            dateText.setY(Double.NEGATIVE_INFINITY);
            addPrimitive(dateText);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Build components set");
        }
    }

    @Override
    protected void createPoints() {
        // The only handle; its x is the line's position and its y is always set to
        // Double.MAX_VALUE.
        addPoint(new SensitivePoint(this, "Sensitive Point", getStickMode(), getValueMode()));
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        try {
            // One press finishes placement: the line is positioned and the mode switches to 1
            // right away.
            if (getMode() == 2) {
                double xVal = getScale().toScaledValue(getStickMode(), x);
                if (getPositioningSettings().isMoveWithChart()) {
                    // With move-with-chart on, the position is truncated to a whole number, for
                    // example 12.7 becomes 12, so the line sits on one bar.
                    xVal = (int) xVal;
                }
                SensitivePoint p = getPoint("Sensitive Point");
                p.setX(xVal);
                p.setY(Double.MAX_VALUE);
                LineShape line = (LineShape) getPrimitive("Vertical Line");
                line.setStartX(xVal);
                line.setEndX(xVal);
                setBars((int) xVal);
                setMode((byte) 1);
                setCursorType(Cursor.DEFAULT_CURSOR);
                invalidateBounds();
                return true;
            }
            return super.handleMouseDragStart(x, y);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Mouse pressed event");
            // After an error the press is still reported as handled.
            return true;
        }
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog(
                Messages.getMessage("Charts", "id_vertical_line_properties"),
                getProperties());
    }

    @Override
    protected void visitProperties(PropertyVisitor v) {
        super.visitProperties(v);
        try {
            PropertyListener listener = getPropertyHandler();
            PropertyFactory factory = PropertyFactory.getInstance();
            PropertyContainer props = getPrimitive("Vertical Line").getProperties();
            Property prop;
            Enumeration propNames = props.propertyNames();
            while (propNames.hasMoreElements()) {
                String name = (String) propNames.nextElement();
                prop = factory.copyProperty(props.getProperty(name));
                prop.addChangeListener(listener);
                v.visit(prop);
            }
            // Bars is offered as an integer from 0 to Integer.MAX_VALUE, starting at 0; Show Date
            // starts true.
            prop = factory.intProperty("Bars", 0, 0, Integer.MAX_VALUE);
            prop.addChangeListener(listener);
            v.visit(prop);
            prop = factory.boolProperty("Show Date", true);
            prop.addChangeListener(listener);
            v.visit(prop);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Create properties set");
        }
    }

    @Override
    protected void onPropertyChanged(Property prop) {
        try {
            boolean cmdProcessed = false;
            PropertyContainer pc = getPrimitive("Vertical Line").getProperties();
            PropertyContainer p = getPrimitive("Date Text").getProperties();

            // A Bars edit moves the handle to that bar number. This branch leaves cmdProcessed
            // false, so unless the label also holds a Bars property, the superclass also gets the
            // change.
            if (prop.getName().equals("Bars") && !barsSyncing) {
                int n = ((Integer) prop.getValue()).intValue();
                getPoint("Sensitive Point").setX(n);
                invalidateBounds();
            } else if (pc.getProperty(prop.getName()) != null) {
                pc.setProperty(prop.getName(), prop);
                if (prop.getName().equals("Line Color")) {
                    // The label follows the line colour, and a weight above 1 makes the label
                    // bold; for example weight 2 gives bold, weight 1 plain.
                    p.getProperty("Text Color").setValue(prop.getValue());
                }
                if (prop.getName().equals("Line Weight")) {
                    if (((Integer) prop.getValue()).intValue() > 1) {
                        dateText.setBold(true);
                    } else {
                        dateText.setBold(false);
                    }
                }
                cmdProcessed = true;
            }

            // Checked separately from the line, so a name found on both the line and the label is
            // applied to both.
            if (p.getProperty(prop.getName()) != null) {
                p.setProperty(prop.getName(), prop);
                cmdProcessed = true;
            }

            if (!cmdProcessed) {
                super.onPropertyChanged(prop);
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Primitive property changed");
        }
    }

    @Override
    protected void applyColor(PropertyContainer props, Color background) {
        try {
            Color foreground = Color.WHITE;
            if (!ColorUtil.shouldUseWhiteText(background)) {
                // White lines when the background calls for white text, otherwise red.
                foreground = Color.RED;
            }
            props.getProperty("Line Color").setValue(foreground);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Update properties for background");
        }
    }

    @Override
    public void applyProperties(PropertyContainer props) {
        try {
            // Bars is read before the superclass applies the new properties and written back
            // afterwards, so applying defaults does not move the line; for example a line at bar
            // 40 stays at 40.
            Object o = getProperties().getProperty("Bars").getValue();
            super.applyProperties(props);
            getProperties().getProperty("Bars").setValue(o);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Set default properties");
        }
    }

    @Override
    public void updatePrimitiveLayout() {
        LineShape line = (LineShape) getPrimitive("Vertical Line");
        SensitivePoint p = getPoint("Sensitive Point");
        // The handle takes the line's start x; its y is pinned to Double.MAX_VALUE again.
        p.setX(line.getStartX());
        p.setY(Double.MAX_VALUE);
    }

    @Override
    public void updatePointLayout() {
        try {
            SensitivePoint p = getPoint("Sensitive Point");
            LineShape line = (LineShape) getPrimitive("Vertical Line");
            // The handle's value and ratio are turned into one x, which drives Bars, both ends of
            // the line and the label.
            double xVal = toRatioX(p.getX(), p.getXRatio());
            barsSyncing = true;
            // setBars catches its own errors, so barsSyncing is always reset after this call.
            setBars((int) xVal);
            barsSyncing = false;
            line.setStartX(xVal);
            line.setEndX(xVal);
            // The y limits are reset to infinity each time so the line keeps spanning the full
            // height after any change.
            line.setStartY(Double.NEGATIVE_INFINITY);
            line.setEndY(Double.POSITIVE_INFINITY);
            updateDateText();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Update components position");
        }
    }

    private void updateDateText() {
        Coordinates coord = getScale();
        LineShape line = (LineShape) getPrimitive("Vertical Line");
        TextLabel p = (TextLabel) getPrimitive("Date Text");
        // The label is placed 3 axis units left of the line and right-aligned, so its text ends
        // just before the line.
        double x = toAxisX(line.getStartX(), line.getStartXRatio()) - 3.0;
        p.setX(coord.toScaledValue(getStickMode(), x));
        p.setAlignment(Alignment.RIGHT);
        p.setY(Double.POSITIVE_INFINITY);

        if (((Boolean) getProperties().getProperty("Show Date").getValue()).booleanValue()) {
            // The date comes from the bar at the truncated line position; with no bar there, -1 is
            // passed to convertTime.
            PriceBar b = coord.getBar((int) toRatioX(line.getEndX(), line.getEndXRatio()));
            setDateText(coord.convertTime(((b == null) ? -1L : b.openInterest)));
        } else {
            // With Show Date off, the label is emptied rather than removed.
            p.setText("");
        }
    }

    @Override
    public void updateBounds(Graphics g) {
        try {
            // Layout is refreshed first so the bounds are computed from the current handle
            // position.
            updatePointLayout();
            super.updateBounds(g);
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Update primitive bounds");
        }
    }

    private void setBars(int bars) {
        try {
            getProperties().getProperty("Bars").setValue(Integer.valueOf(bars));
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Set bars");
        }

    }

    /**
     * A timestamp of -1 shows "N/A"; any other value is formatted with the shared date format.
     */
    public void setDateText(long ts) {
        try {
            TextLabel text = (TextLabel) getPrimitive("Date Text");
            if (ts == -1) {
                text.setText("N/A");
            } else {
                text.setText(PatternDateFormat.getDateFormat().format(ts));
            }
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Set date text");
        }
    }

    @Override
    public boolean isInteractive() {
        // Always false for this drawing.
        return false;
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        try {
            double xVal = getScale().toScaledValue(getStickMode(), x);
            // Same whole-number truncation as during placement, so a dragged line also lands on a
            // bar.
            if (getPositioningSettings().isMoveWithChart()) {
                xVal = (int) xVal;
            }
            point.setX(xVal);
            point.setY(Double.MAX_VALUE);
            updatePointLayout();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Sensitive point dragged");
        }
    }

    @Override
    protected void dragPrimitive(ChartElement component, int x, int y) {
        try {
            // Whichever element is dragged, the handle moves to the pointer's x, so the whole line
            // follows the mouse horizontally.
            double xVal = getScale().toScaledValue(getStickMode(), x);
            if (getPositioningSettings().isMoveWithChart()) {
                xVal = (int) xVal;
            }
            SensitivePoint p = getPoint("Sensitive Point");
            p.setX(xVal);
            p.setY(Double.MAX_VALUE);
            updatePointLayout();
        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Component dragged");
        }
    }
}
