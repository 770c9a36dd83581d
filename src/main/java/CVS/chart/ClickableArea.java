/*
 * A label that reacts to the mouse: it shows a hand cursor on the owner's component while the
 * pointer is inside its bounds, restores the default cursor once the pointer leaves, and runs the
 * onClick hook for clicks inside the bounds.
 */
package CVS.chart;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.util.Objects;

class ClickableArea extends LabelElement {

    public ClickableArea(final InfoOverlay parent, final String text, final Font font, final Color color) {
        super(parent, text, font, color);
        Objects.requireNonNull(parent);
        this.owner = parent;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    @Override
    public boolean mouseExited() {
        // Only an area that set the hand cursor resets it, so an area that is not hovered leaves
        // the cursor alone.
        if (hovering) {
            owner.component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            hovering = false;
            return false;
        }

        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        if (getBounds().contains(x, y)) {
            if (!hovering) {
                owner.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                hovering = true;
            }

            return false;
        }

        if (hovering) {
            owner.component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            hovering = false;
            return false;
        }

        return false;
    }

    @Override
    public boolean mouseClicked(int x, int y) {
        if (getBounds().contains(x, y)) {
            onClick();
        }

        // Returns false even after a click, so the container's OR over its items never counts this
        // area as having handled it.
        return false;
    }

    /**
     * Empty hook for subclasses, called only for clicks inside the bounds.
     */
    protected void onClick() {
    }

    final InfoOverlay owner;
    private boolean hovering = false;
}
