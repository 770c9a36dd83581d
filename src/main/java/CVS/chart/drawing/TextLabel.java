/*
 * Draws a single-line string at a chart position. The position holds both a value and a ratio on
 * each axis, and toScreenCoords and toModelCoords rebuild one from the other. Text color and
 * alignment come from two properties, reloaded by loadProperties at construction and on every
 * change. drawShape measures the text with the current font, maps the position to pixels and
 * stores the text box as the bounds. draw and hitTest both work from those bounds, so drawShape
 * has to run after any change of text, font, alignment or position for them to match.
 */
package CVS.chart.drawing;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import CVS.charts.primitives.Coordinates;
import CVS.properties.Alignment;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import app.chart.popup.ChartColors;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

/**
 * A text label element used by charts.
 */

public class TextLabel extends ChartElement {

    protected PrimitivePoint position;
    protected Color textColor = Color.WHITE;
    /**
     * Default font: Arial family, 12 points, plain; setBold and setFont replace it.
     */
    protected Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 12.0F, FontStyle.STYLE_PLAIN);
    protected String text = "";

    private FontMetrics metrics = null;
    private boolean visible = true;
    protected Alignment alignment = Alignment.LEFT;

    public TextLabel(AbstractPrimitive chart, String key, String xMode, String yMode) {
        super(chart, key, xMode, yMode);
        this.position = new PrimitivePoint(getCoordinates());

        // Called after this class's field initializers have run, so the alignment initializer
        // cannot overwrite the loaded value.
        loadProperties();
    }

    @Override
    public void release() {
        getProperties().getProperty("Text Color").removeChangeListener(getListener());
        getProperties().getProperty("Price Alignment").removeChangeListener(getListener());
        // Listeners are removed before the superclass release, which clears the property group
        // that getProperties reads.
        super.release();
    }

    @Override
    public void onPropertyChanged(Property property) {
        loadProperties();
    }

    @Override
    protected void addProperties(PropertyVisitor visitor) {
        PropertyFactory propertyFactory = PropertyFactory.getInstance();

        Property textColorProperty = propertyFactory.colorProperty("Text Color", Color.WHITE);
        textColorProperty.addChangeListener(getListener());
        visitor.visit(textColorProperty);

        // setAlignment writes the field directly, but the next property change reloads it from
        // this property.
        Property textAlignProperty = propertyFactory.alignProperty("Price Alignment", Alignment.LEFT);
        textAlignProperty.addChangeListener(getListener());
        visitor.visit(textAlignProperty);

    }

    @Override
    public void drawShape(Graphics g) {
        FontMetrics fm = metrics;

        if (fm == null) {
            fm = g.getFontMetrics(font);
        }
        int width = fm.stringWidth(text);
        // Height is the font's maximum ascent, so descenders fall below the bounds.
        int height = fm.getMaxAscent();

        AbstractPrimitive chart = getChart();
        // The position goes through the chart's axis mapping with both its value and its ratio.
        int xAxis = (int) chart.toAxisX(getX(), position.getXRatio());
        int yAxis = (int) chart.toAxisY(getY(), position.getYRatio());

        // LEFT extends the box to the right of the anchor and any other alignment to the left;
        // both rise by the ascent. With anchor (100, 200), width 40 and height 12, LEFT gives
        // bounds at (100, 188) sized 41 by 13, and the other case gives (60, 188) at the same
        // size.
        if (alignment.equals(Alignment.LEFT)) {
            setBounds(xAxis, yAxis, xAxis + width, yAxis - height);
        } else {
            setBounds(xAxis, yAxis, xAxis - width, yAxis - height);
        }
    }

    @Override
    public boolean hitTest(int x, int y) {
        // Hit-testing uses the box from the last drawShape.
        return getBounds().contains(x, y);
    }

    private void loadProperties() {
        PropertyContainer container = getProperties();

        textColor = (Color) container.getProperty("Text Color").getValue();
        alignment = (Alignment) container.getProperty("Price Alignment").getValue();
    }

    @Override
    public void draw(Graphics g, InteractionMode mode, Color backColor) {
        if (!isVisible()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;

        // A text color equal to the background is replaced in the field and stays until the next
        // loadProperties.
        if (textColor.equals(backColor)) {
            textColor = ColorUtil.chooseAdjustedColor(textColor);
        }

        if (mode == InteractionMode.SELECTION) {
            g2.setColor(ChartColors.FOREGROUND);
        } else {
            g2.setPaint(textColor);
        }
        g2.setFont(this.font);

        // Desktop rendering hints apply only to this string; the previous hints are saved and put
        // back afterwards.
        RenderingHintsCache hints = RenderingHintsCache.getInstance();
        Map keep = hints.getHints(g2);
        hints.setHints(g2, hints.getDesktopHints());

        Rectangle bounds = getBounds();
        // The baseline is the bottom of the bounds: in the example above, y 188 plus 13 gives 201,
        // one pixel below the anchor.
        g2.drawString(text, bounds.x, bounds.y + bounds.height);

        hints.setHints(g2, keep);
    }

    public double getX() {
        return position.getX();
    }

    public double getY() {
        return position.getY();
    }

    public void setX(double x) {
        position.setX(x);
    }

    public void setY(double y) {
        position.setY(y);
    }

    /**
     * Sets only the y ratio; the y value follows on the next toScreenCoords.
     */
    public void setModelY(double y) {
        position.setYRatio(y);
    }

    @Override
    public void setUnits(String xMode, String yMode) {
        Coordinates coordinates = getCoordinates();

        // Converts only the axes whose mode changes, before super.setUnits records the new modes.
        // A target of "absolute" converts from relative and any other target converts from
        // absolute.
        if (!getXMode().equals(xMode)) {
            if (xMode.equals("absolute")) {
                position.setX(coordinates.relativeToAbsolute(position.getX()));
            } else {
                position.setX(coordinates.absoluteToRelative(position.getX()));
            }
        }

        if (!getYMode().equals(yMode)) {
            if (yMode.equals("absolute")) {
                position.setY(coordinates.percentToValue(position.getY()));
            } else {
                position.setY(coordinates.valueToPercent(position.getY()));
            }
        }

        super.setUnits(xMode, yMode);
    }


    @Override
    public void translate(double dX, double dY) {
        position.setX(position.getX() + dX);
        position.setY(position.getY() + dY);
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setBold(boolean bold) {
        // A new font is derived only when the bold state actually differs.
        if (font.isBold() != bold) {
            if (bold) {
                font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
            } else {
                font = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN);
            }
            metrics = null;
        }
    }

    public void setFont(Font font) {
        this.font = font;
        metrics = null;
    }

    public Font getFont() {
        return font;
    }


    boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    public void toScreenCoords() {
        Coordinates cs = getCoordinates();

        // The ratios lead here; the WithoutRatio setters keep them untouched.
        double xValue = cs.pixelToValue(position.getXRatio());
        double yValue = cs.ratioToValue(position.getYRatio());

        position.setXWithoutRatio(xValue);
        position.setYWithoutRatio(yValue);
    }

    @Override
    public void toModelCoords() {
        Coordinates ruler = getCoordinates();
        // Inverse of toScreenCoords: the values lead and the ratios are recomputed from them.
        double x = ruler.valueToWidthRatio(position.getX());
        double y = ruler.valueToRatio(position.getY());

        position.setXRatio(x);
        position.setYRatio(y);
    }
}
