/*
 * Overlay that tracks a pressed flag set by hitTest, which returns false here, so subclasses
 * decide what counts as a hit; while pressed, each hit method reports the event as handled.
 */
package CVS.H.chart.overlay;

public class PressableArea extends ChartOverlay {
    private boolean pressed = false;

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.pressed = false;
        super.release();
    }

    protected boolean hitTest(int x, int y) {
        return false;
    }

    @Override
    public boolean hitA(int x, int y) {
        boolean wasPressed = this.pressed;
        this.pressed = this.hitTest(x, y);
        // Also returns true when a press has just ended, so the event that clears the press is
        // still claimed.
        return this.pressed || wasPressed;
    }

    @Override
    public boolean hitE(int x, int y) {
        // Ending a press reports handled once; later calls return false until a new press.
        if (this.pressed) {
            this.pressed = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean hitF(int x, int y) {
        this.pressed = this.hitTest(x, y);
        return this.pressed;
    }

    @Override
    public boolean hitB(int x, int y) {
        return this.pressed;
    }

    @Override
    public boolean hitI(int x, int y) {
        return this.pressed;
    }

    @Override
    public boolean hitC(int x, int y) {
        return this.pressed;
    }

    @Override
    public boolean hitJ(int x, int y) {
        return this.pressed;
    }

    @Override
    public boolean hitRadius(int x, int y, int radius) {
        return this.pressed;
    }
}
