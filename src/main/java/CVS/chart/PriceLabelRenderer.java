package CVS.chart;

import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.chart.currency.ValueFormatter;
import app.chart.popup.ChartColors;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import javax.swing.SwingConstants;

/**
 * Paints a price value in a bordered box inside the chart bounds. The y position comes from
 * updatePosition, and x is worked out from the alignment at paint time.
 */
class PriceLabelRenderer extends LifecycleObject implements FloatSetting {

    private Rectangle bounds;

    private Rectangle labelBounds;
    private Rectangle textBounds;

    // Padding between the label border and its text.
    private Insets padding;

    // Caches the font object for the label.
    private Font font;

    private FontSizeController model;

    private Color textColor;
    private Color shadowColor;
    private Color lightColor;
    private Color backgroundColor;

    private FormattedNumber priceText;

    private boolean visible;

    private ChartSettings2 context;

    // Controls the horizontal alignment of the price label within the
    // chart area.
    private Alignment2 alignment;

    /**
     * model and context must not be null: model.addTarget is called here, and updateTextColors
     * reads context.getDrawing().
     */
    public PriceLabelRenderer(FontSizeController model, ChartSettings2 context, Alignment2 alignment,
            CharMapper formatter) {

        this.model = model;
        this.context = context;

        // If the label was initialized without an alignment setting, then
        // the LEFT alignment will be used.
        this.alignment = (alignment == null) ? Alignment2.LEFT : alignment;

        font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        visible = false;

        bounds = new Rectangle();
        textBounds = new Rectangle();

        // This is an 8 by 20 box at the origin. Its size is replaced on every paint.
        labelBounds = new Rectangle(8, 20);
        padding = new Insets(3, 5, 5, 5);

        textColor = Color.BLACK;
        backgroundColor = Color.WHITE;
        updateColors();

        priceText = new FormattedNumber("Price");
        priceText.setFormatter(formatter);

        // Registers for font size changes; release removes the registration.
        model.addTarget(this);

        updateTextColors();
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        model.removeTarget(this);
        model = null;
        context = null;
        super.release();
    }

    public void setBounds(int x, int y, int width, int height) {

        // Only x follows the new bounds here. y is kept from updatePosition.
        bounds.setBounds(x, y, width, height);

        // The label width is determined by calculating the actual drawn
        // text when the label is painted.
        labelBounds.setBounds(x, labelBounds.y, labelBounds.width,
                labelBounds.height);
    }

    public void paint(Graphics g, InteractionMode mode) {

        if (!visible) {
            return;
        }

        paintLabel(g, mode);
    }

    private void paintLabel(Graphics g, InteractionMode mode) {

        String s = priceText.getText();

        g.setFont(font);

        final TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);

        FontMetrics fm = g.getFontMetrics();
        int textWidth = renderer.measureWidth(
                s,
                font,
                false,
                priceText.getPadChar());
        // With 5 pixels of padding on each side and text 40 wide, w is 50. With an ascent of 12, h
        // is 3 + 5 + 12 = 20; descent is not counted.
        int w = padding.left + padding.right + textWidth;

        // The label height is roughly the combined height of the font, plus
        // the padding from the top and bottom.
        int h = padding.top + padding.bottom + fm.getAscent();

        labelBounds.setSize(w, h);

        // Initially the x location of the label is determined to be to the
        // left of the chart area.
        int x = bounds.x;

        // With bounds at x 0 and width 200 and a label 50 wide, RIGHT gives x 150 and CENTERED
        // gives 75.
        if (alignment == Alignment2.RIGHT) {
            x = bounds.x + bounds.width - labelBounds.width;
        } else if (alignment == Alignment2.CENTERED) {
            x = bounds.x + (bounds.width - labelBounds.width) / 2;
        }

        int y = labelBounds.y;

        // Labels that would be cropped by the chart bounds are moved to fit.

        if (x + w > bounds.x + bounds.width) {
            x = bounds.x + bounds.width - w;
        }

        if (y + h > bounds.y + bounds.height) {
            y = bounds.y + bounds.height - h;
        }

        labelBounds.setLocation(x, y);

