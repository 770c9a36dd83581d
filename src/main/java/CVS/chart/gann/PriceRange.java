/*
 * Draws a price-range measurement made of two horizontal lines, one at the start point's price and
 * one at the stop point's price, each spanning the two points' x positions, plus a vertical arrow
 * centred between them. The text box shows the price difference. On each bounds update the point
 * prices are written into the "Start Price" and "Stop Price" properties before the shapes are laid
 * out again. Edits to properties flow back through onPropertyChanged. Line settings are copied to
 * all three shapes, and price edits move the points vertically. Drags keep an anchor in percent
 * coordinates and move the tool by the change since the last event.
 */
package CVS.chart.gann;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.drawing.ChartElement;
import CVS.chart.drawing.LineShape;
import CVS.chart.drawing.PathLine;
import CVS.chart.drawing.ProximityLine;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.drawing.TextBox;
import CVS.chart.settings.PriceStylePropertiesDialog;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * This tool can measure price range between two points and prints price distance between them
 * on the arrow.
 */
public class PriceRange extends RangeTool {

    public PriceRange(String chartProperties, ChartContainer chartContainer) {
        super(chartProperties, chartContainer);
    }

    @Override
    protected void createPrimitives() {
        // The base primitives are created first, then the two lines and the arrow are added.
        // updatePointLayout and connectPoints later look these up by the exact names given here.
        super.createPrimitives();

        LineShape topLine = new LineShape(this, "Line Top", getStickMode(), getValueMode());
        addPrimitive(topLine);
        addOrderedPrimitive(topLine);

        LineShape bottomLine = new LineShape(this, "Line Bottom", getStickMode(), getValueMode());
        addPrimitive(bottomLine);
        addOrderedPrimitive(bottomLine);

        ProximityLine arrow = new ProximityLine(this, "Arrow", getStickMode(), getValueMode());
        addPrimitive(arrow);
        addOrderedPrimitive(arrow);
    }

    @Override
    public PrimitivePropertiesDialog createEditor() {
        return new PriceStylePropertiesDialog(Messages.getMessage("Properties", "id_price_range_properties"), getProperties());
    }

    @Override
    public void updateBounds(Graphics g) {
        // The prices are pushed into the properties before the layout and info text are rebuilt,
        // so the editor and the tooltip both see the current values.
        SensitivePoint positiveSensitivePoint = getPoint("Start Point");
        SensitivePoint negativeSensitivePoint = getPoint("Stop Point");

        double startPriceValue = toRatioY(positiveSensitivePoint.getY(), positiveSensitivePoint.getYRatio());
        double stopPriceValue = toRatioY(negativeSensitivePoint.getY(), negativeSensitivePoint.getYRatio());

        formatPrice(startPriceValue);
        formatMonetaryValue(stopPriceValue);

        updatePointLayout();
        updateInfoText();
        super.updateBounds(g);
    }

