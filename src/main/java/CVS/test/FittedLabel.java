/*
 * A label that keeps its own copy of the text and paints it through a TextRenderer with a primary
 * and a secondary font. Each change to the text or a font recomputes one fixed size, and that size
 * is only set once both fonts exist.
 */
package CVS.test;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.text.TextRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JLabel;

class FittedLabel extends JLabel {
    private String text;
    private TextRenderer renderer;
    private char symbol;
    private Font primaryFont;
    private Font secondaryFont;
    final PricePanel owner;

    public FittedLabel(PricePanel owner, TextRenderer renderer, char symbol) {
        // The JLabel constructor's setText call goes to the override below, so this.text starts as
        // an empty string and JLabel's own text is never set.
        super("");
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.renderer = renderer;
        this.symbol = symbol;
    }

    @Override
    public void paintComponent(Graphics graphics) {
        // The standard label painting has no text to draw, so the visible text comes only from the
        // renderer; with a null renderer the label stays blank.
        super.paintComponent(graphics);
        if (this.renderer != null) {
            this.renderer.drawTextWithFonts(graphics, graphics.getClipBounds(), this.primaryFont, this.secondaryFont, this.getHorizontalAlignment(), this.getVerticalAlignment(), this.getForeground(), this.symbol, this.text, false);
        }

    }

    @Override
    public void setText(String text) {
        this.text = text;
        this.updateSize();
        this.revalidate();
        this.repaint();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        this.primaryFont = font;
        // The secondary font is derived 4 points smaller, so a 14-point font gives a 10-point
        // secondary.
        this.secondaryFont = FontFactory.deriveFontBySize(this.primaryFont, this.primaryFont.getSize() - 4);
        this.updateSize();
    }

    public void setPrimaryFont(Font font) {
        this.primaryFont = font;
        this.updateSize();
        this.revalidate();
        this.repaint();
    }

    public void setSecondaryFont(Font font) {
        this.secondaryFont = font;
        this.updateSize();
        this.revalidate();
        this.repaint();
    }

    private void updateSize() {
        if (this.primaryFont != null && this.secondaryFont != null) {
            FontMetrics primaryMetrics = FallbackFont.getMetrics(this.primaryFont);
            FontMetrics secondaryMetrics = FallbackFont.getMetrics(this.secondaryFont);
            // The width is the wider rendering of the text in either font plus 30 pixels, so
            // widths of 60 and 45 give 90. The height is the taller line height plus 3, and
            // preferred, minimum and maximum are all pinned to this size.
            int width = Math.max(primaryMetrics.stringWidth(this.text), secondaryMetrics.stringWidth(this.text)) + 30;
            int height = Math.max(primaryMetrics.getHeight() + 3, secondaryMetrics.getHeight() + 3);
            Dimension size = new Dimension(width, height);
            this.setPreferredSize(size);
            this.setMaximumSize(size);
            this.setMinimumSize(size);
        }
    }
}
