package CVS.M.orderentry;

import CVS.util.RunnableTask;

/**
 * Refreshes the status of the owning status item.
 */
class DisconnectedUpdateTask extends RunnableTask {

    final BaseStatusItem owner;

    DisconnectedUpdateTask(BaseStatusItem o) {
        super();
        this.owner = o;
    }

    @Override
    public void execute() {
        // Subclasses rebuild colors, label text and item width here.
        this.owner.updateStatus();
    }
}