        // Fill the label, then draw a two-pixel border whose inner and outer
        // lines swap the shadow and light tones.

        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(textColor);
        }

        // Painting is confined to the chart bounds, narrowed by the caller's clip when the two
        // overlap.
        Rectangle clip = g.getClipBounds();

        Rectangle clipRect = bounds;

        if (clip != null) {
            if (!clip.intersects(clipRect)) {
                return;
            }
            clipRect = clip.intersection(clipRect);
        }

        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        g.fillRect(labelBounds.x, labelBounds.y, labelBounds.width,
                labelBounds.height);

        drawBorder(g, mode, labelBounds.x, labelBounds.y, labelBounds.width,
                labelBounds.height, shadowColor, lightColor);

        drawBorder(g, mode, labelBounds.x + 1, labelBounds.y + 1,
                labelBounds.width - 2, labelBounds.height - 2, lightColor,
                shadowColor);

        // The box is filled with the text color and the text is drawn in the background color.
        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else {
            g.setColor(backgroundColor);
        }

        // The text bounds area is used with the text renderer to draw the
        // label text.

        textBounds.x = labelBounds.x + padding.left;
        textBounds.y = labelBounds.y;
        textBounds.width = labelBounds.width;
        textBounds.height = labelBounds.height;

        renderer.drawText(g, textBounds,
                                    SwingConstants.LEFT,
                                    SwingConstants.CENTER, g.getColor(),
                priceText.getPadChar(), s);

        // The caller's clip is restored so later painting is not confined to the label.
        if (clip != null) {
            g.setClip(clip.x, clip.y, clip.width, clip.height);
        } else {
            g.setClip(null);
        }
    }

    /**
     * The bottom and right edges are drawn first, so the top-left color wins at the two shared
     * corners. In selection mode both use the foreground color.
     */
    private void drawBorder(Graphics g, InteractionMode mode, int sx, int sy, int w, int h, Color topLeft, Color bottomRight) {

        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(bottomRight);
        }

        g.drawLine(sx, sy + h - 1, sx + w - 1, sy + h - 1);
        g.drawLine(sx + w - 1, sy + h - 1, sx + w - 1, sy);

        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(topLeft);
        }

        g.drawLine(sx, sy + h - 1, sx, sy);
        g.drawLine(sx, sy, sx + w - 1, sy);
    }

    public void updatePosition(int y, double value, char pad) {
        labelBounds.setLocation(labelBounds.x, y);
        priceText.setPadChar(pad);
        priceText.setValue(value);
    }

    @Override
    public void setValue(float fontSize) {
        // Update the internal font if it has changed.
        if (fontSize != font.getSize2D()) {
            font = FontFactory.deriveFontBySize(font, fontSize);
        }
    }

    @Override
    public float getValue() {
        return font.getSize2D();    }

    public float getHeight() {
        // The height is constant and does not depend on the current font size.
        return 36.0F;
    }

    @Override
    public void applyFont() {
        // Keeps the current size but takes the font family from the model.
        font = FontFactory.deriveFontBySizeAndStyle(model.getFont(), getValue(),
                FontStyle.STYLE_PLAIN);
    }

    private void updateColors() {
        shadowColor = ColorUtil.darker(textColor);
        lightColor = ColorUtil.adjustBrightness(textColor);
    }

    public void setShown(boolean shown) {
        this.visible = shown;
    }

    public void onContext(ChartSettings2 context) {
    }

    public void setContext(ChartSettings2 context) {
        this.context = context;
        updateTextColors();
    }

    /**
     * Shadow and light tones derive from the text color, so they are refreshed after it changes.
     * Equal text and background colors are replaced with a contrasting background.
     */
    private void updateTextColors() {
        final ChartSettings3 drawing = context.getDrawing();
        textColor = drawing.getColor("Scroll");
        updateColors();

        backgroundColor = drawing.getColor("Scroll Text Color");

        // Ensure that the background and text colors are different, as the
        // label would otherwise be rather blank.
        if (textColor.equals(backgroundColor)) {
            backgroundColor = ColorUtil.chooseAdjustedColor(backgroundColor);
        }
    }

    public void setAlignment(Alignment2 alignment) {
        this.alignment = alignment;
    }

    public void setPriceSource(ValueFormatter format) {
        priceText.setNumberFormat(format);
    }

    public void setTextVisible(boolean visible) {
        priceText.setFormatEnabled(visible);
    }

}
