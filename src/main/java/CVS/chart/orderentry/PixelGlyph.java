/*
 * Small glyph drawn pixel by pixel from a byte matrix: each matrix row is one pixel row, and each
 * nonzero cell is one lit pixel. Its bounds add a 2-pixel margin on every side and carry a 1-pixel
 * frame. The caller positions it with setLocation and tracks the pointer through updateHover.
 */
package CVS.chart.orderentry;

import CVS.LifecycleObject;
import CVS.chart.InteractionMode;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class PixelGlyph extends LifecycleObject {
    private byte type;
    private byte[][] pattern;
    private Rectangle bounds;
    private boolean hovered;

    public PixelGlyph(byte type, byte[][] pattern) {
        this.type = type;
        this.pattern = pattern;
        // pattern must not be null. The bounds width is the longest row plus 4 and the height is
        // the row count plus 4, at location 0,0. For example, 3 rows of 5 cells give a rectangle 9
        // wide and 7 high.
        int w = pattern.length;
        int h = 0;

        for (int i = 0; i < pattern.length; ++i) {
            h = Math.max(h, pattern[i].length);
        }

        this.bounds = new Rectangle(h + 4, w + 4);
    }

    @Override
    public void release() {
        if (this.isReleased2()) return;
        this.pattern = null;
        super.release();
    }

    public byte getType() {
        return this.type;
    }

    public Rectangle getBounds() {
        return this.bounds;
    }

    public void setLocation(int x, int y) {
        this.bounds.setLocation(x, y);
    }

    public void paint(Graphics graphics, InteractionMode paintMode, Color iconColor, Color borderColor) {
        int sx = this.bounds.x + 2;
        int sy = this.bounds.y + 2;
        // In selection mode, the cells and the frame both use ChartColors.FOREGROUND instead of
        // the passed colors.
        if (paintMode == InteractionMode.SELECTION) {
            graphics.setColor(ChartColors.FOREGROUND);
        } else {
            graphics.setColor(iconColor);
        }

        for (int i = 0; i < this.pattern.length; ++i) {
            for (int j = 0; j < this.pattern[i].length; ++j) {
                if (this.pattern[i][j] != 0) {
                    graphics.drawLine(sx + j, sy + i, sx + j, sy + i);
                }
            }
        }

        if (paintMode == InteractionMode.SELECTION) {
            graphics.setColor(ChartColors.FOREGROUND);
        } else {
            graphics.setColor(borderColor);
        }

        // The four edges stop one pixel short of each corner, so the corner pixels stay unpainted
        // and the frame looks rounded.
        graphics.drawLine(this.bounds.x + 1, this.bounds.y, this.bounds.x + this.bounds.width - 2, this.bounds.y);
        graphics.drawLine(this.bounds.x + 1, this.bounds.y + this.bounds.height - 1, this.bounds.x + this.bounds.width - 2, this.bounds.y + this.bounds.height - 1);
        graphics.drawLine(this.bounds.x, this.bounds.y + 1, this.bounds.x, this.bounds.y + this.bounds.height - 2);
        graphics.drawLine(this.bounds.x + this.bounds.width - 1, this.bounds.y + 1, this.bounds.x + this.bounds.width - 1, this.bounds.y + this.bounds.height - 2);
    }

    /**
     * Returns true only when the hover state flips on entering or leaving the bounds, so a caller
     * can repaint just on a change.
     */
    public boolean updateHover(int x, int y) {
        if (this.bounds.contains(x, y)) {
            if (!this.hovered) {
                this.hovered = true;
                return true;
            }
        } else if (this.hovered) {
            this.hovered = false;
            return true;
        }

        return false;
    }

    public boolean contains(int x, int y) {
        return this.bounds.contains(x, y);
    }

    public boolean isHovered() {
        return this.hovered;
    }
}
