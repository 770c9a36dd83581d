/*
 * Paints a progress bar inside 50 by 20 bounds: a 10-pixel-high rounded fill whose width follows
 * the percentage, then an outline over the full width, both centered vertically. Geometry is
 * cached in two rectangles and rebuilt lazily in paint; setLocation dirties both, and setPercent
 * dirties only the fill. Every input handler and consumeChange return false.
 */
package CVS.chart;

import CVS.LifecycleObject;
import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Objects;

class ProgressBar extends LifecycleObject implements Cell2 {
    private Rectangle fillRect;
    private Rectangle outlineRect;
    private int percent;
    private Rectangle bounds = new Rectangle(50, 20);
    /**
     * Both flags start true, so the first paint computes both rectangles.
     */
    private boolean fillDirty = true;
    private boolean outlineDirty = true;

    public ProgressBar(PlaybackPanel paintable) {
        Objects.requireNonNull(paintable);
        this.fillRect = new Rectangle();
        this.outlineRect = new Rectangle();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    @Override
    public int getX() {
        return this.bounds.x;
    }

    @Override
    public int getY() {
        return this.bounds.y;
    }

    @Override
    public int getWidth() {
        return this.bounds.width;
    }

    @Override
    public int getHeight() {
        return this.bounds.height;
    }

    /**
     * Both cached rectangles copy their x and y from bounds, so moving the bar invalidates both.
     */
    public void setLocation(int x, int y) {
        this.bounds.setLocation(x, y);
        this.fillDirty = true;
        this.outlineDirty = true;
    }

    @Override
    public boolean updateHover(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public boolean updatePress(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public boolean handleDrag(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public boolean handleRelease(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public boolean handleWheel(int clickType, int mask, int notches, int x, int y) {
        return false;
    }

    @Override
    public boolean consumeChange() {
        return false;
    }

    @Override
    public boolean handleClick(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public boolean handleDoubleClick(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public boolean handleContextClick(int clickType, int mask, int x, int y) {
        return false;
    }

    @Override
    public void paint(Graphics2D g, InteractionMode mode, int offsetX, int offsetY) {
        updateRects();
        // In SELECTION mode the fill and the outline share the foreground color. Otherwise the
        // fill is white and the outline black, and the outline is drawn second so it lies on top.
        if (mode == InteractionMode.SELECTION) {
            g.setPaint(ChartColors.FOREGROUND);
        } else {
            g.setPaint(Color.WHITE);
        }
        g.fillRoundRect(this.fillRect.x + offsetX, this.fillRect.y + offsetY, this.fillRect.width, this.fillRect.height, 2, 2);
        if (mode == InteractionMode.SELECTION) {
            g.setPaint(ChartColors.FOREGROUND);
        } else {
            g.setPaint(Color.BLACK);
        }
        g.drawRoundRect(this.outlineRect.x + offsetX, this.outlineRect.y + offsetY, this.outlineRect.width, this.outlineRect.height, 2, 2);
    }

    private void updateRects() {
        if (this.outlineDirty) {
            this.outlineRect.width = this.bounds.width;
            this.outlineRect.height = 10;
            this.outlineRect.x = this.bounds.x;
            // Subtraction binds tighter than the shift, so this is y + (height - 10) / 2, which is
            // y + 5 for the 20-pixel bounds.
            this.outlineRect.y = this.bounds.y + (this.bounds.height - this.outlineRect.height >> 1);
            this.outlineDirty = false;
        }
        if (this.fillDirty) {
            // Integer division truncates: width 50 at 33 percent gives 1650 / 100 = 16 pixels, and
            // 0 percent gives an empty fill.
            this.fillRect.width = (this.bounds.width * this.percent) / 100;
            this.fillRect.height = 10;
            this.fillRect.x = this.bounds.x;
            this.fillRect.y = this.bounds.y + (this.bounds.height - this.fillRect.height >> 1);
            this.fillDirty = false;
        }
    }

    /**
     * Values are clamped to 0..100, and the fill is marked dirty only when the stored value
     * changes; a new bar starts at 0, so setPercent(0) returns at once.
     */
    public void setPercent(int value) {
        if (this.percent == value) {
            return;
        }
        int newValue = Math.min(Math.max(value, 0), 100);
        if (this.percent == newValue) {
            return;
        }
        this.percent = newValue;
        this.fillDirty = true;
    }
}
