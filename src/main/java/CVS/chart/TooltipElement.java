/*
 * Base leaf of the tooltip layout: a rectangle that other code positions and sizes, plus a paint
 * that draws nothing. The tooltip passed in must not be null, but it is not kept.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;

class TooltipElement extends LifecycleObject {

    private Rectangle bounds;

    public TooltipElement(ChartTooltip tooltip) {
        super();
        if (tooltip == null) throw new NullPointerException();
        bounds = new Rectangle();
    }

    @Override
    public void release() {

        if (isReleased2()) return;

        super.release();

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

    public void setLocation(int x, int y) {
        bounds.setLocation(x, y);
    }

    public void setSize(int width, int height) {
        bounds.setSize(width, height);
    }

    /**
     * Draws nothing; text subclasses override it.
     */
    public void paint(Graphics g, InteractionMode mode) {
    }

}
