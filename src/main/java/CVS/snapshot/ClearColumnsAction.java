/*
 * Task that runs clearColumns on its model, letting SnapshotTableModel move that work onto the
 * event thread.
 */
package CVS.snapshot;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClearColumnsAction extends RunnableTask
{
    final SnapshotTableModel owner;

    ClearColumnsAction(SnapshotTableModel model) {
        super();
        Objects.requireNonNull(model);
        owner = model;
    }

    @Override
    public void execute() {
        owner.clearColumns();
    }
}
