package CVS.chainpanel;

import CVS.util.RunnableTask;

/**
 * QCCB panel settings saving task.
 */
class SaveStateAction extends RunnableTask {

    /**
     * The event bridge listener.
     */
    final DropdownBridge bridge;

    /**
     * Constructs a new saving task based on the specified listener.
     * 
     * @param bridge the event bridge listener.
     */
    SaveStateAction(DropdownBridge bridge) {
        // keep the listener.
        this.bridge = bridge;
    }

    /**
     * Saves the settings of the QCCB pane.
     */
    @Override
    protected void execute() {
        // The pane is read from the bridge when the task runs, not when it was created.
        this.bridge.pane.saveState();
    }
}
