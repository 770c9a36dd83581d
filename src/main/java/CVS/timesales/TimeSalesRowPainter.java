/*
 * Paints one time-and-sales row: a vertical gradient fill, border lines on the sides chosen by the
 * flags, and then two text labels. The left text starts a tenth of the width in, and the right
 * text is right-aligned with the same margin. Any Throwable during painting is swallowed, so a
 * failed row may be left partly drawn.
 */
package CVS.timesales;

import CVS.LifecycleObject;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.display.RenderingHintsCache;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Map;

/**
 * Painter for a time and sales row.
 */
class TimeSalesRowPainter extends LifecycleObject {

    public TimeSalesRowPainter() {
    }

    @Override
    public void release() {
        // Returns early when the painter is already released, so the superclass release runs once.
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    public void paintRow(Graphics g, int x, int y, int width, int height, String leftText, String rightText, Font font, boolean leftSide, boolean rightSide, boolean topSide, boolean bottomSide) {
        try {
            Rectangle shape = new Rectangle(x, y, width, height);

            // fill the row with a vertical gradient of the row colors
            Graphics2D g2 = (Graphics2D) g;
            {
                // The gradient runs from y to y + height, the row's own top and bottom.
                GradientPaint rowGradient = new GradientPaint(0, y, ThemeColors.LIGHT_GRAY_BG, 0, y + height, ThemeColors.HOVER_BG, false);
                g2.setPaint(rowGradient);
                g2.fill(shape);
            }
            g2.setPaint(ThemeColors.BORDER_GRAY);
            // Border lines run to x + width and y + height, one pixel past the last column and row
            // of the filled rectangle.
            if (leftSide) {
                g2.drawLine(x, y, x, y + height);
            }
            if (rightSide) {
                g2.drawLine(x + width, y, x + width, y + height);
            }
            if (topSide) {
                g2.drawLine(x, y, x + width, y);
            }
            if (bottomSide) {
                g2.drawLine(x, y + height, x + width, y + height);
            }
            // apply the desktop rendering hints while drawing the text
            RenderingHintsCache cache = RenderingHintsCache.getInstance();
            Graphics2D g2d = (Graphics2D) g;
            // The current hints are saved so they can be restored after the text; if drawing
            // throws, the restore is skipped.
            Map oldHints = cache.getHints(g2d);
            cache.setHints(g2d, cache.getDesktopHints());
            g.setColor(Color.BLACK);
            g.setFont(font);
            // For example, a width of 200 gives a 20-pixel margin, so the right text starts at x +
            // 200 − textWidth − 20; both baselines sit 3 pixels above the row's bottom edge.
            int stringX = width / 10;
            Rectangle stringBounds = g.getFontMetrics(font).getStringBounds(rightText, g).getBounds();
            int rightTextWidth = (int) stringBounds.getWidth();
            g.drawString(leftText, x + stringX, y + height - 3);
            g.drawString(rightText, x + width - rightTextWidth - stringX, y + height - 3);
            cache.setHints(g2d, oldHints);
        } catch (Throwable t) {
            // ignore any failed paints
        }
    }

}
