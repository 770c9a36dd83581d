/*
 * Keeps its own rectangle and fills a highlight into it only while the highlighted flag is set.
 * Drawing is limited to the intersection of the current clip and that rectangle, and the clip is
 * restored afterwards.
 */
package CVS.autocomplete;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Draws a highlight inside its bounds while highlighted.
 * This is merely a graphic, not a {@link ChartComponent}
 */
class HighlightBox implements Serializable {
    private Rectangle bounds = new Rectangle();
    private int borderWidth;

    private boolean highlighted = false;
    private Color highlightColor = new Color(66, 130, 181);

    public HighlightBox() {
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBounds(Rectangle bounds) {
        // Copies the four fields into the existing rectangle rather than keeping the argument, so
        // later changes to the caller's rectangle do not affect this box.
        this.bounds.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    /**
     * Returns the internal rectangle itself, so changing it moves the box.
     */
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Paints the highlight, clipped to the bounds
     */
    public void paint(Graphics g) {
        Rectangle orig = g.getClipBounds();
        g.setClip(orig.intersection(getBounds()));
        if (highlighted) {

            g.setColor(highlightColor);
            GlyphPainter.fillClipped(g, bounds, borderWidth);
        }

        g.setClip(orig);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlightColor(Color highlightColor) {
        this.highlightColor = highlightColor;
    }

}
