/*
 * Holds a mutable rectangle for position and size, a visibility flag and a link to the parent
 * group, with a paint hook that draws nothing here. ComponentGroup sets the parent field directly
 * when it adds or removes a child.
 */
package CVS.autocomplete;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base class for chart components.
 * A chart component is a bounded drawable object with an optional {@link #parent}.
 */
class ChartComponent {
    protected ComponentGroup parent;
    private Rectangle bounds; // location and size
    private boolean visible = true;

    public ChartComponent() {
        bounds = new Rectangle();
    }

    public Rectangle getBounds() {
        // Returns a copy, so changing the result never moves or resizes the component; use
        // setLocation and setSize for that.
        return new Rectangle(bounds);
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

    public Point getLocation() {
        return new Point(bounds.x, bounds.y);
    }

    public void setLocation(int x, int y) {
        this.bounds.x = x;
        this.bounds.y = y;
    }

    public void setSize(int w, int h) {
        bounds.width = w;
        bounds.height = h;
    }

    public ComponentGroup getParent() {
        return parent;
    }

    public void paint(Graphics g) {
    }

    public boolean isVisible() {
        return visible;
    }

}
