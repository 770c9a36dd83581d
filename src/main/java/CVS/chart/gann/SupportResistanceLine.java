/*
 * Draws a horizontal price level: a line spanning all X at the "Price" property value, a label
 * with the formatted price at the left or right edge, and one handle point. Drags and an added
 * point write the price through setPrice, which also invalidates bounds. updateBounds then reads
 * the price back and places the line, label and handle. With fixed positioning, the price is
 * instead derived from the line's or point's Y ratio. Copies of the line and text settings go to
 * the editor in visitProperties, and onPropertyChanged writes them back.
 */
package CVS.chart.gann;

import CVS.chart.CharMapper;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextLabel;
import CVS.chart.drawing.TextShape;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.Alignment;
import CVS.properties.BoolStyle;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Enumeration;

public class SupportResistanceLine extends MultiPointTool {

    /**
     * The same object as the "Text" primitive, held so onPropertyChanged can toggle bold without a
     * lookup.
     */
    private TextShape text;

    public SupportResistanceLine(String primitiveName, ChartContainer decorator) {
        super(primitiveName, decorator);
    }

    @Override
    protected void createPrimitives() {
        // Infinite start and end X make the line span the whole horizontal range.
        LineShape line = new LineShape(this, "Line", getStickMode(), getValueMode());
        line.setStartX(Double.NEGATIVE_INFINITY);
        line.setEndX(Double.POSITIVE_INFINITY);
        addPrimitive(line);

        text = new TextShape(this, "Text", getStickMode(), getValueMode());
        text.setX(Double.NEGATIVE_INFINITY);
        addPrimitive(text);
    }

    @Override
    protected void createPoints() {
        addPoint(new HandledPoint(this, "Point", getStickMode(), getValueMode()));
    }

    @Override
    public boolean handleMouseDragStart(int x, int y) {
        // When getMode() returns 2, the press sets the price from its Y, switches to mode 1 and
        // consumes the event. All other modes go to the parent.
        if (getMode() == 2) {
            setPrice(getScale().toPercent(getValueMode(), y));
            if (getPositioningSettings().isFixedPosition()) {
                ensurePointIndex();
            }
            setMode((byte) 1);
            return true;
        }
        return super.handleMouseDragStart(x, y);
    }

    @Override
    protected void beginPointDrag(SensitivePoint point, int x, int y) {
        // While the handles are active, the drag is left to them and the price is not changed.
        if (((HandledPoint)point).isHandlesActive()) return;

        setPrice(getScale().toPercent(getValueMode(), y));
        if (getPositioningSettings().isFixedPosition()) {
            ensurePointIndex();
        }
    }

    @Override
    protected void dragPrimitive(ChartElement primitive, int x, int y) {
        if (((HandledPoint)getPoint("Point")).isHandlesActive()) return;

        setPrice(getScale().toPercent(getValueMode(), y));
        if (getPositioningSettings().isFixedPosition()) {
            ensurePointIndex();
        }
    }

    private void ensurePointIndex() {
        // Both ends get the same price, so the line stays horizontal.
        double price = (Double)getProperties().getProperty("Price").getValue();
        LineShape line = (LineShape)getPrimitive("Line");
        line.setEndY(price);
        line.setStartY(price);
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PrimitivePropertiesDialog(Messages.getMessage(
                "Charts", "supportResistanceLineProperties"), getProperties());
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);

        PropertyListener listener = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();

