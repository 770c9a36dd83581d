/*
 * A box placed inside the overlay's bounds that follows pointer drags and stays within those
 * bounds. hitA and hitF set the dragging flag from a point test. hitB then records the box origin
 * and the press point in a DragState. hitD moves the box by the pointer's offset from that press,
 * hitG makes a last move and drops the state, and hitE clears the flag. Every move goes through
 * setClampedLocation.
 */
package CVS.H.chart.overlay;

import java.awt.Rectangle;

public class DraggableBox extends ChartOverlay {
    private boolean dragging;
    private DragState dragState;
    /**
     * Box position and size relative to the host rectangle from getBounds, not in absolute
     * coordinates.
     */
    private Rectangle bounds3;

    public DraggableBox() {
        this.bounds3 = new Rectangle();
        this.dragging = false;
        this.dragState = null;
    }

    protected Rectangle getBounds4() {
        return this.bounds3;
    }

    /**
     * Right and bottom are clamped before left and top, so a box larger than the host ends at 0;
     * e.g. host width 100 and box width 40 turn x 80 into 60, while box width 120 gives -20 and
     * then 0.
     */
    protected void setClampedLocation(int x, int y) {
        Rectangle bounds = this.getBounds();

        if (x + this.bounds3.width > bounds.width) {
            x = bounds.width - this.bounds3.width;
        }

        if (y + this.bounds3.height > bounds.height) {
            y = bounds.height - this.bounds3.height;
        }

        if (x < 0) {
            x = 0;
        }

        if (y < 0) {
            y = 0;
        }

        this.bounds3.setLocation(x, y);
    }

    @Override
    public void layout() {
        this.updateBounds();
        this.setClampedLocation(this.bounds3.x, this.bounds3.y);
    }

    protected void resize(int width, int height) {
        this.bounds3.setSize(width, height);
        this.setClampedLocation(this.bounds3.x, this.bounds3.y);
    }

    /**
     * Shifts the relative box by the host origin; strict comparisons make points on the box edge
     * misses.
     */
    private boolean hitTest(int x, int y) {
        Rectangle bounds = this.getBounds();
        int bx = bounds.x + this.bounds3.x;
        int ex = bx + this.bounds3.width;
        int by = bounds.y + this.bounds3.y;
        int ey = by + this.bounds3.height;
        boolean dragging = bx < x && x < ex && by < y && y < ey;
        return dragging;
    }

    protected boolean isDragging() {
        return this.dragging;
    }

    @Override
    public boolean hitA(int x, int y) {
        this.dragging = this.hitTest(x, y);
        return this.dragging;
    }

    @Override
    public boolean hitE(int x, int y) {
        if (this.dragging) {
            this.dragging = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hitF(int x, int y) {
        this.dragging = this.hitTest(x, y);
        return this.dragging;
    }

    @Override
    public boolean hitB(int x, int y) {
        if (this.dragging) {
            this.dragState = new DragState(this);
            this.dragState.originX = this.bounds3.x;
            this.dragState.originY = this.bounds3.y;
            this.dragState.pressX = x;
            this.dragState.pressY = y;
        }

        return this.dragging;
    }

    @Override
    public boolean hitD(int x, int y) {
        if (this.dragState != null) {
            // The new position is the start origin plus the pointer's travel; e.g. origin 10,
            // press 50 and pointer 70 give 30.
            this.setClampedLocation(this.dragState.originX + (x - this.dragState.pressX), this.dragState.originY + (y - this.dragState.pressY));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hitG(int x, int y) {
        if (this.dragState != null) {
            this.setClampedLocation(this.dragState.originX + (x - this.dragState.pressX), this.dragState.originY + (y - this.dragState.pressY));
            this.dragState = null;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hitI(int x, int y) {
        return this.dragging;
    }

    @Override
    public boolean hitC(int x, int y) {
        return this.dragging;
    }

    @Override
    public boolean hitJ(int x, int y) {
        return this.dragging;
    }

    @Override
    public boolean hitRadius(int x, int y, int r) {
        return this.dragging;
    }
}
