/*
 * Order button drawn as a filled rounded rectangle with one centered line of text. paint fills the
 * shape over the bounds and then calls paintPixels with an origin that centers the button's size
 * inside those bounds; subclasses override paintPixels to draw other content. width2 and height2
 * follow the size given to the constructor and to setDimensions. setFonts sets both fonts and
 * derives the corner radius.
 */
package CVS.chart.orderentry;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;

public class RoundedTextButton extends OrderButton {

    protected String text;
    protected int width2;
    protected int height2;
    protected int cornerRadius;
    protected Font font;
    protected Font secondaryFont;

    public RoundedTextButton(byte theme, ActionTarget controller, int w, int h, String text, ChartSettings2 chartSettings2) {
        super(theme, controller, w, h, chartSettings2);
        this.text = text;
        this.width2 = w;
        this.height2 = h;
        this.applyTheme(chartSettings2);
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        super.release();
    }

    @Override
    void paintPixels(Graphics graphics, InteractionMode paintMode, int x, int y, Color pixelColor) {
        if (this.text == null || this.text.length() == 0) return;

        try {
            Font originalFont = graphics.getFont();
            graphics.setFont(this.font);
            Graphics2D g = (Graphics2D) graphics;
            FontMetrics fontMetrics = g.getFontMetrics(this.font);
            int topMargin = fontMetrics.getAscent();
            Dimension rtmp = RenderingHintsCache.getInstance().getStringSize(g, this.font, this.text);
            // Centers the font's full line height in height2, then adds the ascent to get the
            // baseline.
            int sTopY = (this.height2 - fontMetrics.getHeight()) / 2 + topMargin;
            // Subtraction binds before the shift, so this is (width2 - text width) / 2 rounded
            // down. With width2 60 and text 40 it is 10, and text wider than the button gives a
            // negative offset.
            int sxOffset = this.width2 - rtmp.width >> 1;
            if (paintMode == InteractionMode.SELECTION)
                graphics.setColor(ChartColors.BACKGROUND);
            else
                graphics.setColor(pixelColor);

            final RenderingHintsCache rhc = RenderingHintsCache.getInstance();
            final Map savedRenderingHints = rhc.getHints(g);
            // Desktop hints are swapped in only for drawString, and the previous ones are put back
            // right after it.
            rhc.setHints(g, rhc.getDesktopHints());
            g.drawString(this.text, x + sxOffset, y + sTopY);
            rhc.setHints(g, savedRenderingHints);
            g.setFont(originalFont);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "OETextButton - paint image");
        }
    }

    @Override
    void paint(Graphics graphics, InteractionMode paintMode) {
        if (this.isReleased2()) return;
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Same precedence as above: half of the extra room in bounds beyond the button size. A
        // bounds width of 60 with a width of 50 gives x + 5.
        int newX = this.bounds.x + (this.bounds.width - this.width >> 1);
        int newY = this.bounds.y + (this.bounds.height - this.height >> 1);
        RoundRectangle2D.Float shape = new RoundRectangle2D.Float((float) this.bounds.x, (float) this.bounds.y, (float) this.bounds.width, (float) this.bounds.height, (float) this.cornerRadius, (float) this.cornerRadius);
        if (paintMode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.BACKGROUND);
        } else if (this.hovered || this.selected) {
            g.setColor(this.backgroundColor.brighter());
        } else {
            g.setColor(this.backgroundColor);
        }

        g.fill(shape);
        // A press shifts the content one pixel down and to the right, but only while the button is
        // enabled.
        if (this.pressed && this.enabled) {
            newX++;
            newY++;
        }

        this.paintPixels(graphics, paintMode, newX, newY, this.pixelColor);
    }

    @Override
    public void setDimensions(int w, int h) {
        super.setDimensions(w, h);
        this.width2 = w;
        // Keeps the text-centering sizes in step with the new dimensions.
        this.height2 = h;
    }

    public void setFonts(Font font, Font font2) {
        this.font = font;
        this.secondaryFont = font2;
        this.cornerRadius = this.computeCornerRadius(this.font);
    }

    private int computeCornerRadius(Font font) {
        // Half the font's line height, but never under 10. A 16-pixel line gives 10, and a
        // 30-pixel line gives 15.
        return Math.max(10, (int) (0.5D * (double) FallbackFont.getMetrics(font).getHeight()));
    }


}