        // Each Line property is passed on as a copy with this tool's listener. The defaults set
        // here, weight 2 and red, apply to the copies, and edits return through onPropertyChanged.
        PropertyContainer ctr = getPrimitive("Line").getProperties();
        Enumeration propertyNames = ctr.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String propertyName = (String)propertyNames.nextElement();
            Property property = factory.copyProperty(ctr.getProperty(propertyName));
            if (property.getName().equals("Line Weight")) {
                property.setValue(2);
            } else if (property.getName().equals("Line Color")) {
                property.setValue(Color.RED);
            }
            property.addChangeListener(listener);
            visitor.visit(property);
        }

        // The price property starts at 0.0 and takes the scale's unit and unit size.
        Property price = factory.priceProperty("Price", getScale().getUnit(),
                getScale().getUnitSize(), 0.0);
        price.addChangeListener(listener);
        visitor.visit(price);

        Property alignment = factory.copyProperty(getPrimitive("Text").getProperties().getProperty("Price Alignment"));
        alignment.addChangeListener(listener);
        visitor.visit(alignment);

        visitor.visit(factory.boolProperty("enable for all resolutions", false, false, BoolStyle.SWITCH));
    }

    @Override
    protected void onPropertyChanged(Property property) {
        // changed records whether the property was sent to the line or the text, and only unsent
        // properties reach the parent. "Price" only invalidates bounds here, so unless the text
        // also has a property of that name, it reaches the parent as well.
        boolean changed = false;

        PropertyContainer ctr = getPrimitive("Line").getProperties();
        PropertyContainer textCtr = getPrimitive("Text").getProperties();

        if (property.getName().equals("Price")) {
            invalidateBounds();
        } else if (ctr.getProperty(property.getName()) != null) {
            ctr.setProperty(property.getName(), property);
            if (property.getName().equals("Line Color")) {
                textCtr.getProperty("Text Color").setValue(property.getValue());
            }
            if (property.getName().equals("Line Weight")) {
                // Weights above 1 make the price label bold, as with the default weight 2.
                if ((Integer)property.getValue() > 1) {
                    text.setBold(true);
                } else {
                    text.setBold(false);
                }
            }
            changed = true;
        }
        // Not an else branch: a name present on both the line and the text is written to both.
        if (textCtr.getProperty(property.getName()) != null) {
            textCtr.setProperty(property.getName(), property);
            changed = true;
        }

        if (!changed) {
            super.onPropertyChanged(property);
        }
    }

    @Override
    protected void applyColor(PropertyContainer properties, Color color) {
        // The line colour becomes white when the given colour is bright and red otherwise.
        Color foreground = Color.WHITE;
        if (!ColorUtil.isBright(color)) foreground = Color.RED;
        properties.getProperty("Line Color").setValue(foreground);
    }

    @Override
    public void applyProperties(PropertyContainer properties) {
        // Keeps the current price across applying another property set, so the level does not move
        // when settings are applied.
        Object price = getProperties().getProperty("Price").getValue();
        super.applyProperties(properties);
        getProperties().getProperty("Price").setValue(price);
    }

    @Override
    public void updatePrimitiveLayout() {}

    @Override
    public void updatePointLayout() {
        // Only with fixed positioning does the point's Y ratio set the price; otherwise the stored
        // price stays as it is.
        if (getPositioningSettings().isFixedPosition()) {
            SensitivePoint point = getPoint("Point");
            setPrice(getScale().ratioToValue(point.getYRatio()));
            ensurePointIndex();
        }
    }

    private void setPrice(double price) {
        getProperties().getProperty("Price").setValue(price);
        invalidateBounds();
    }

    @Override
    public void updateBounds(Graphics g) {
        Coordinates scale = getScale();
        String valueMode = getValueMode();
        LineShape line = (LineShape)getPrimitive("Line");

        // With fixed positioning, the price follows the line's own Y ratio before anything is
        // placed.
        if (getPositioningSettings().isFixedPosition()) {
            setPrice(scale.ratioToValue(line.getStartYRatio()));
        }

        double y = (Double)getProperties().getProperty("Price").getValue();
        // A NaN price falls back to scale.toPercent at 1.0.
        if (Double.isNaN(y)) {
            y = scale.toPercent(valueMode, 1.0);
        }
        line.setStartY(y);
        line.setEndY(y);

        TextLabel text = (TextLabel)getPrimitive("Text");
        // The label is offset 3.0 from the line in the space returned by toAxisY and mapped back
        // through toPercent. Its text is the price formatted by the scale.
        double priceY = toAxisY(line.getStartY(), line.getStartYRatio()) - 3.0;
        double pixelY = scale.toPercent(valueMode, priceY);
        text.setText(scale.format(toRatioY(y, line.getEndYRatio())));
        text.setY(pixelY);
        // An infinite X pins the label to the edge that matches its alignment.
        if (text.getProperties().getProperty("Price Alignment").getValue().equals(Alignment.LEFT)) {
            text.setAlignment(Alignment.LEFT);
            text.setX(Double.NEGATIVE_INFINITY);
        } else {
            text.setAlignment(Alignment.RIGHT);
            text.setX(Double.POSITIVE_INFINITY);
        }

        HandledPoint point = (HandledPoint)getPoint("Point");
        // Unless the handles are active, the handle is put at Double.MAX_VALUE on X. On Y it
        // always follows the price.
        if (!point.isHandlesActive()) {
            point.setX(Double.MAX_VALUE);
        }
        point.setY(y);

        // The parent runs only after the line, label and handle have been placed.
        super.updateBounds(g);
    }

    @Override
    public boolean isInteractive() {
        // Reports the tool as non-interactive; the empty overrides below give it no hover,
        // drag-to, tooltip, layout refresh or selection behaviour.
        return false;
    }

    @Override
    public void resetHover() {}

    @Override
    public void dragTo(int pointIndex, double x, double y) {}

    @Override
    public void render(TooltipSettings settings, CharMapper source) {}

    @Override
    public void refreshLayout() {}

    @Override
    public void setSelected(boolean selected) {}

    @Override
    public void onPointAdded(HandledPoint point) {
        // A newly added point sets the price from its Y, which also invalidates bounds.
        setPrice(point.getY());
    }

    @Override
    public void onPointRemoved(HandledPoint point) {}
}
