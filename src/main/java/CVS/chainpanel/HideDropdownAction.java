package CVS.chainpanel;

import CVS.util.ScheduledTask;

/**
 * A timer based dropdown hider.
 */
class HideDropdownAction extends ScheduledTask {

    /**
     * The event bridge listener.
     */
    final DropdownBridge bridge;

    /**
     * Constructs a new hider task based on the specified listener.
     * 
     * @param bridge the event bridge listener.
     */
    HideDropdownAction(DropdownBridge bridge) {
        // keep the listener.
        this.bridge = bridge;
    }

    /**
     * Hides the dropdown pane.
     */
    @Override
    public void execute() {
        // This runs when the scheduled task fires and only asks the bridge to hide the dropdown.
        this.bridge.hideDropdown();
    }
}
