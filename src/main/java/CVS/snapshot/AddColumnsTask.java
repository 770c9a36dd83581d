package CVS.snapshot;

import CVS.util.RunnableTask;

import java.util.Objects;
import java.util.Vector;

/**
 * Adds columns to the snapshot table model on the event thread.
 */
class AddColumnsTask extends RunnableTask {

    final SnapshotTableModel owner;
    private final Vector columns;

    AddColumnsTask(SnapshotTableModel owner, Vector columns) {
        this.owner = Objects.requireNonNull(owner);
        this.columns = columns;
    }

    @Override
    protected void execute() {
        owner.addColumns(columns);
    }
}