    @Override
    public void updatePointLayout() {
        // Besides the three shapes made in createPrimitives, this method needs primitives
        // registered as "Information Text" and, through updateBackgroundArea, the background area.
        SensitivePoint startPoint = getPoint("Start Point");
        SensitivePoint stopPoint = getPoint("Stop Point");

        LineShape topLine = (LineShape) getPrimitive("Line Top");
        LineShape bottomLine = (LineShape) getPrimitive("Line Bottom");
        PathLine arrow = (PathLine) getPrimitive("Arrow");
        TextBox infoText = (TextBox) getPrimitive("Information Text");

        // draw a top line
        topLine.setStartX(toRatioX(startPoint.getX(), startPoint.getXRatio()));
        topLine.setStartY(toRatioY(startPoint.getY(), startPoint.getYRatio()));
        topLine.setEndX(toRatioX(stopPoint.getX(), stopPoint.getXRatio()));
        topLine.setEndY(toRatioY(startPoint.getY(), startPoint.getYRatio()));

        // draw a bottom line
        bottomLine.setStartX(toRatioX(startPoint.getX(), startPoint.getXRatio()));
        bottomLine.setStartY(toRatioY(stopPoint.getY(), stopPoint.getYRatio()));
        bottomLine.setEndX(toRatioX(stopPoint.getX(), stopPoint.getXRatio()));
        bottomLine.setEndY(toRatioY(stopPoint.getY(), stopPoint.getYRatio()));

        // stretch or press arrow according to point layout
        double liters = toRatioY(stopPoint.getY(), stopPoint.getYRatio()) - toRatioY(startPoint.getY(), startPoint.getYRatio());
        double litersN = scaleToPrice(liters);

        // place line in the center between horizontal line
        double startXRatio = toRatioX(startPoint.getX(), startPoint.getXRatio());
        double stopXRatio = toRatioX(stopPoint.getX(), stopPoint.getXRatio());

        // The midpoint does not depend on which point is on the left. Start 10 and stop 30, or
        // start 30 and stop 10, both give min 10, max 30 and a centre of 10 + 20/2 = 20.
        double maxValueImp = startXRatio > stopXRatio ? startXRatio : stopXRatio;
        double minValueImp = startXRatio < stopXRatio ? startXRatio : stopXRatio;
        double startStopXRatio = minValueImp + ((maxValueImp - minValueImp) / 2);

        // The arrow runs vertically at that centre from the start price to the stop price, so its
        // length follows the measured range.
        arrow.setStartX(startStopXRatio);
        arrow.setStartY(toRatioY(startPoint.getY(), startPoint.getYRatio()));
        arrow.setEndX(startStopXRatio);
        arrow.setEndY(toRatioY(stopPoint.getY(), stopPoint.getYRatio()));

        infoText.setText(buildTooltipText(liters, (int) Math.round(litersN)));

        updateBackgroundArea();
        updateInfoText();
    }

    /**
     * This works in the opposite direction from updatePointLayout: the points are read back from
     * the line ends. The start point comes from the top line's start and the stop point from the
     * bottom line's end.
     */
    @Override
    protected void connectPoints(SensitivePoint startPoint, SensitivePoint stopPoint) {
        // position of start point equals to top line position
        LineShape pLineShape = (LineShape) getPrimitive("Line Top");
        startPoint.setX(pLineShape.getStartX());
        startPoint.setY(pLineShape.getStartY());

        // position of stop point equals to bottom line position
        LineShape mLineShape = (LineShape) getPrimitive("Line Bottom");
        stopPoint.setX(mLineShape.getEndX());
        stopPoint.setY(mLineShape.getEndY());
    }

    @Override
    protected void applyColor(PropertyContainer properties, Color color) {
        // A bright base colour keeps a white line colour, and any other colour switches to an
        // adjusted blue.
        Color borderColor = Color.WHITE;
        if (!ColorUtil.isBright(color)) {
            borderColor = ColorUtil.chooseAdjustedColor(Color.BLUE);
        }

        properties.getProperty("Line Color").setValue(borderColor);
        properties.getProperty("Line Color").setValue(borderColor);
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        // The top line's properties stand for all three shapes in the editor, because
        // onPropertyChanged copies any change to them onto the bottom line and the arrow as well.
        super.visitProperties(visitor);

        PropertyFactory factory = PropertyFactory.getInstance();
        Property property;

        // adds line properties from top line primitive
        copyPropertiesFrom(visitor, getPrimitive("Line Top").getProperties());

        // adds price range properties
        property = factory.priceProperty("Start Price", getDecimalSeparator(), getPriceStep(), 0d);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);

