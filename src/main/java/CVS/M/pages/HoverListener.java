package CVS.M.pages;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Tracks whether the mouse is over the QuantityLabel and shows or hides
 * its tooltip accordingly.
 */
class HoverListener extends MouseListenerAdapter {
    /**
     * Writes owner.hovered directly, which QuantityLabel.isHovered reports.
     */
    final QuantityLabel owner;

    /**
     * Constructs a hover listener for the given label.
     *
     * @param owner
     *               The label to watch.
     */
    HoverListener(QuantityLabel owner) {
        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    /**
     * Shows the updater when the mouse cursor enters the label.
     * 
     * @param e The mouse event.
     */
    @Override
    public void handleEntered(MouseEvent e) {
        // Inform that we're hovering
        owner.hovered = true;

        // Hide the owner's popup and the tracker
        owner.sortOrder.hidePopup();
        // Entering the label hides the owner's popup and the tracker before the tooltip opens, so
        // they are never shown together from here.
        owner.tracker.hideWindow();

        // Show the tooltip
        owner.updater.show(e.getXOnScreen(), e.getYOnScreen());
    }

    /**
     * Hides the updater when the mouse cursor really leaves the label.
     *
     * @param e The mouse event.
     */
    @Override
    public void handleExited(MouseEvent e) {
        // Defense
        Point p = new Point(e.getLocationOnScreen());
        // The screen point is converted back to the component's own coordinates.
        SwingUtilities.convertPointFromScreen(p, e.getComponent());

        // An exit event whose point still lies within the label's bounds is ignored, so the
        // tooltip stays open.
        if (e.getComponent().contains(p)) {
            // Still inside the label
            return;
        }

        // Inform that we're not hovering
        owner.hovered = false;

        // Hide the tooltip.
        owner.updater.hide();
    }

    /**
     * Presses, clicks, releases and moves do nothing here. Clicks are handled by the separate
     * click listener on the label.
     */
    @Override
    public void handlePressed(MouseEvent e) {
    }

    @Override
    public void handleClicked(MouseEvent e) {
    }

    @Override
    public void handleReleased(MouseEvent e) {
    }

    @Override
    public void handleMoved(MouseEvent e) {
    }

}
