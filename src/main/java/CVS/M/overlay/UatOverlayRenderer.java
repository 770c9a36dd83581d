/*
 * Draws the word UAT in translucent grey, rotated 30 degrees, at a size of a quarter of the
 * shorter side of the area being painted. In centered mode one label sits in the middle; otherwise
 * two labels are spaced evenly across the width. Each label is rotated about its own centre and
 * the rotation is undone straight after drawing, and the caller's rendering hints are restored at
 * the end.
 */
package CVS.M.overlay;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Map;

/**
 * Renders 'UAT' watermarks on frame content when on UAT environment.
 */
class UatOverlayRenderer extends LifecycleObject implements OverlayRenderer {
    private Font font;
    /**
     * Alpha 50 of 255 keeps the watermark faint.
     */
    private Color color = new Color(140, 140, 140, 50);
    private boolean centered;

    UatOverlayRenderer() {
        this(false);
    }

    UatOverlayRenderer(boolean centered) {
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        this.centered = centered;
    }

    /*  ========  Overlay renderer =========   */

    @Override
    public void render(Graphics2D g, int containerWidth, int containerHeight) {
        try {
            g.setColor(color);

            // Set large font size relative to the overlay size
            float overlayTextSize = Math.min(containerWidth, containerHeight) * 0.25f;
            // The derived font replaces the field, so each call derives from the previous size
            // while keeping the bold style; an 800x600 area gives 150-point text.
            this.font = font.deriveFont(overlayTextSize);
            g.setFont(font);

            FontMetrics fm = g.getFontMetrics();
            String uatText = "UAT";

            int textWidth = fm.stringWidth(uatText);
            int textHeight = fm.getAscent();

            RenderingHintsCache c = RenderingHintsCache.getInstance();

            Map ch = c.getHints(g);
            c.setHints(g, c.getDesktopHints());

            if (centered) {
                // Draw a single 'UAT' in the centre
                int x = (containerWidth - textWidth) / 2;
                // y is the baseline, so adding half the ascent to the middle puts the text's
                // vertical centre near the middle of the area.
                int y = containerHeight / 2 + textHeight / 2;

                // The rotation centre becomes [x + (textWidth / 2), y - (textHeight / 2)]
                int textCentreX = x + (textWidth / 2);
                int textCentreY = y - (textHeight / 2);

                // Rotating back by 30 degrees about the same point restores the transform for the
                // next drawing.
                g.rotate(Math.toRadians(-30), textCentreX, textCentreY);
                g.drawString(uatText, x, y);
                g.rotate(Math.toRadians(30), textCentreX, textCentreY);
            } else {
                // Space the two 'UAT' labels evenly across the width
                int gap = (containerWidth - 2 * textWidth) / 3;
                // The free width is split into three equal gaps: before the first label, between
                // the labels and after the second. Width 1000 with textWidth 200 gives gap 200, x1
                // 200 and x2 600.
                int x1 = gap;
                int x2 = gap * 2 + textWidth;

                int y = containerHeight / 2 + textHeight / 2;

                // The rotation centre becomes [x + (textWidth / 2), y - (textHeight / 2)]
                int textCentreX = x1 + (textWidth / 2);
                int textCentreY = y - (textHeight / 2);

                // Draw 'UAT' on the left
                g.rotate(Math.toRadians(-30), textCentreX, textCentreY);
                g.drawString(uatText, x1, y);
                g.rotate(Math.toRadians(30), textCentreX, textCentreY);

                // Draw 'UAT' on the right

                textCentreX = x2 + (textWidth / 2);
                textCentreY = y - (textHeight / 2);

                g.rotate(Math.toRadians(-30), textCentreX, textCentreY);
                g.drawString(uatText, x2, y);
                g.rotate(Math.toRadians(30), textCentreX, textCentreY);
            }

            c.setHints(g, ch);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "UATOverlayRenderer - render()");
        }
    }

    /*  ========  Disposable  ========  */

    @Override
    public void release() {
        this.font = null;
        this.color = null;
    }
}
