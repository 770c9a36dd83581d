package CVS.quoteboard;

import java.awt.Rectangle;

/**
 * The area of one text line of a board cell. A cell keeps the same area objects while it moves,
 * so a highlight started on an area follows the line.
 */
class CellArea {
    private final Rectangle bounds = new Rectangle();

    void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }

    /** A copy of the area. */
    public Rectangle getBounds() {
        return bounds.getBounds();
    }

    /** The region to repaint when the area's highlight changes. */
    public Rectangle getRegion() {
        return bounds.getBounds();
    }
}
