/*
 * Models and paints a small rounded grip handle whose shape follows orientation. Two rectangles of
 * swapped size, 12 by 44 and 44 by 12, share one location, and currentBounds points to whichever
 * one the orientation selects. updateHover sets hover state from the mouse position. consumePress
 * and the can* checks then read that state and ignore their own coordinates, so updateHover must
 * run first for them to reflect the pointer.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class GripHandle
extends LifecycleObject {
    private boolean visible;
    private Direction orientation;
    private Rectangle verticalBounds;
    private Rectangle horizontalBounds;
    private Rectangle currentBounds;
    private boolean hovered;

    public GripHandle() {
        this.orientation = Direction.LEFT_TO_RIGHT;
        this.verticalBounds = new Rectangle(0, 0, 12, 44);
        // Built from verticalBounds with width and height swapped, giving the landscape shape used
        // by the other orientations.
        this.horizontalBounds = new Rectangle(this.verticalBounds.x, this.verticalBounds.y, this.verticalBounds.height, this.verticalBounds.width);
        this.currentBounds = this.verticalBounds;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        super.release();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getX() {
        return this.currentBounds.x;
    }

    public int getY() {
        return this.currentBounds.y;
    }

    public int getWidth() {
        return this.currentBounds.width;
    }

    public int getHeight() {
        return this.currentBounds.height;
    }

    public int widthFor(Direction orientation) {
        if (orientation == Direction.LEFT_TO_RIGHT || orientation == Direction.RIGHT_TO_LEFT) {
            return this.verticalBounds.width;
        }
        // Reports the size for the given orientation, not the current one.
        return this.horizontalBounds.width;
    }

    public int heightFor(Direction orientation) {
        if (orientation == Direction.LEFT_TO_RIGHT || orientation == Direction.RIGHT_TO_LEFT) {
            return this.verticalBounds.height;
        }
        return this.horizontalBounds.height;
    }

    public void setWidth(int width) {
        if (width == 0) {
            return;
        }
        // Resizes only the active rectangle; a zero argument leaves it unchanged.
        this.currentBounds.width = width;
    }

    public void setHeight(int height) {
        if (height == 0) {
            return;
        }
        this.currentBounds.height = height;
    }

    public void setLocation(int x, int y) {
        // Both rectangles move together, so switching orientation keeps the handle in place.
        this.verticalBounds.setLocation(x, y);
        this.horizontalBounds.setLocation(x, y);
    }

    public void setOrientation(Direction orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        // Left-to-right and right-to-left use the upright rectangle; any other direction uses the
        // landscape one.
        this.currentBounds = orientation == Direction.LEFT_TO_RIGHT || orientation == Direction.RIGHT_TO_LEFT ? this.verticalBounds : this.horizontalBounds;
    }

    public void paint(Graphics g, InteractionMode mode) {
        if (!this.visible) {
            return;
        }
        // In selection mode the fill, outline and dots all use the foreground colour, so the
        // handle draws as one solid shape.
        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(this.hovered ? Colors.HOVER_BLUE : Colors.PALETTE_BLUE);
        }
        g.fillRoundRect(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height, 4, 4);
        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(Colors.TEXT_COLOR);
        }
        g.drawRoundRect(this.currentBounds.x, this.currentBounds.y, this.currentBounds.width, this.currentBounds.height, 4, 4);
        // A white pass, then a gray pass shifted one pixel down and right, gives each dot a raised
        // look.
        this.paintGrip(g, mode, Color.WHITE, 0);
        this.paintGrip(g, mode, Color.GRAY, 1);
    }

    // draws the dotted grip pattern inside the handle
    private void paintGrip(Graphics g, InteractionMode mode, Color color, int offset) {
        int x = this.getX();
        int y = this.getY();
        int width = this.getWidth();
        int height = this.getHeight();
        int marginX = 3;
        int marginY = 3;
        if (mode == InteractionMode.SELECTION) {
            g.setColor(ChartColors.FOREGROUND);
        } else {
            g.setColor(color);
        }
        // Dots sit on a 4-pixel grid starting 3 pixels in, each drawn as a zero-length line. An
        // extra dot goes 2 pixels down and right only when it still fits inside the margin. For 12
        // by 44 that is 2 columns by 10 rows, and only the first column, in rows up to offset 35,
        // gets the extra dot.
        for (int gx = marginX; gx < width - marginX; gx += 4) {
            int gx2 = offset + gx;
            for (int gy = marginY; gy < height - marginY; gy += 4) {
                int gy2 = offset + gy;
                g.drawLine(x + gx2, y + gy2, x + gx2, y + gy2);
                if (gx2 + 2 >= width - marginX || gy2 + 2 >= height - marginY) continue;
                g.drawLine(x + gx2 + 2, y + gy2 + 2, x + gx2 + 2, y + gy2 + 2);
            }
        }
    }

    public boolean isHovered() {
        return this.hovered;
    }

    public boolean updateHover(int x, int y) {
        if (!this.visible) {
            // An invisible handle returns false but keeps its previous hovered value.
            return false;
        }
        this.hovered = this.currentBounds.contains(x, y);
        return this.hovered;
    }

    public boolean consumePress() {
        // Clears hover so a press is reported once, until updateHover sets it again.
        if (this.hovered) {
            this.hovered = false;
            return true;
        }
        return false;
    }

    public boolean canDrag(int x, int y) {
        return this.visible && this.hovered;
    }

    public boolean canDrop(int x, int y) {
        return this.visible && this.hovered;
    }

    public boolean canResize(int x, int y) {
        return this.visible && this.hovered;
    }

    public boolean canSelect(int x, int y) {
        return this.visible && this.hovered;
    }

    public boolean canScroll(int x, int y) {
        return this.visible && this.hovered;
    }

    public boolean canDragAt(int x, int y, int pivot) {
        return this.visible && this.hovered;
    }
}
