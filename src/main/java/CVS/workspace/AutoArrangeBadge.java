/*
 * A gradient button that paints a count centered over its normal look. In modern layout the number
 * uses 14-point bold. Otherwise it keeps the current font and gets a one-pixel outline first.
 * setCount stores the value and repaints only when it changes. Any throwable during painting is
 * reported to ErrorReporter and not rethrown.
 */
package CVS.workspace;

import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.ComponentsV2.toolbar.GradientButton;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Objects;

class AutoArrangeBadge extends GradientButton {

    /**
     * Starts at 0, so a new badge shows "0" until setCount is called.
     */
    private int count;

    private Color fillColor;

    private Color outlineColor;

    final ExternalWorkspace owner;

    public AutoArrangeBadge(final ExternalWorkspace owner, String text, String tooltip) {

        super(text, tooltip);

        Objects.requireNonNull(owner);

        this.owner = owner;

        setGradient(true);

        fillColor = Color.GREEN;
        outlineColor = Color.BLACK;
    }

    @Override
    public void paintComponent(Graphics g) {

        try {

            super.paintComponent(g);

            Font font = g.getFont();
            // The bold 14-point font is derived every time but applied only in modern layout.
            Font newFont = font.deriveFont(Font.BOLD, 14F);

            // The caller's color is handed to drawCountText, which sets it back after drawing the
            // number.
            Color oldColor = g.getColor();

            String ds = String.valueOf(count);

            if (owner.isModernLayoutEnabled()) {

                g.setFont(newFont);
            }

            // The outline flag is the inverse of modern layout, so only the classic look gets the
            // outline.
            drawCountText(g, g.getFontMetrics(), ds, oldColor, !owner.isModernLayoutEnabled());

        } catch (Throwable t) {

            ErrorReporter.report(t, getClass(), "Exception when painting the frames auto-arrange number inside the icon on an External Workspace");
        }
    }

    private void drawCountText(Graphics g, FontMetrics metrics, String s, Color color, boolean isBadge) {

        int tlen = metrics.stringWidth(s);
        int tas = metrics.getAscent();

        int cds = getWidth();
        int chs = getHeight();

        // Centers the text box, for example width 40 and text width 8 give xp 16, height 30 and
        // ascent 10 give baseline yp 20. Descent is ignored, so only the ascent part is centered
        // vertically.
        int xp = (cds - tlen) / 2;
        int yp = (chs + tas) / 2;

        // save the current hints and apply the desktop hints
        Graphics2D g2 = (Graphics2D) g;
        // The current hints are saved before the desktop hints are applied, so the change lasts
        // only for this text.
        final RenderingHintsCache cache = RenderingHintsCache.getInstance();
        final Map savedHints = cache.getHints(g2);
        cache.setHints(g2, cache.getDesktopHints());

        // draw a black outline around the number
        if (isBadge) {

            // Eight copies offset by one pixel in every direction around the center form the
            // outline, and the fill copy is then drawn on top.
            g.setColor(outlineColor);
            g.drawString(s, xp - 1, yp - 1);
            g.drawString(s, xp - 1, yp);
            g.drawString(s, xp - 1, yp + 1);

            g.drawString(s, xp, yp - 1);
            g.drawString(s, xp, yp + 1);

            g.drawString(s, xp + 1, yp - 1);
            g.drawString(s, xp + 1, yp);
            g.drawString(s, xp + 1, yp + 1);
        }

        g.setColor(fillColor);
        g.drawString(s, xp, yp);

        // Restores the color the caller had, so later painting is not left in the fill color.
        g.setColor(color);

        // restore the previous hints
        cache.setHints(g2, savedHints);
    }

    /**
     * An equal value returns early, so repeated calls with the same count cause no repaint.
     */
    public void setCount(int n) {

        if (count == n) {

            return;
        }

        count = n;
        repaint();
    }
}
