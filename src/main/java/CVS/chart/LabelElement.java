/*
 * A single piece of text placed in the overlay. Its size is measured once from the font at
 * construction, and its container sets its position. It paints itself in its own colour, or in the
 * chart foreground colour during selection. The mouse methods are hooks that do nothing and report
 * false, for subclasses that react to input.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class LabelElement extends LifecycleObject {
    public LabelElement(final InfoOverlay parent, final String label, final Font font, final Color color) {
        super();
        Objects.requireNonNull(parent);

        this.text = label;
        this.font = font;
        this.color = color;

        FontMetrics fm = FontSizeController.fontMetricsFor(font);
        try {
            // A null label measures as zero width, and any failure while measuring also falls back
            // to zero width with the font's line height.
            bounds = new Rectangle(label == null ? 0 : fm.stringWidth(label), fm.getHeight());
        } catch (Throwable e) {
            bounds = new Rectangle(0, fm.getHeight());
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        super.release();
    }

    public boolean isSelectable() {
        return false;
    }

    public void setLocation(final int x, final int y) {
        bounds.setLocation(x, y);
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    protected Rectangle getBounds() {
        return bounds;
    }

    public void paint(final Graphics g, final InteractionMode paintMode) {
        if (paintMode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(color);
        }

        g.setFont(font);
        // The y passed to drawString is a baseline, so the text sits with its baseline on the
        // bottom edge of the bounds.
        g.drawString(text, bounds.x, bounds.y + bounds.height);
    }

    public boolean mouseExited() {
        return false;
    }

    public boolean mouseMoved(int x, int y) {
        return false;
    }

    public boolean mouseClicked(int x, int y) {
        return false;
    }

    public boolean pressAt(int x, int y) {
        return false;
    }

    private String text;
    private Rectangle bounds;
    private Font font;
    private Color color;
}
