package CVS.chart;

import CVS.LifecycleObject;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

/**
 * A 22 by 22 box around a CustomResolutionItem that forwards hover, press and drop to it. While
 * disabled it reports zero size and ignores hover and press, but still keeps its bounds.
 */
class ResizableHandle extends LifecycleObject {

    private Rectangle bounds;

    private CustomResolutionItem handle;

    private boolean hovered;

    private boolean enabled = true;

    final Box2 owner;


    public ResizableHandle(Box2 host, ChartControlAdapter controller) {
        super();

        Objects.requireNonNull(host);


        this.owner = host;
        this.bounds = new Rectangle(0, 0, 22, 22);
        this.handle = new CustomResolutionItem(this, controller);

        handle.setVisible(true);

        // The item sits one pixel inside the box on each side, so 22 by 22 gives a 20 by 20 item.
        int inset = 1;
        handle.setLocation(bounds.x + inset, bounds.y + inset);
        handle.setSize(bounds.width - 2 * inset, bounds.height - 2 * inset);

        // Recomputes the height from the item; the host's controller may still be null here.
        this.updateSize();
    }


    /** {@inheritDoc} */
    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }

        // The hosted item is released together with the handle.
        this.handle.release();

        super.release();
    }


    /**
     * Returns the top-left X coordinate of this item
     * 
     * @return The top-left X coordinate of this item
     */
    public int getX() {
        return this.bounds.x;
    }


    /**
     * Returns the top-left Y coordinate of this item
     * 
     * @return The top-left Y coordinate of this item
     */
    public int getY() {
        return this.bounds.y;
    }


    /**
     * Returns the width of this item; zeroed when disabled
     * 
     * @return The width of this item; zeroed when disabled
     */
    public int getWidth() {
        return this.enabled ? this.bounds.width : 0;
    }


    /**
     * Returns the height of this item; zeroed when disabled
     * 
     * @return The height of this item; zeroed when disabled
     */
    public int getHeight() {
        return this.enabled ? this.bounds.height : 0;
    }


    /**
     * Sets the position of this item within the view
     * 
     * @param x The top-left X coordinate
     * @param y The top-left Y coordinate
     */
    public void setLocation(int x, int y) {
        // Moves the item by the same delta, so its inset within the box is kept.
        int deltaX = x - this.bounds.x, deltaY = y - this.bounds.y;

        this.bounds.setLocation(x, y);

        this.handle.setLocation(this.handle.getX() + deltaX, this.handle.getY() + deltaY);
    }


    /**
     * Updates the bounds from the hosted item's height and asks the controller to refresh
     */
    private void updateSize() {
        // One-pixel inset above and below, so a 20-pixel item gives a height of 22.
        int heightValue =
                2 * 1 + this.handle.getHeight();

        this.bounds.setSize(this.bounds.width, heightValue);

        ChartHost3 controller = this.owner.getController();

        // Without a controller there is no one to ask for a refresh.
        if (controller != null) {
            controller.refresh();
        }
    }


    /**
     * Adjusts the hosted item to the given zoom ratio
     * 
     * @param g The graphics context to use for metrics computation
     * @param zoomRatio The current zoom ratio
     */
    public void paintScaled(Graphics g, float zoomRatio) {
        this.handle.setLabelFontSize(g, zoomRatio);
    }


    /**
     * Paints the hosted item
     * 
     * @param g The graphics context to use for painting
     * @param activeType The interaction mode
     */
    public void paintWithState(Graphics g, InteractionMode activeType) {
        if (!this.enabled) {
            return;
        }

        this.handle.paint(g, activeType);
    }


    /**
     * Returns whether the mouse is hovering this item
     * 
     * @return <code>true</code> if the mouse is hovering this item, <code>false</code> otherwise
     */
    public boolean isHovered() {
        return this.hovered;
    }


    /**
     * Forwards the mouse position to the hosted item
     * 
     * @param xPos The X coordinate of the mouse position
     * @param yPos The Y coordinate of the mouse position
     * 
     * @return <code>true</code> if this item should be repainted,
     *         <code>false</code> otherwise
     */
    public boolean updateHover(int xPos, int yPos) {
        if (!this.enabled) {
            return false;
        }

        boolean precondition = this.bounds.contains(xPos, yPos);

        // Once hovered, positions outside the bounds still pass through, so the item sees the
        // pointer leave.
        if (!this.hovered && !precondition) {
            return false;
        }

        // Holds the hover state from before this move.
        boolean repaintNeeded = this.hovered;

        this.handle.updateHover(xPos, yPos);

        this.hovered = precondition;

        // Only a change in hover state resizes and refreshes.
        if (this.hovered != repaintNeeded) {
            this.updateSize();
        }

        // Repaints while hovered and once more on leaving.
        return (this.hovered || repaintNeeded);
    }


    /**
     * Returns whether the hosted item reports a drag in progress
     * 
     * @return <code>true</code> if a drag is in progress, <code>false</code>
     *         otherwise
     */
    public boolean isDragging() {
        if (!this.enabled) {
            return false;
        }

        if (this.handle.clearHover()) {
            return true;
        }

        return false;
    }


    /**
     * Forwards a press at the given point to the hosted item
     * 
     * @param xPos The X coordinate of the query
     * @param yPos The Y coordinate of the query
     * 
     * @return <code>true</code> if the hosted item handled the press, <code>false</code>
     *         otherwise
     */
    public boolean isPressedAt(int xPos, int yPos) {
        if (!this.enabled) {
            return false;
        }

        // The box bounds are checked before the item is asked.
        if (!this.bounds.contains(xPos, yPos)) {
            return false;
        }

        if (this.handle.pressAt(xPos, yPos)) {
            return true;
        }

        return false;
    }


    /**
     * Returns whether the hosted item is currently pressed
     * 
     * @return <code>true</code> if the hosted item is pressed, <code>false</code> otherwise
     */
    public boolean isActive() {
        // Not gated by enabled.
        return this.handle.isPressed();
    }


    /**
     * Checks whether the point is located within the hosted item
     * 
     * @param xPos The X coordinate of the query
     * @param yPos The Y coordinate of the query
     * 
     * @return <code>true</code> if the point is located within the hosted item,
     *         <code>false</code> otherwise
     */
    public boolean containsPoint(int xPos, int yPos) {
        if (!this.enabled) {
            return false;
        }

        if (!this.bounds.contains(xPos, yPos)) {
            return false;
        }

        if (this.handle.press(xPos, yPos)) {
            return true;
        }

        return false;
    }


    /**
     * Forwards a release at the given point to the hosted item while it is pressed
     * 
     * @param xPos The X coordinate of the drop position
     * @param yPos The Y coordinate of the drop position
     * 
     * @return <code>true</code> if the hosted item handled the drop,
     *         <code>false</code> otherwise
     */
    public boolean isDropTargetAt(int xPos, int yPos) {
        // Checks neither enabled nor bounds. A drop is forwarded whenever the item is pressed,
        // wherever the pointer is released.
        if (!this.isActive()) {
            return false;
        }

        if (this.handle.releasePress(xPos, yPos)) {
            return true;
        }

        return false;
    }

}
