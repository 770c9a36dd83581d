package CVS.ComponentsV2.clock;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

// Description: The mouse handler class handles all mouse messages

/**
 * Handles all mouse messages that might be meant to set or causes preview of a hour or
 * minute hand.
 */
class MouseHandler extends MouseAdapter
{
    // The clock controller instance that this mouse handler is designed for.
    final ClockController controller;

    /**
     * Creates a clock handler bounded to a specific clock.
     * @param controller The clock controller.
     */
    MouseHandler(ClockController controller)
    {
        // Validate the parameters.
        Objects.requireNonNull(controller);

        // This handler only forwards events. The controller makes all state decisions. AWT sends
        // mouseClicked only when press and release happen without a drag, so a dragged press
        // commits nothing. Button 1 commits the value, button 3 skips the hand, and other buttons
        // are ignored.
        this.controller = controller;
    }

    /**
     * Handles the mouse entered event.
     * @param e The mouse event.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Begin preview appropriately.
        controller.beginPreview(e.getX(), e.getY());
    }

    /**
     * Handles the mouse exited event.
     * @param e The mouse event.
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
        // Revert the clock back to the appropriate hand setting.
        controller.endPreview();
    }

    /**
     * Determines the clock appropriately and previews the hour/second selected.
     * @param e The mouse event.
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
        // Preview.
        controller.updatePreview(e.getX(), e.getY());
    }

    /**
     * Accepts the currently previewed hour/second for the clock.
     * @param e The mouse event.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Commit the value of a clock hand.
        if (e.getButton() == MouseEvent.BUTTON1)
            controller.commitValue(e.getX(), e.getY());

        // Skip a current hand.
        else if (e.getButton() == MouseEvent.BUTTON3)
            controller.confirmValue(e.getX(), e.getY());
    }
};