        property = factory.priceProperty("Stop Price", getDecimalSeparator(), getPriceStep(), 0d);
        property.addChangeListener(getPropertyHandler());
        visitor.visit(property);
    }

    @Override
    protected void onPropertyChanged(Property property) {
        PropertyContainer barContainerProperties = getPrimitive("Line Top").getProperties();
        PropertyContainer arrowProperties = getPrimitive("Arrow").getProperties();
        PropertyContainer textBoxProperties = getPrimitive("Background Area").getProperties();
        PropertyContainer properties = getProperties();
        String name = property.getName();

        // The branches are checked in order, so a name owned by the line properties never reaches
        // the font, background or price branches below.
        if (barContainerProperties.getProperty(property.getName()) != null) {
            barContainerProperties.setProperty(property.getName(), property);
            getPrimitive("Line Bottom").getProperties().setProperty(property.getName(), property);
            arrowProperties.setProperty(property.getName(), property);
        } else if (name.equals("Font Size") || name.equals("Font Bold")) {
            // update text font
            int fontSize = ((Integer) properties.getProperty("Font Size").getValue()).intValue();
            boolean fontBold = ((Boolean) properties.getProperty("Font Bold").getValue()).booleanValue();
            // The font is rebuilt only when the cached one is missing or differs. For example, a
            // cached 12-point plain font with "Font Bold" set to true gives a new 12-point bold
            // font, while an unchanged 12-point bold font is left as it is.
            if ((infoFont == null) || (infoFont.getSize() != fontSize) || (infoFont.isBold() != fontBold)) {
                infoFont = FontFactory.deriveFontBySize(FontFactory.getDefaultFontByStyle(fontBold ? FontStyle.STYLE_BOLD : FontStyle.STYLE_PLAIN), fontSize * 1.0f);
                updateInfoFont();
            }
        } else if (name.equals("Text Background Color")) {
            applyTextColors();
        } else if (textBoxProperties.getProperty(property.getName()) != null) {
            textBoxProperties.setProperty(property.getName(), property);
        } else if (name.equals("Start Price")) {
            // Price edits set the point's Y directly. The lines, arrow and text follow at the next
            // updatePointLayout.
            getPoint("Start Point").setY(((Double) property.getValue()).doubleValue());
        } else if (name.equals("Stop Price")) {
            getPoint("Stop Point").setY(((Double) property.getValue()).doubleValue());
        } else {
            super.onPropertyChanged(property);
        }
    }

    /**
     * Nothing happens until a font has been built in onPropertyChanged.
     */
    private void updateInfoFont() {
        if (infoFont == null) {
            return;
        }
        ((TextBox) getPrimitive("Information Text")).setFont(infoFont);
    }

    @Override
    protected boolean isIntegerPrices() {
        // Integer rounding of the horizontal drag value follows the positioning setting for moving
        // with the chart.
        return getPositioningSettings().isMoveWithChart();
    }

    @Override
    protected boolean isRoundingEnabled() {
        return true;
    }

    @Override
    protected void beginPrimitiveDrag(ChartElement primitive, int dragPointX, int dragPointY) {
        // The x and y positions at the start of the drag are stored as percents, and the vertical
        // one is rounded to the price step, so later deltas are measured from a step-aligned
        // anchor.
        Coordinates coordinates = getScale();
        anchorValue = coordinates.toPercent(getStickMode(), dragPointX);
        anchorPosition = coordinates.toPercent(getValueMode(), dragPointY);
        anchorPosition = roundToStep(anchorPosition);
    }

    @Override
    protected void dragPrimitive(ChartElement primitive, int dragPointX, int dragPointY) {
        Coordinates coordinates = getScale();
        double curValue = coordinates.toPercent(getStickMode(), dragPointX);
        double curPosition = coordinates.toPercent(getValueMode(), dragPointY);

        // The y position is rounded to the step, and the x value is truncated when integer mode is
        // on. The move is then the difference from the last anchor. For example, an anchor of 40
        // and a current value of 43 move the tool by 3.
        curPosition = roundToStep(curPosition);
        if (isIntegerPrices()) {
            curValue = truncateToInt(curValue);
        }

        moveBy(curValue - anchorValue, curPosition - anchorPosition);

        // Moving the anchor after each move keeps the deltas from adding up twice across
        // successive drag events.
        anchorValue = curValue;
        anchorPosition = curPosition;
    }

    protected void formatPrice(double value) {
        getProperties().getProperty("Start Price").setValue(Double.valueOf(value));
    }

    protected void formatMonetaryValue(double value) {
        getProperties().getProperty("Stop Price").setValue(Double.valueOf(value));
    }

    /**
     * This field caches the font for the information text. It stays null until a font property
     * changes.
     */
    private Font infoFont;

}
