/*
 * Draws a small square holding a ContractButton and, on demand, a Box2 popup that lists the preset
 * resolutions the owning group does not show yet. Mouse events from the group go to the button
 * first and reach the popup only when the button did not handle them. Hovering the button or
 * pressing it opens the popup through openPopup, and closePopup releases the popup together with
 * its ResolutionListener. Moving the panel's bounds moves the button and any open popup, and a
 * height change makes the host relayout.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class ResolutionPanel2 extends LifecycleObject {

    //access members
    final LayoutGroup owner;

    //drawing
    private Rectangle bounds = new Rectangle(0, 0, 22, 22);
    private ContractButton arrow;

    //component
    Box2  popup;
    private ResolutionListener listener;

    //state
    private boolean hovered;

    /**
     * The button sits 1 pixel inside the 22x22 bounds, so it is 20x20 at (1, 1) until the panel is
     * moved.
     */
    public ResolutionPanel2(LayoutGroup owner, GroupAdapter adapter) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
        arrow = new ContractButton(this, adapter);
        arrow.setVisible(true);
        int inset = 1;
        arrow.setLocation(bounds.x + inset, bounds.y + inset);
        arrow.setSize(bounds.width - 2 * inset, bounds.height - 2 * inset);
        //layout
        resize();
    }
    
    /**
     * The button is released first and any open popup after it; a repeated call returns at once.
     */
    @Override
    public void release() {
        if(isReleased2())
            { return; }
        this.arrow.release(); 
        closePopup();
        //finalize
        super.release();
    }
    
    
    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    
    public int getPopupWidth() {
        return (popup != null) ? popup.getWidth() : 0;
    }

    public int getPopupHeight() {
        return (popup != null) ? popup.getHeight() : 0;
    }
    
    public int getLeft() {
        return bounds.x;
    }

    public int getTop() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    /**
     * The children are shifted by the same delta rather than laid out again. Moving from (0,0) to
     * (50,30) moves the button from (1,1) to (51,31) and an open popup by (50,30) as well.
     */
    public void setPosition(int x, int y) {
        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);
        //move components
        arrow.setLocation(arrow.getX() + dx, arrow.getY() + dy);
        if(popup != null) {
            popup.setPosition(popup.getX() + dx, popup.getY() + dy);
        }
    }

    //fit the height to the arrow and relayout the host
    private void resize() {
        int height = 1 + 1 + arrow.getHeight();
        //set size
        bounds.setSize(bounds.width, height);
        ResolutionHost pane = owner.getOwner();
        if(pane != null)
            { pane.relayout(); }
    }

    /**
     * The popup is painted after the button, so it lies on top.
     */
    public void paint(Graphics g, InteractionMode mode) {
		 arrow.paint(g, mode);
        if(popup != null) {
            popup.paint(g, mode);
        }
    }

    public boolean isHovered() {
        return hovered;
    }
    
    /**
     * The hover state is the bounds test, kept true while the popup reports it is dirty. The popup
     * closes as soon as the group's title item is not hovered and the popup is not dirty.
     * Returning hovered || was also reports the move that leaves the panel, so the caller can
     * repaint the lost hover.
     */
    public boolean mouseMoved(int x, int y) {
        boolean was = hovered;
        boolean is = bounds.contains(x, y);
        //update the arrow
        arrow.updateHover(x, y);
        //state
        hovered = is;
        if(hovered != was)
            { resize(); }
        if(popup != null) {
            popup.updateHover(x, y);
            hovered = hovered || popup.isDirty();
            //close?
            if(!(owner.titleItem.isHovered() || popup.isDirty())) {
                closePopup();
            }
        }
        return hovered || was;
    }

    /**
     * Clearing the button's hover takes priority: when it changed anything, the popup's changes
     * are not applied in this call.
     */
    public boolean isActive() {
        boolean dirty = arrow.clearHover();
        if(dirty)
            { return true; }
        if(popup != null) {
            dirty |= popup.applyChanges();
        }
        return dirty;
    }

    /**
     * A press the button handles is not passed to the popup, and a press the popup receives still
     * returns false.
     */
    public boolean mousePressed(int x, int y) {
        //pass the event to the arrow
        if(arrow.pressAt(x, y)) {
            //the event was handled
            return true;
        }
        //pass the event to a popup menu
        if(popup != null) {
            popup.handleClick(x, y);
        }
        return false;
    }

    public boolean isExpanded() {
        return arrow.isPressed();
    }
    
    /**
     * Follows the same order as presses: the button first, and the popup's result only when the
     * button returned false.
     */
    public boolean mouseReleased(int x, int y) {
        //pass the event to the arrow
        boolean dirty = arrow.press(x, y);
        if(dirty) {
            return true;
        }
        //pass the event to a list
        if(popup != null) {
            dirty = popup.dragAt(x, y);
        }
        //the event was processed 
        return dirty;
    }

    /**
     * Does nothing unless the button is pressed, as isExpanded reports.
     */
    public boolean mouseWheelMoved(int x, int y) {
        if(!isExpanded()) 
            { return false; }
        //pass the event to the arrow
        boolean dirty = arrow.releasePress(x, y);
        if(dirty) {
            return true;
        }
        //pass the event to a-list
        if(popup != null) {
            dirty = popup.pressAt(x, y);
        }
        //the event was processed 
        return dirty;
    }

    /**
     * Any open popup is closed first, so at most one exists at a time. A preset is offered only
     * when no shown resolution has both its count and its name; with day/1 shown, day/1 is left
     * out while week/1 stays.
     */
    final void openPopup() {
        closePopup();
        //get resolutions
        ObjectListView shown = owner.getStyle();
        ObjectList available = new ObjectList(IntervalPresets.defaultIntervals.length - shown.size());
        //add entries for resolutions not shown yet
        for(int i = 0; i < IntervalPresets.defaultIntervals.length; i++) {
            NamedItem newRes = IntervalPresets.defaultIntervals[i];
            boolean found = false;
            //search for the resolution
            for(int j = 0; j < shown.size(); j++) {
                NamedItem curRes = (NamedItem)shown.get(j);
                if(curRes.getCount() == newRes.getCount()) {
                    found = curRes.getName().equals(newRes.getName());
                    if(found) //stop!
                        { break; }
                }
            }
            if(!found) {
                available.add(newRes);
            }
        }
        //orientation
        Orientation popupOrientation = ((owner.orientation == Orientation.LEFT_TO_RIGHT) ||
                (owner.orientation == Orientation.RIGHT_TO_LEFT)) ?
                Orientation.UP_TO_DOWN : 
                Orientation.LEFT_TO_RIGHT;
        //create popup
        this.listener = new ResolutionListener(this, owner.getOwner());
        // A horizontal group gets a vertical popup, and a vertical group gets a horizontal one.
        popup = new Box2(available.getView(), owner.getScale(), popupOrientation, listener);
        //position
        if((owner.orientation == Orientation.LEFT_TO_RIGHT) ||
                (owner.orientation == Orientation.RIGHT_TO_LEFT)) {
            // The popup goes below the panel by default. With top 100, height 22, popup height 200
            // and a pane ending at y 250, the bottom would reach 122 + 200 = 322 > 250, so the
            // popup moves above the panel to y -100.
            int x = getLeft();
            int y = getTop() + getHeight();
            //check window limits
            Rectangle paneBounds = owner.getOwner().getBounds();
            if(paneBounds.y + paneBounds.height < y + popup.getHeight()) {
                y = getTop() - popup.getHeight();
            }
            popup.setPosition(x, y);
        } else {
            // The popup goes to the right of the panel by default and moves to its left side when
            // its right edge would pass the pane's right edge.
            int x = getLeft() + getWidth();
            int y = getTop();
            //check window limits
            Rectangle paneBounds = owner.getOwner().getBounds();
            if(paneBounds.x + paneBounds.width < x + popup.getWidth()) {
                x = getLeft() - popup.getWidth();
            }
            popup.setPosition(x, y);
        }
        //release list
        available.release();
        //recompute size
        owner.invalidateBounds();
    }

    /**
     * Does nothing when no popup is open. The listener is released along with the popup because
     * each popup gets a new one.
     */
    final void closePopup() {
        if(popup != null) {
            popup.release();
            popup = null;
        }
        //release listener
        if(listener != null) {
            listener.release();
            listener = null;
        }
    }

    final boolean isPopupShown() {
        return (popup != null);
    }
}
