package CVS.forwardcurve;

import CVS.collections.IntList;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints grid lines.
 */
class GridPainter extends CVS.LifecycleObject {
    /**
     * The colour comes from the theme. The line lists are refilled from outside; TimeAxis clears
     * and rebuilds the x lines on every tick update.
     */
    private Color gridColor;

    private IntList xLines;
    private IntList yLines;

    private Rectangle bounds;

    /**
     * Creates grid painter with the given theme.
     *
     * @param theme theme
     */
    public GridPainter(ForwardCurveSettings theme) {
        xLines = new IntList();
        yLines = new IntList();

        bounds = new Rectangle();

        // Called here so that gridColor is set before the first paint.
        setTheme(theme);
    }

    /**
     * Releases list buffers.
     */
    @Override
    public void release() {
        // A second release does nothing.
        if (isReleased2()) {
            return;
        }

        xLines.close();
        yLines.close();

        super.release();
    }

    /**
     * Clears vertical grid lines.
     */
    public void clearXLines() {
        xLines.clear();
    }

    /**
     * Adds a X coordinate for a vertical grid line.
     *
     * @param x screen X coordinate
     */
    public void addXLine(int x) {
        xLines.add(x);
    }

    /**
     * Clears horizontal grid lines.
     */
    public void clearYLines() {
        yLines.clear();
    }

    /**
     * Adds a Y coordinate for a horizontal grid line.
     *
     * @param y screen Y coordinate
     */
    public void addYLine(int y) {
        yLines.add(y);
    }

    /**
     * Sets the grid painter bounds.
     *
     * @param x left edge in pixels
     * @param y top edge in pixels
     * @param w width in pixels
     * @param h height in pixels
     */
    public void setBounds(int x, int y, int w, int h) {
        bounds.setBounds(x, y, w, h);
    }

    /**
     * Applies a new theme to grid rendering.
     *
     * @param theme theme
     */
    public void setTheme(ForwardCurveSettings theme) {
        gridColor = theme.getColor(ColorKey.GRID);
    }

    /**
     * Removes theme resources from the grid rendering.
     *
     * @param theme theme
     */
    public void removeTheme(ForwardCurveSettings theme) {
    }

    /**
     * Paints grid lines for the current bounds.
     *
     * @param gc graphics context
     */
    public void paint(Graphics gc) {
        // With no lines, nothing is drawn and the graphics colour is left untouched.
        if (xLines.size() == 0 && yLines.size() == 0) {
            return;
        }

        gc.setColor(gridColor);

        for (int i = 0; i < xLines.size(); i++) {
            int x = xLines.get(i);
            // X values are screen coordinates. Each vertical line spans the full height of the
            // bounds, and values outside the bounds are still drawn.
            gc.drawLine(x, bounds.y, x, bounds.y + bounds.height);
        }

        for (int i = 0; i < yLines.size(); i++) {
            int y = yLines.get(i);
            gc.drawLine(bounds.x, y, bounds.x + bounds.width, y);
        }
    }
}
