package CVS.chainpanel;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Hosts the button action and ancestor listener.
 */
class AncestorWatcher implements StringActionListener, AncestorListener {

    /**
     * The event sink.
     */
    final DropdownController controller;

    /**
     * Constructs a new listener for the specified controller.
     * 
     * @param controller the event sink.
     */
    AncestorWatcher(DropdownController controller) {
        // keep the owner.
        this.controller = controller;
    }

    /**
     * Handles the dropdown button visibility toggle.
     * 
     * @param text the action name.
     */
    @Override
    public void actionPerformed(String text) {
        // Any action text toggles; the text is ignored.
        this.controller.toggleVisibility();
    }

    /**
     * On button frame destructed.
     */
    @Override
    public void ancestorRemoved(AncestorEvent event) {
        // The popup is closed when the button leaves its frame.
        this.controller.onAncestorRemoved();
    }

    /**
     * On button frame moved.
     */
    @Override
    public void ancestorMoved(AncestorEvent event) {
        // A moved frame closes the popup rather than moving it, because it was placed at fixed
        // screen coordinates.
        this.controller.onAncestorMoved();
    }

    /**
     * On button frame added.
     */
    @Override
    public void ancestorAdded(AncestorEvent event) {
        this.controller.onAncestorAdded();
    }
}
