/*
 * Places a popup relative to an anchor point and a bounds rectangle, recomputing only on the first
 * paint after the anchor or either rectangle changes; subclasses supply the popup's current bounds
 * and the move.
 */
package app.chart.pad;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;

abstract class PopupPositioner extends LifecycleObject
{
    private int x;
    private int y;
    private Rectangle bounds;
    private Rectangle clipBounds;
    private boolean dirty;

    public PopupPositioner()
    {
        bounds = new Rectangle();
        clipBounds = new Rectangle();
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        super.release();
    }

    public void setAnchor(int x, int y)
    {
        this.x = x;
        this.y = y;
        dirty = true;
    }

    public void setBoundsRect(Rectangle rectangle)
    {
        bounds.setBounds(rectangle);
        dirty = true;
    }

    public void setClipBounds(Rectangle rectangle)
    {
        clipBounds.setBounds(rectangle);
        dirty = true;
    }

    public Rectangle getClipBounds()
    {
        return clipBounds;
    }

    abstract public Rectangle getBounds();

    abstract public void moveTo(int x, int y);

    /**
     * First puts the popup's left edge at the anchor x and its bottom on the top of the bounds
     * rectangle. If it then covers the anchor, it shifts left of the rectangle when that stays
     * inside the clip's left edge, else to its right; bounds x 100, popup width 80 and clip x 0
     * give x 20.
     */
    protected void placeWithinBounds()
    {
        Rectangle bounds;

        bounds = getBounds();
        moveTo(x, this.bounds.y - bounds.height);
        bounds = getBounds();

        if (bounds.contains(x, y))
        {
            if (this.bounds.x - bounds.width >= clipBounds.x)
                moveTo(this.bounds.x - bounds.width, this.bounds.y - bounds.height);
            else
                moveTo(this.bounds.x + this.bounds.width, this.bounds.y - bounds.height);
        }
    }

    public void paint(Graphics graphics)
    {
        if (dirty)
        {
            dirty = false;
            placeWithinBounds();
        }
    }
}
